/*
 * Shows a fixed message in a modal dialog that neither back nor an outside tap can close. Close
 * and cancel just dismiss it, while confirm calls the optional listener first and then dismisses.
 * The listener can be set at any time before confirm is tapped.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xy.alarm.satisfying.R

class MessageDialog(context: Activity, private val content: String) :
    Dialog(context, R.style.pickerDialog), View.OnClickListener {

    private var listener: MessageConfirmListener? = null

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close, R.id.tv_cancel -> dismiss()
            R.id.tv_confirm -> {
                listener?.onConfirm()
                dismiss()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_message)

        // Both are turned off so the three buttons are the only way out of the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }

    /**
     * Runs from onCreate after setContentView. Called before that, the lookups would find no
     * views.
     */
    fun bindViews() {
        val tvMessage = findViewById<TextView>(R.id.tv_content)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        tvMessage.text = content
    }

    fun setListener(listener: MessageConfirmListener?) {
        this.listener = listener
    }

    fun interface MessageConfirmListener {
        fun onConfirm()
    }
}
