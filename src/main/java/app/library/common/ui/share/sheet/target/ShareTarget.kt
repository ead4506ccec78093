package app.library.common.ui.share.sheet.target

import android.graphics.drawable.Drawable

/**
 * One app in the share sheet; packageName is null for an entry that is not an app.
 */
class ShareTarget(val label: String, val packageName: String?, val icon: Drawable?)
