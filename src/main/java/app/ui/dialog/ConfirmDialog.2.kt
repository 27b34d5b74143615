package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View

class ConfirmDialog(context: Context) : Dialog(context, R.style.ThisDialog) {

    var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER

        // Must run after setContentView; before it, the button lookups find no views and throw.
        bindButtons()
    }

    fun bindButtons() {
        findViewById<View>(R.id.dialog_confirm_cancel).setOnClickListener(CancelConfirmDialog())
        findViewById<View>(R.id.dialog_confirm_sure).setOnClickListener(CancelConfirmDialog())
    }

    /**
     * One listener class serves both buttons and dispatches on the clicked view's id.
     */
    inner class CancelConfirmDialog : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.dialog_confirm_cancel -> this@ConfirmDialog.dismiss()
                R.id.dialog_confirm_sure -> {
                    // The listener runs before dismiss. Cancel, back and outside touches only
                    // dismiss and never call onConfirm.
                    listener?.onConfirm()
                    this@ConfirmDialog.dismiss()
                }
            }
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
