/*
 * Handles taps on child views inside rows of the alarm fragment's list. The delete icon opens a
 * confirmation MessageDialog; confirming cancels the alarm's schedule, removes it from the
 * repository, drops the row from the adapter and refreshes list visibility. The edit control
 * stores the tapped alarm as the fragment's currentAlarm and opens its settings. Both actions run
 * inside the activity's loadInter block, and both look up the alarm by indexing the fragment's
 * alarms list with the adapter position.
 */
package com.lorvirio.clock.ui.fragment

import android.view.View
import app.alarm.clock.ui.AlarmClockFragment as AlarmFragment
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.umeng.analytics.MobclickAgent
import app.ui.ext.loadInter
import com.norvavio.iihfhdh.R
import app.ui.dialog.MessageDialog

internal class AlarmItemClickListener(private val alarmFragment: AlarmFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The non-null assertion throws if a child click arrives before the fragment has set its
        // adapter.
        val alarmAdapter = alarmFragment.alarmAdapter!!
        // Runs before the id check on every child click.
        alarmAdapter.swipeHelper.text = alarmFragment.alarms[position].id.toString()
        if (view.id == R.id.iv_del) {
            alarmFragment.requireActivity().loadInter {
                MobclickAgent.onEvent(alarmFragment.requireActivity(), "Delete_Alarm")
                val messageDialog = MessageDialog(alarmFragment.requireActivity(), "是否删除该闹钟")
                messageDialog.setListener {
                    // The alarm leaves the store and the schedule as well as the list.
                    val alarm = alarmFragment.alarms[position]
                    AlarmTimeUtils.cancelAlarm(alarm)
                    AlarmRepository.removeAlarm(alarm)
                    alarmAdapter.removeAt(position)
                    alarmFragment.updateListVisibility()
                }
                messageDialog.show()
            }
        } else if (view.id == R.id.tv_edit) {
            alarmFragment.requireActivity().loadInter {
                // Set first, because openAlarmSetting takes no alarm argument.
                alarmFragment.currentAlarm = alarmFragment.alarms[position]
                alarmFragment.openAlarmSetting()
            }
        }
    }
}
