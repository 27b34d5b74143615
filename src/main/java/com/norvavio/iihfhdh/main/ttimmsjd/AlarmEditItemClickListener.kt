/*
 * Applies a chosen entry's duration. It dismisses the popup if there is one, then reads the entry
 * at the clicked position from the shared records. It splits that entry's timerTime into minutes
 * and seconds and publishes state.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import android.view.View
import android.widget.PopupWindow
import app.speedtest.state.SpeedEntry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.ui.ext.loadInter as runTask

/**
 * 列表条目点击：关闭弹出窗口，按所选条目的时长设置分、秒并发布状态。
 */
class AlarmEditItemClickListener(private val host: AlarmEditActivity) :
    OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        host.runTask {
            val popup: PopupWindow? = AlarmEditActivity.getPopup(host)
            popup?.dismiss()

            val items: List<Any> = AlarmEditActivity.getRecords(host)
            val entry: SpeedEntry = items[position] as SpeedEntry
            val duration: Int = entry.timerTime

            // timerTime is split into whole minutes and leftover seconds, so 125 gives 2 and 5.
            AlarmEditActivity.applyTime(host, duration / 60, duration % 60)
            AlarmEditActivity.publishStateStatic(host)
        }
    }
}
