/*
 * Popup that inflates a given layout as its content and hands the view to ViewCallback before
 * showing it. Its size comes from optional width and height, and zero means the default of full
 * width and wrapped height. Height also decides whether the popup takes focus and closes on
 * outside touch.
 */
package app.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Note: 自定义布局弹窗
 */
class LayoutPopupWindow : PopupWindow {

    val view: View
    val callback: ViewCallback

    constructor(context: Context, callback: ViewCallback, layout: Int, width: Int = 0, height: Int = 0) : super(context) {
        this.callback = callback
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A null root means the layout's root LayoutParams are ignored, so the size comes only
        // from setWidth and setHeight below.
        view = inflater.inflate(layout, null)
        // Called before contentView is set, so the callback can find and wire child views first.
        callback.onViewCreated(view)
        contentView = view
        // Width 0 gives MATCH_PARENT and any other value is applied as given.
        setWidth(if (width == 0) ViewGroup.LayoutParams.MATCH_PARENT else width)
        setHeight(if (height == 0) ViewGroup.LayoutParams.WRAP_CONTENT else height)
        // Focus and outside touch both follow height: only height 0 makes the popup focusable and
        // closable from outside, while height 300, for example, turns both off.
        isFocusable = height == 0
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // PopupWindow.show，点击非窗口区域窗口是否消失
        isOutsideTouchable = height == 0
    }

    interface ViewCallback {
        fun onViewCreated(view: View)
    }
}
