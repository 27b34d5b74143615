/*
 * Consent dialog with a transparent background, full width and wrapped height. Its text links to
 * the privacy policy and the user agreement, and the user's choice is reported through
 * DialogCallback. Launcher.show builds the dialog only for a non-null activity, sets the callback
 * and owner activity, then shows it. onCreate then lays out the content and wires the two buttons.
 * Touching outside does not cancel it, and the back key finishes the owner activity. Agree calls
 * onAgree and then dismisses; cancel only calls onCancel.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.text.span.util.SpanBuilder
import com.xy.alarm.satisfying.R
import app.speedtest.result.ResultNavigator

/**
 * 隐私协议示意框
 */
class AgreementDialog : Dialog {

    /**
     * Nullable, but both button listeners dereference it with !!, so a non-null callback must be
     * set before either button is pressed.
     */
    private var callback: DialogCallback? = null

    constructor(context: Context) : super(context)

    /**
     * 回调
     */
    interface DialogCallback {

        fun onAgree()

        fun onCancel()
    }

    companion object Launcher {
        fun show(activity: Activity?, callback: DialogCallback?) {
            (if (activity != null) {
                AgreementDialog(activity)
            } else {
                null
            })?.apply {
                setCallback(callback)
                // The !! cannot fail because this block runs only for a non-null activity; this
                // owner is the activity the back key finishes.
                ownerActivity = activity!!
                show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_agreement)
        this.setCanceledOnTouchOutside(false)
        // Transparent, so only the layout's own background is drawn around the content.
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        setupAgreementText()
    }

    /**
     * Returns true for every key, so the dialog never closes itself on back; back instead finishes
     * the owner activity with neither callback method called.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    /**
     * 设置回调
     */
    fun setCallback(callback: DialogCallback?) {
        this.callback = callback
    }

    /**
     * 设置协议文本
     */
    fun setupAgreementText() {
        findViewById<TextView>(R.id.tv_agreement)!!.run {
            // A transparent highlight hides the tint Android draws over a clickable span while it
            // is pressed.
            highlightColor = Color.TRANSPARENT
        }

        SpanBuilder.with(findViewById<TextView>(R.id.tv_agreement)).apply {
            append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")

            append("《隐私政策》")
            setForegroundColor(Color.parseColor("#48C9E6"))
            setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementLinks.openPrivacyAgreement(this@AgreementDialog.context)
                }

                // Replaces the default link color with the same blue used for the text and keeps
                // the underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })

            append("和")

            append("《用户服务协议》")
            setForegroundColor(Color.parseColor("#48C9E6"))
            setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementLinks.openUserAgreement(this@AgreementDialog.context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })

            append("内的所有条款，我们会在协议允许的范围内合理安全地使用您的信息")
            create()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Does not dismiss; closing the dialog on cancel is left to the callback.
                callback!!.onCancel()
            }
        })
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                callback!!.onAgree()
                // Dismisses only after onAgree has returned.
                dismiss()
            }
        })
    }

    /**
     * 协议打开
     */
    object AgreementLinks {
        /**
         * 用户协议打开
         */
        fun openUserAgreement(context: Context) {
            // Both links go through ResultNavigator.openResult and differ only in their key and
            // title.
            ResultNavigator.openResult(context, "user_agreement", "用户协议", 1)
        }

        /**
         * 隐私协议打开
         */
        fun openPrivacyAgreement(context: Context) {
            ResultNavigator.openResult(context, "privacy_agreement", "隐私协议", 1)
        }
    }
}
