/*
 * Centred dialog with a transparent window background, sized to a fraction of the screen width,
 * with cancel and confirm buttons. Only confirm notifies the listener, and both buttons dismiss.
 * onCreate must run before onAttachedToWindow, because the width step reads the lateinit
 * displayMetrics set there, and reading it unset would throw.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xy.alarm.satisfying.R

/**
 * 多功能容器弹窗
 */
class ContainerDialog(val activity: Activity) : Dialog(activity, R.style.DialogTheme) {

    /**
     * 确认时的回调
     */
    var listener: OnConfirmListener? = null

    /**
     * 该容器弹窗的宽度
     */
    private var width = 0

    /**
     * 窗口大小的比例
     */
    private var scale = 1f

    private lateinit var displayMetrics: DisplayMetrics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_container)
        setCanceledOnTouchOutside(false)
        // Back presses and outside taps are ignored, so the dialog closes only through its two
        // buttons.
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The activity's metrics give the full screen width used for sizing.
        displayMetrics = activity.resources.displayMetrics
        setupViews()
    }

    fun setupViews() {
        findViewById<View>(R.id.cancel).setOnClickListener(ContainerClickListener())
        findViewById<View>(R.id.confirm).setOnClickListener(ContainerClickListener())
        // The frame container starts hidden.
        findViewById<FrameLayout>(R.id.fl_a_container).visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Scale is fixed here at 0.9, replacing the initial 1f, before the width is computed.
        scale = 0.9f
        window!!.let {
            val attributes = it.attributes
            // A scale of zero leaves the width to the content. Otherwise the screen width is
            // scaled and truncated: for example, 1080 px times 0.9 gives 972.
            width = if (scale == 0.0f) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }else{
                (displayMetrics.widthPixels * this.scale).toInt()
            }
            attributes.width = width
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Writing the attributes back to the window is what applies the new width and height.
            it.attributes = attributes
        }
    }

    inner class ContainerClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.cancel -> {
                    dismiss()
                }

                R.id.confirm -> {
                    listener?.onConfirm()
                    dismiss()
                }
            }
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
