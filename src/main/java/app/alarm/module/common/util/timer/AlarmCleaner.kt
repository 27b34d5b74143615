/*
 * Each stored alarm's schedule is cancelled first, because the empty list saved afterwards drops
 * the alarms the loop reads.
 */
package app.alarm.module.common.util.timer

import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils

/**
 * Removes every stored alarm and cancels its AlarmManager schedule.
 */
object AlarmCleaner {
    fun clear() {
        for (alarm in AlarmRepository.getAlarms()) {
            AlarmTimeUtils.cancelAlarm(alarm)
        }
        AlarmRepository.saveAlarms(arrayListOf())
    }
}
