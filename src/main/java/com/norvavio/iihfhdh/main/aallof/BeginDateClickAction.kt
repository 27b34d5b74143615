/*
 * Handles the begin-date tap in AddIntervalAlarmActivity. It closes open dialogs, opens a
 * DatePickerDialog preset to the activity's year, month and day, and shows it. When a date is
 * chosen, it is copied into the activity, into the static AddIntervalAlarmActivity.alarm, and into
 * the date and remaining-time texts.
 */
package com.norvavio.iihfhdh.main.aallof

import android.widget.TextView
import app.alarm.timer.AlarmTimeUtils
import app.ui.common.view.ClickThrottler
import app.ui.dialog.DatePickerDialog
import app.ui.ext.loadInter
import com.xy.alarm.satisfying.R

class BeginDateClickAction(private val activity: AddIntervalAlarmActivity) : ClickThrottler.ClickAction {
    override fun perform() {
        // Everything runs inside the loadInter callback, so the picker opens only when that
        // callback is invoked.
        activity.loadInter {
            // dismissDialogs runs before pickerDialog is reassigned, while the old picker can
            // still be reached through it.
            activity.dismissDialogs()
            activity.pickerDialog = DatePickerDialog(activity, activity.year, activity.month, activity.day)
            activity.pickerDialog?.listener = object : DatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(year: Int, month: Int, day: Int) {
                    activity.year = year
                    activity.month = month
                    activity.day = day
                    // The alarm's begin date is read back from the activity after it is set, so
                    // the two always hold the same values.
                    AddIntervalAlarmActivity.alarm.apply {
                        beginDateYear = activity.year
                        beginDateMonth = activity.month
                        beginDateDay = activity.day
                    }
                    // Month and day appear exactly as the picker returns them, with no zero
                    // padding.
                    val beginDate = "${activity.year}-${activity.month}-${activity.day}"
                    // The tip line below prefixes the remaining time with a fixed Chinese label,
                    // "time left until it rings".
                    activity.findViewById<TextView>(R.id.add_interval_alarm_begin_date).text = beginDate
                    // This must run after the alarm fields above are updated, because the
                    // remaining time is computed from the alarm.
                    activity.findViewById<TextView>(R.id.add_interval_alarm_time_tip).text =
                            "提示：距离响铃还有 ${AlarmTimeUtils.getNextIntervalAlarmText(AddIntervalAlarmActivity.alarm)}"
                }
            }
            activity.pickerDialog?.show()
        }
    }
}
