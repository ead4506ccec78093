/*
 * Reports whether the device has an active network that is connected or connecting, using
 * ConnectivityManager's active network info. The Activity variant also shows a no-internet
 * snackbar through SnackbarHelper when the check fails, while the Context variant only returns the
 * result.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import app.ui.dialog.SnackbarHelper
import com.drataro.android.R

object NetworkChecker {

    fun isNetworkAvailableWithToast(context: Activity): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // A missing active network counts as offline, as does one that is neither connected nor
        // connecting.
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        if (!isConnected) SnackbarHelper.INSTANCE.showMessage(
            context,
            R.string.connection_check_no_internet
        )
        return isConnected
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        return isConnected
    }
}
