/*
 * Builds an AlertDialog around an inflated custom layout with a message text and two buttons,
 * configured through chainable setters and then shown with show(). The constructor inflates the
 * layout and wires both button click handlers at once. Each handler calls whichever BadgeListener
 * is stored at click time, passing this wrapper so the listener can dismiss it. The setters make
 * the message and button views visible as they fill them.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.drataro.android.R

class CustomAlertDialog(private val activity: Activity) {

    private var dialog: AlertDialog? = null
    private var contentView: View? = null
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null
    private var positiveListener: BadgeListener? = null
    private var negativeListener: BadgeListener? = null

    /**
     * Default listener used by the one-argument setPositiveButton; it simply closes the dialog.
     */
    class DismissClickListener : BadgeListener {
        override fun onBadge(customAlertDialog: CustomAlertDialog) {
            customAlertDialog.dismiss()
        }
    }

    init {
        initViews()
    }

    /**
     * Puts the text on the view found by id_button_neg, and that view's click handler calls
     * positiveListener, so the text and listener given to setPositiveButton stay paired on the
     * same button.
     */
    private fun configurePositive(text: String?, listener: BadgeListener) {
        negativeButton!!.setVisibility(View.VISIBLE)
        negativeButton!!.setText(text)
        positiveListener = listener
    }

    /**
     * Mirror of configurePositive: the text goes on the id_button_pos view, whose click handler
     * calls negativeListener.
     */
    private fun configureNegative(text: String?, listener: BadgeListener) {
        positiveButton!!.setVisibility(View.VISIBLE)
        positiveButton!!.setText(text)
        negativeListener = listener
    }

    private fun showMessage(message: String?) {
        val textMessage: TextView = contentView!!.findViewById(R.id.id_text_message)
        textMessage.setVisibility(View.VISIBLE)
        textMessage.setText(message)
    }

    /**
     * Runs once from init, so every setter can rely on dialog, contentView and both buttons being
     * non-null.
     */
    private fun initViews() {
        contentView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.library_dialog_view, null)

        dialog = AlertDialog.Builder(activity).create()

        positiveButton = contentView!!.findViewById(R.id.id_button_pos)
        dialog!!.setView(contentView)

        positiveButton!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                negativeListener!!.onBadge(this@CustomAlertDialog)
            }
        })

        negativeButton = contentView!!.findViewById(R.id.id_button_neg)
        negativeButton!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                positiveListener!!.onBadge(this@CustomAlertDialog)
            }
        })
    }

    fun setMessage(message: Int): CustomAlertDialog {
        val messageText: String = activity.getString(message)
        showMessage(messageText)
        return this
    }

    fun setNegativeButton(text: Int, listener: BadgeListener): CustomAlertDialog {
        configureNegative(activity.getString(text), listener)
        return this
    }


    fun setPositiveButton(text: Int): CustomAlertDialog {
        return setPositiveButton(text, DismissClickListener())
    }

    fun setPositiveButton(text: Int, listener: BadgeListener): CustomAlertDialog {
        configurePositive(activity.getString(text), listener)
        return this
    }

    fun setMessage(message: String): CustomAlertDialog {
        showMessage(message)
        return this
    }

    /**
     * Controls whether the back key closes the dialog; enableCancelable also turns on closing by
     * touching outside.
     */
    fun setCancelable(cancelable: Boolean): CustomAlertDialog {
        dialog!!.setCancelable(cancelable)
        return this
    }

    fun setCanceledOnTouchOutside(cancelable: Boolean): CustomAlertDialog {
        dialog!!.setCanceledOnTouchOutside(cancelable)
        return this
    }

    fun enableCancelable(): CustomAlertDialog {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        return this
    }

    fun show() {
        dialog!!.show()
    }

    fun dismiss() {
        dialog!!.dismiss()
    }

}
