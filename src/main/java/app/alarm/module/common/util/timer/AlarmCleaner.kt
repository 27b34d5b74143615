package app.alarm.module.common.util.timer

import app.alarm.timer.Alarm
import app.alarm.timer.AlarmTimeUtils

/**
 * Removes every stored alarm and cancels its AlarmManager schedule.
 */
object AlarmCleaner {
    fun clear() {
        for (alarm in Alarm.getAlarms()) {
            AlarmTimeUtils.cancelAlarm(alarm)
        }
        Alarm.saveAlarms(arrayListOf())
    }
}
