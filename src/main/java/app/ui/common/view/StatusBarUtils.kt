package app.ui.common.view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtils {

    /** Pads the top of the bar by the status bar height, so it sits below the status bar. */
    fun applyTopPadding(activity: Activity, view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + ImmersionBar.getStatusBarHeight(activity),
            view.paddingRight, view.paddingBottom)
    }

    /** Lays the window under a transparent status bar with dark or light icons. */
    fun setStatusBar(activity: Activity, darkFont: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }

    /** Sets the drawable on the view: an image view's picture, any other view's background. */
    fun applyStyle(view: View, drawableId: Int) {
        if (view is ImageView) view.setImageResource(drawableId) else view.setBackgroundResource(drawableId)
    }
}
