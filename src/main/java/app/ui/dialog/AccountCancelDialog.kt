/*
 * Shows an account-cancellation dialog whose title, content and confirm-button text are picked by
 * type, and reports a confirm tap through listener. Both buttons close the dialog.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import app.ui.ext.click
import com.xy.alarm.satisfying.R

class AccountCancelDialog(context: Context, val type: Int) : BaseDialog(context){

    interface OnConfirmListener{
        fun onConfirm()
    }

    /**
     * May stay null; a confirm tap then only dismisses the dialog.
     */
    var listener:OnConfirmListener? = null

    override fun layoutId(): Int = R.layout.dialog_account_cancel

    override fun dimAmount(): Float = 0.8f

    override fun enterAnimator(): AnimatorSet? = null

    override fun exitAnimator(): AnimatorSet? = null

    override fun initView() {
        // Only type 1 gets this text set; every other value, including 0, uses the else branch.
        if(type == 1){
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml renders the font tag, so the middle phrase shows in red.
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        }else{
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        findViewById<TextView>(R.id.tv_sure).click {
            // The listener runs before dismiss.
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

}
