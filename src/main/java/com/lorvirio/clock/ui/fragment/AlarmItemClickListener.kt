package com.lorvirio.clock.ui.fragment

import android.view.View
import com.lorvirio.clock.ui.fragment.model.Alarm
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.umeng.analytics.MobclickAgent
import com.util.ui.ext.showActionDialog
import com.norvavio.iihfhdh.R
import app.ui.dialog.MessageDialog

/**
 * Only iv_del and tv_edit clicks open dialogs; any other child click just updates the swipe helper
 * text.
 */
internal class AlarmItemClickListener(private val alarmFragment: AlarmFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val alarmAdapter = alarmFragment.adapter!!
        // Runs before the id check on every child click, and throws if the item at position is not
        // an Alarm.
        alarmAdapter.swipeHelper!!.text = (alarmFragment.alarmList[position] as Alarm).id.toString()
        if (view.id == R.id.iv_del) {
            showActionDialog(alarmFragment.requireActivity()) {
                MobclickAgent.onEvent(alarmFragment.requireActivity(), "Delete_Alarm")
                val messageDialog = MessageDialog(alarmFragment.requireActivity(), "是否删除该闹钟")
                messageDialog.setListener {
                    alarmAdapter.removeAt(position)
                    alarmFragment.refreshAlarmList()
                }
                messageDialog.show()
            }
        } else if (view.id == R.id.tv_edit) {
            showActionDialog(alarmFragment.requireActivity()) {
                // Set first, because openAlarmSettingOf takes no alarm argument.
                alarmFragment.currentAlarm = alarmFragment.alarmList[position] as Alarm
                alarmFragment.openAlarmSettingOf()
            }
        }
    }
}
