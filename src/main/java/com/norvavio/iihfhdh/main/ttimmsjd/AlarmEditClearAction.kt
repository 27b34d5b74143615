/*
 * Handles the clear click: inside the runTask block it empties the activity's shared record list,
 * hides the edit button, publishes state and then refreshes the time adapter.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import android.view.View
import app.ui.common.view.ClickThrottler
import app.ui.ext.loadInter as runTask

/**
 * 清空记录列表、隐藏编辑按钮、发布状态并刷新适配器。
 */
class AlarmEditClearAction(private val activity: AlarmEditActivity) : ClickThrottler.ClickAction {

    override fun perform() {
        activity.runTask {
            val view: View? = AlarmEditActivity.getEditButton(activity)

            // Records are cleared first, so the adapter refresh that follows redraws an empty
            // list.
            AlarmEditActivity.getRecords(activity).clear()
            view?.visibility = View.GONE

            AlarmEditActivity.publishStateStatic(activity)
            AlarmEditActivity.getTimeAdapter(activity)?.notifyDataSetChanged()
        }
    }
}
