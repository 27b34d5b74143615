/*
 * Toggles one weekday bit in the editing activity's alarm on each click, then restyles that day's
 * button to match. The activity's alarm is the shared state, read and written in place.
 */
package com.norvavio.iihfhdh.main.aallof

import android.view.View
import android.widget.TextView
import app.alarm.timer.AlarmTimeUtils
import com.xy.alarm.satisfying.R
import java.util.ArrayList

class DayToggleListener(
    private val alarmBit: Int,
    private val dayView: TextView,
    private val activity: AlarmEditActivity2,
    weekDays: ArrayList<String>
) : View.OnClickListener {

    override fun onClick(v: View) {
        var checked = false
        // Negative markers are cleared first because -1 has every bit set, so the first tap would
        // otherwise take the removal branch. After the reset to 0, the first tap turns the day on.
        if (activity.alarm.days < 0) {
            activity.alarm.days = 0
        }
        if (activity.alarm.days and alarmBit == 0) {
            // Turn the day on
            checked = true
            activity.alarm.days = AlarmTimeUtils.bitOr(activity.alarm.days, alarmBit)
        } else {
            // Turn the day off
            activity.alarm.days = AlarmTimeUtils.removedBits(activity.alarm.days, alarmBit)
        }
        // checked stays false on the removal branch, so the button shows the off style.
        dayView.background = AlarmTimeUtils.getAlarmIcon(activity, checked)
        dayView.setTextColor(if (checked) activity.resources.getColor(R.color.color_d73e4e) else activity.resources.getColor(R.color.color_999999))
    }
}
