/*
 * Displays a long-duration toast with a custom layout holding an icon and a message, choosing the
 * icon and background by an integer style, and offers a debug log helper. Both public showToast
 * overloads funnel into showCustomToast. A single shared instance comes from getInstance.
 */
package app.util

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import com.drataro.android.R

class ToastHelper {

    /**
     * Style 0 selects the error style.
     */
    fun showToast(context: Activity, msg: String) {
        showToast(context, msg, 0)
    }

    /**
     * The style: 1 is success, 2 is hint, and any other value is error.
     */
    fun showToast(context: Activity, msg: String, style: Int) {
        showCustomToast(context, msg, style)
    }

    private fun showCustomToast(activity: Activity, message: String?, style: Int) {
        val toast = Toast.makeText(activity, message, Toast.LENGTH_LONG)

        val inflater = activity.layoutInflater

        val view: View = inflater.inflate(R.layout.custom_toast_view, null)
        val textView: TextView = view.findViewById(R.id.id_text_message)

        // A null message shows the string_text_warning resource instead.
        if (message != null) textView.text = message else textView.setText(R.string.string_text_warning)
        val imageView = view.findViewById<AppCompatImageView>(R.id.id_image)
        val linearLayout = view.findViewById<LinearLayout>(R.id.id_linear_parent)

        // For example, style 2 gives the report icon on the hint background, while 0, 3 and -1 all
        // take the else branch and look like an error.
        when (style) {
            1 -> {
                imageView.setImageResource(R.drawable.icon_vd_check)
                linearLayout.setBackgroundResource(R.drawable.background_toast_success)
            }
            2 -> {
                imageView.setImageResource(R.drawable.icon_vd_report)
                linearLayout.setBackgroundResource(R.drawable.background_toast_hint)
            }
            else -> {
                imageView.setImageResource(R.drawable.icon_vd_clear)
                linearLayout.setBackgroundResource(R.drawable.background_toast_error)
            }
        }

        // The inflated layout replaces the standard toast view, so the text passed to makeText is
        // shown only through the custom TextView.
        toast.view = view
        // Shown 100 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER, 0, 100)

        toast.show()
    }

    companion object {

        private var instance: ToastHelper? = null

        /**
         * Writes to logcat at debug level under a fixed tag, with a leading space before the
         * message; a null message logs as the text null.
         */
        fun logDebug(message: String?) {
            Log.d("Jamun", " $message")
        }

        fun getInstance(): ToastHelper {
            if (instance == null) {
                instance =
                    ToastHelper()
            }
            return instance as ToastHelper
        }
    }

}
