/*
 * Dialog with a single text field that shows the given hint and a live "length/10" counter, and
 * that passes the typed text to a listener on confirm. The context must not be null, because the
 * constructor asserts it with !!. Both buttons dismiss, and back presses and outside taps are
 * ignored.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xy.alarm.satisfying.R

/**
 * 输入框对话框
 */
class EditTextDialog(context: Context?, val hint: String?) : Dialog(context!!, R.style.DialogTheme) {

    /**
     * Set in initViews; read by the text watcher and by the confirm branch.
     */
    private lateinit var editText: EditText

    private lateinit var counter: TextView

    var listener: OnTextConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_text)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        initViews()
    }

    fun initViews() {
        editText = findViewById(R.id.et)
        counter = findViewById(R.id.counter)
        findViewById<View>(R.id.cancel).setOnClickListener(EditClickListener())
        findViewById<View>(R.id.tv_confirm).setOnClickListener(EditClickListener())
        editText.hint = hint
        // The counter keeps its layout text until the first edit fires the watcher.
        addTextWatcher()
    }

    fun addTextWatcher() {
        editText.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter reads the field's length after each change; for example, three
                // characters shows "3/10". The "/10" is fixed text, and this code sets no limit on
                // input.
                counter.text = "${editText.text.length}/10"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
    }

    inner class EditClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.cancel -> {
                    dismiss()
                }

                R.id.tv_confirm -> {
                    // The text is passed exactly as it stands, so it can be empty.
                    listener?.onConfirm(editText.text.toString())
                    dismiss()
                }
            }
        }
    }

    interface OnTextConfirmListener {
        fun onConfirm(text: String)
    }
}
