/*
 * Modal dialog that reports the result of a setting. Status 0 shows a success icon and text, and
 * any other value shows a failure icon with a message. Only the submit button can close it.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xy.alarm.satisfying.R

class ResultDialog(activity: Activity, private val status: Int = 0) :
    Dialog(activity, R.style.pickerDialog), View.OnClickListener {
    private var listener: ResultConfirmListener? = null

    /**
     * Every registered view is handled the same way, and tv_submit is the only one registered.
     */
    override fun onClick(view: View?) {
        listener?.onConfirm()
        dismiss()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setting_result)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        refreshStatus()
    }

    fun refreshStatus() {
        // The default status 0 means success. Any nonzero value, for example 1, takes the failure
        // branch.
        if (status == 0) {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_alert_success)
            val tvMessage = findViewById<TextView>(R.id.tv_status)
            tvMessage.text = "设置成功"
        } else {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.icon_alert_fail)
            val tvMessage = findViewById<TextView>(R.id.tv_status)
            tvMessage.text = "未开通相应权限，设置失败"
        }
        // The click listener is attached only after the icon and text are set.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    fun interface ResultConfirmListener {
        fun onConfirm()
    }
}
