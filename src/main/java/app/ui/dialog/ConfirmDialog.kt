/*
 * Two dialogs that inflate a layout and pass button taps to an optional listener before closing.
 * ConfirmDialog shows the text it is given and can only be closed by its buttons: OK calls
 * onConfirm, while cancel and the close icon both call cancel. PictureDialog also closes on back
 * or on an outside tap, and only its confirm button reaches the listener.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xy.alarm.satisfying.R

class ConfirmDialog(activity: Activity,private val content:String)
    : Dialog( activity , R.style.DialogTheme ), View.OnClickListener {

    /**
     * This is read at tap time, so it may be set any time before a click; when it is null, the
     * buttons still dismiss.
     */
    var listener:OnActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        setCanceledOnTouchOutside(false)
        // With both flags off, back presses and outside taps are ignored, so a user can only leave
        // through the buttons handled in onClick.
        setCancelable(false)
        initViews()
    }

    fun initViews() {
        val text = findViewById<TextView>(R.id.tv_content)
        findViewById<ImageView>(R.id.close).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
        text.text = content
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        val id = v?.id
        if ( id != null && id == R.id.tv_ok ){
            // The callback runs before dismiss, while the dialog is still showing.
            listener?.onConfirm()
            dismiss()
        }else if (( id != null && id == R.id.cancel) || (id != null && id == R.id.close) ){
            listener?.cancel()
            dismiss()
        }
    }

    interface OnActionListener{

        /**
         * 确认回调
         */
        fun onConfirm()

        /**
         * 取消回调
         */
        fun cancel()
    }
}

class PictureDialog(context: Context) : Dialog(context, R.style.ThisDialog) {

    var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picture)
        // Closing by back press or outside tap dismisses without notifying the listener.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER

        bindButtons()
    }

    fun bindButtons() {
        findViewById<View>(R.id.dialog_confirm_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.dialog_confirm_sure).setOnClickListener(ButtonClickListener())
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // Cancel only dismisses; no callback is made.
                R.id.dialog_confirm_cancel -> this@PictureDialog.dismiss()
                R.id.dialog_confirm_sure -> {
                    listener?.onConfirm()
                    this@PictureDialog.dismiss()
                }
            }
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
