package com.norvavio.iihfhdh.main.aallof

import android.widget.TextView
import app.alarm.timer.AlarmTimeUtils
import app.ui.common.view.ClickBinder
import app.ui.dialog.DatePickerDialog
import app.ui.ext.runWithActivity
import com.xy.alarm.satisfying.R

class TimePickerClickListener(private val activity: AddIntervalAlarmActivity) : ClickBinder.ClickCallback {
    override fun perform() {
        activity.runWithActivity {
            activity.invokeDismissDialogs()
            activity.setPickerDialog(DatePickerDialog(activity, activity.getYear(), activity.getMonth(), activity.getDay()))
            activity.getPickerDialog()?.setListener(object : DatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(year: Int, month: Int, day: Int) {
                    activity.setYear(year)
                    activity.setMonth(month)
                    activity.setDay(day)
                    // The alarm's begin date is read back from the activity after it is set, so
                    // the two always hold the same values.
                    AddIntervalAlarmActivity.alarm.apply {
                        beginDateYear = activity.getYear()
                        beginDateMonth = activity.getMonth()
                        beginDateDay = activity.getDay()
                    }
                    // Month and day appear exactly as the picker returns them, with no zero
                    // padding.
                    val beginDate = "${activity.getYear()}-${activity.getMonth()}-${activity.getDay()}"
                    activity.findViewById<TextView>(R.id.add_interval_alarm_begin_date).text = beginDate
                    // This must run after the alarm fields above are updated, because the
                    // remaining time is computed from the alarm.
                    activity.findViewById<TextView>(R.id.add_interval_alarm_time_tip).text =
                            "提示：距离响铃还有 ${AlarmTimeUtils.getRemainingText(AddIntervalAlarmActivity.alarm)}"
                }
            })
            activity.getPickerDialog()?.show()
        }
    }
}
