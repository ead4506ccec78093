/*
 * Answers platform questions for the rest of the app: which features the running API level allows,
 * and whether a permission request came back fully granted.
 */
package app.util

import android.content.pm.PackageManager
import android.os.Build

class AppConfig {

    companion object {

        /**
         * Lollipop is API 21, so this is true on 21 and above.
         */
        fun supportsAnimatedVectorDrawable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        fun supportsNotificationChannels(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        /**
         * From Android N on, files are shared through the FileProvider instead of file:// URIs.
         */
        fun isAndroidN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

        /**
         * True only when there is at least one result and every one is granted.
         */
        fun isGranted(grantResults: IntArray): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
