/*
 * Helps screens drawn under a transparent status bar set up through ImmersionBar. applyTopMargin
 * needs a view whose layout params are MarginLayoutParams, because the cast throws otherwise.
 */
package app.ui.common.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtils {

    /**
     * Moves the bar below the status bar by its top margin. Padding would not do: layouts that
     * centre their children ignore it, so a bar's own content would be pushed out of it.
     */
    fun applyTopMargin(activity: Activity, view: View) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin += ImmersionBar.getStatusBarHeight(activity)
        // The status bar height is added to the current margin, so each call moves the view down
        // again; requestLayout makes the new margin take effect.
        view.requestLayout()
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
