/*
 * Shows the alarm list's guide layout and reports every close to the listener. setContent only
 * stores a view id and a visibility, which onCreate applies after inflating, so they count only if
 * set before the first show. The OK button closes through the overridden dismiss, so the listener
 * runs after every close, whatever caused it.
 */
package app.alarm.guide

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.lorvirio.clock.ui.fragment.GuideDismissListener
import com.xy.alarm.satisfying.R

/**
 * The alarm list's guide. setContent picks which view of the guide layout shows and how
 * (a View visibility); every dismissal is passed to [dismissListener].
 */
class AlarmGuideDialog(activity: Activity?) : Dialog(activity!!, R.style.DialogTheme) {

    interface DismissListener {
        fun dismiss()
    }

    var dismissListener: DismissListener = GuideDismissListener
    private var contentId = 0
    private var contentVisibility = View.VISIBLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alarm_guide)
        findViewById<View>(R.id.tv_guide_ok).setOnClickListener { dismiss() }
        // An id of 0 means setContent was never called, so no view is touched.
        if (contentId != 0) findViewById<View>(contentId)?.visibility = contentVisibility
    }

    /**
     * Applies when the dialog is created, so it is set before show().
     */
    fun setContent(viewId: Int, visibility: Int) {
        contentId = viewId
        contentVisibility = visibility
    }

    override fun dismiss() {
        super.dismiss()
        dismissListener.dismiss()
    }
}
