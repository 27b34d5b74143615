/*
 * Handles a delete reported by the time adapter. It marks ids 1 and 2 in their own way, removes
 * the timer and its record, and then syncs the edit button and the adapter.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import android.view.View
import app.ui.adapter.TimeAdapter
import app.speedtest.state.SpeedEntry
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.Timer
import app.ui.ext.loadInter as runTask

/**
 * 删除项：按类型标记、取消对应任务、移除记录并刷新编辑按钮可见性与适配器。
 */
class AlarmEditDeleteListener(private val host: AlarmEditActivity) :
    TimeAdapter.OnRemoveListener {

    override fun onRemove(position: Int) {
        host.runTask {
            val records: MutableList<Any> = AlarmEditActivity.getRecords(host)
            // position must lie in 0 until records.size, and the element there must be a
            // SpeedEntry, or the cast fails.
            val target: SpeedEntry = records[position] as SpeedEntry

            // Only ids 1 and 2 get a mark call; any other id goes straight to removal.
            if (target.id == 1) {
                AlarmTimeUtils.markTimerDeleteRead()
            } else if (target.id == 2) {
                AlarmTimeUtils.markTimerDeleteRun()
            }

            Timer.removeTimer(target.id)
            records.removeAt(position)

            val edit: View? = AlarmEditActivity.getEditButton(host)
            val empty: Boolean = records.isEmpty()

            // For example, deleting the only entry leaves the list empty, so the edit button goes
            // GONE.
            edit?.visibility = if (empty) View.GONE else View.VISIBLE

            AlarmEditActivity.getTimeAdapter(host)?.notifyDataSetChanged()
        }
    }
}
