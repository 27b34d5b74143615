// Stand-in for SwipeRevealLayout (not served by any registry): a row whose second child (the main
// view, on top) slides sideways to reveal the first child (the actions behind it, at the end).
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    private var listener: SwipeListener? = null
    private val secondary get() = getChildAt(0)
    private val main get() = getChildAt(1)

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child == main

        override fun getViewHorizontalDragRange(child: View) = secondary.width

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            left.coerceIn(-secondary.width, 0)

        override fun onViewPositionChanged(changed: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (secondary.width > 0) listener?.onSlide(this@SwipeRevealLayout, -left.toFloat() / secondary.width)
        }

        // Open or closed is chosen only by whether the main view passed half the back view's
        // width, ignoring the fling speed the library also weighs. The listener hears at release,
        // before settling, where the library calls it once the main view arrives.
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val open = -releasedChild.left > secondary.width / 2
            dragHelper.settleCapturedViewAt(if (open) -secondary.width else 0, 0)
            invalidate()
            if (open) listener?.onOpened(this@SwipeRevealLayout) else listener?.onClosed(this@SwipeRevealLayout)
        }
    })

    fun setSwipeListener(listener: SwipeListener?) {
        this.listener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount < 2) return
        val back = secondary
        back.layout(width - back.measuredWidth, 0, width, back.measuredHeight)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }
}
