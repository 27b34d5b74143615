package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xy.alarm.satisfying.R

class ConfirmDialog(activity: Activity,private val content:String)
    : Dialog( activity , R.style.DialogTheme ), View.OnClickListener {

    var listener:OnActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        setCanceledOnTouchOutside(false)
        // The back key is disabled, so cancel() fires only from the cancel and close views.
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
        val id = v?.id
        // Only tv_ok confirms. Both cancel and close report cancel(). A null view or any other id
        // does nothing.
        if ( id != null && id == R.id.tv_ok ){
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
