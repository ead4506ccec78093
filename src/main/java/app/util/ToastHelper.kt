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
     * Gravity 0 selects the error style.
     */
    fun showToast(context: Activity, msg: String) {
        showToast(context, msg, 0)
    }

    /**
     * Despite its name, verticalGravity picks the style: 1 is success, 2 is hint, and any other
     * value is error.
     */
    fun showToast(context: Activity, msg: String, verticalGravity: Int) {
        showToast2(context, msg, verticalGravity)
    }

    private fun showToast2(activity: Activity, s: String?, verticalGravity: Int) {
        val toast = Toast.makeText(activity, s, Toast.LENGTH_LONG)

        val inflater = activity.layoutInflater

        val view: View = inflater.inflate(R.layout.custom_toast_view, null)
        val textView: TextView = view.findViewById(R.id.id_text_message)

        // A null message falls back to the string_text_warning text.
        if (s != null) textView.text = s else textView.setText(R.string.string_text_warning)
        val imageView = view.findViewById<AppCompatImageView>(R.id.id_image)
        val linearLayout = view.findViewById<LinearLayout>(R.id.id_linear_parent)

        when (verticalGravity) {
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

        toast.view = view
        // Shown 100 px above the bottom edge. NO_GRAVITY, which is 0, is used as the x offset.
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER, Gravity.NO_GRAVITY, 100)

        toast.show()
    }

    companion object {

        private var instance: ToastHelper? = null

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
