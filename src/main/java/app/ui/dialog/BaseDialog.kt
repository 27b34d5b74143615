/*
 * Sets up a themed dialog in a fixed order: content from layoutId, then the window's dim and
 * width, then initView. onStart plays the enter animator on the window's decor view. dismiss lets
 * the exit animator finish before the dialog really closes.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.xy.alarm.satisfying.R

/**
 * A dialog whose subclasses give the layout, bind its views in initView, and may set the dim,
 * the width as a share of the screen, and animators for showing and closing.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    abstract fun layoutId(): Int

    abstract fun initView()

    open fun dimAmount(): Float = 0.5f

    open fun widthRatio(): Float = 0.85f

    open fun enterAnimator(): AnimatorSet? = null

    open fun exitAnimator(): AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        window?.let {
            it.setDimAmount(dimAmount())
            // The width is a share of the screen width in pixels, for example 1080 px × 0.85 = 918
            // px, and the height follows the content.
            it.setLayout((context.resources.displayMetrics.widthPixels * widthRatio()).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // initView runs after setContentView, so subclasses can find their views in it.
        initView()
    }

    override fun onStart() {
        super.onStart()
        enterAnimator()?.apply { setTarget(window?.decorView); start() }
    }

    override fun dismiss() {
        // exitAnimator() is called on every dismiss; a null result closes at once with no
        // animation.
        val animator = exitAnimator() ?: return super.dismiss()
        animator.setTarget(window?.decorView)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // super@BaseDialog calls Dialog.dismiss directly and skips this override, which
                // would otherwise start the exit animator again.
                super@BaseDialog.dismiss()
            }
        })
        animator.start()
    }
}
