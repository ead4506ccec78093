/*
 * Maps three request codes to Android runtime permissions and checks or requests each one.
 * checkPermission picks the permission and rationale text for the code. checkAndRequestPermission
 * returns true when the permission is already granted or the OS predates runtime permissions.
 * Otherwise it starts either a rationale dialog or the system request and returns false, and the
 * outcome arrives in the Activity's permission result callback under the same request code.
 */
package app.util

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    /**
     * Request codes come back in the permission result, so each must stay distinct; only the
     * storage one is exposed, through getStorageRequestCode.
     */
    private var STORAGE_REQUEST_CODE = 122

    private var WALLPAPER_REQUEST_CODE = 121
    private var WALLPAPER_HINTS_REQUEST_CODE = 120

    fun getStorageRequestCode(): Int {
        return STORAGE_REQUEST_CODE
    }

    fun checkPermission(context: Context, requestCode: Int): Boolean {
        if (requestCode == STORAGE_REQUEST_CODE)
            return checkAndRequestPermission(
                context,
                "External storage permission is necessary without it you Cannot Access Images from Gallery Or Other File Manager",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                STORAGE_REQUEST_CODE
            )
        if (requestCode == WALLPAPER_REQUEST_CODE)
            return checkAndRequestPermission(
                context,
                "Wallpaper permission is necessary to Set wallpaper on your screens",
                Manifest.permission.SET_WALLPAPER,
                WALLPAPER_REQUEST_CODE
            )
        if (requestCode == WALLPAPER_HINTS_REQUEST_CODE)
            return checkAndRequestPermission(
                context,
                "Wallpaper permission is necessary to Set wallpaper on your screens",
                Manifest.permission.SET_WALLPAPER_HINTS,
                WALLPAPER_HINTS_REQUEST_CODE
            )

        // Any code other than the three known ones requests nothing and reports not granted.
        return false
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun checkAndRequestPermission(
        context: Context,
        message: String,
        permission: String,
        requestCode: Int
    ): Boolean {
        // Below API 23, permissions are granted at install time, so the method falls through and
        // returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // context must be an Activity here; any other Context makes this cast throw.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, permission)) {
                    // Show an explanation to the user *asynchronously*
                    val builder = AlertDialog.Builder(context)
                    builder.setCancelable(true)
                    builder.setTitle("Permission necessary")
                    builder.setMessage(message)
                    builder.setPositiveButton(
                        android.R.string.yes,
                        PermissionRationaleClickListener(
                            context,
                            permission,
                            requestCode
                        )
                    )
                    builder.create().show()
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(
                        context as Activity, arrayOf(permission),
                        requestCode
                    )
                }

                // False means not granted yet, whether the rationale dialog or the system prompt
                // was shown; any grant arrives later through the result callback.
                return false
            }
        }

        return true
    }

    /**
     * Positive-button handler of the rationale dialog; it asks for the permission with the same
     * request code, so the result reaches the Activity just as a direct request would.
     */
    internal class PermissionRationaleClickListener(
        private val context: Context,
        private val permission: String,
        private val requestCode: Int
    ) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(permission),
                requestCode
            )
        }
    }
}
