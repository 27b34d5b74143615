/*
 * Computes alarm trigger times, arms them with AlarmManager, formats the remaining time as text,
 * and keeps alarm and timer settings in PrefsStore. A repeat alarm's days value is either a
 * weekday bitmask (bit 0 = Monday through bit 6 = Sunday) or one of the special values -1 and -2.
 * scheduleRepeatAlarm and getNextAlarmText run the same day search, but only the former arms an
 * alarm and can show a toast. Every alarm goes through scheduleAlarm, which pairs buildAlarmIntent
 * (keyed by config.id) with buildOpenAppIntent. cancelAlarm rebuilds that same PendingIntent, and
 * each persisted property reads or writes PrefsStore on every access, with nothing cached here.
 */
package app.alarm.timer

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.app.AlarmManagerCompat

import app.model.AlarmConfig
import app.alarm.ui.main.countdown.json.StateGson
import app.speedtest.state.SpeedState
import app.speedtest.state.StateHolder
import app.common.util.data.DateUtils
import app.ui.common.view.PrefsStore

import com.lorvirio.clock.receiver.AlarmReceiver
import com.gfghh.cnncn.pwppp.ApplicationHost as ClockApp
import com.xy.alarm.satisfying.R
import com.google.gson.Gson
import com.norvavio.iihfhdh.main.MainActivity

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlin.math.pow

object AlarmTimeUtils {
    /**
     * Labels run Monday first, so index i matches bit i of weekBits and the Monday-based day index
     * used by the scheduling loops.
     */
    private val weekDays = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    /**
     * Each entry is 1 shl i and marks weekDays[i] in a days mask.
     */
    private val weekBits = arrayListOf(1, 2, 4, 8, 16, 32, 64)

    /**
     * These getters fall back to their default only when the key was never written.
     */
    var alarmEarphone : Int
        get() = PrefsStore.getInt("alarm_earphone", 0)
        set(value) = PrefsStore.putInt("alarm_earphone", value)

    var alarmStyle : Int
        get() = PrefsStore.getInt("alarm_style", 0)
        set(value) = PrefsStore.putInt("alarm_style", value)

    var alarmId : Int
        get() = PrefsStore.getInt("alarm_id", 0)
        set(value) = PrefsStore.putInt("alarm_id", value)

    /**
     * Unlike the other ints, this one defaults to 3.
     */
    var timerLabelId : Int
        get() = PrefsStore.getInt("timer_label_id", 3)
        set(value) = PrefsStore.putInt("timer_label_id", value)


    fun bitOr(a: Int, b: Int): Int {
        return a or b
    }

    /**
     * Parsed with a new Gson on each read. The type is nullable because Gson.fromJson can return
     * null.
     */
    val lastConfig : AlarmConfig?
        get() {
            return Gson().fromJson(PrefsStore.getString("alarm_last_config"), AlarmConfig::class.java)
        }

    fun saveLastConfig(config: AlarmConfig) {
        PrefsStore.putString("alarm_last_config",Gson().toJson(config))
    }



    /**
     * Cancels the posted notification with this id through the application context's
     * NotificationManager.
     */
    fun cancelNotification(id: Int) {
        val notificationManager =
            ClockApp.context().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(id)

    }

    /**
     * Clears b's bits from a: a or b holds every bit of b, so subtracting b removes exactly those.
     * Example: a = 7, b = 2 gives 7 or 2 = 7, then 7 - 2 = 5.
     */
    fun removedBits(a: Int, b: Int): Int {
        return bitOr(a, b) - b
    }


    /**
     * Example: at hour 8, minute 45 the value is 60 + 480 = 540 (09:00). At minute 10 it is 30 +
     * 480 = 510 (08:30).
     */
    fun createDefaultAlarm(): AlarmConfig {
        val nowMinutes = TimeConverter.currentTimeInSeconds() / 60
        // current hour plus 30 or 60 minutes, i.e. the next half hour after now
        val defaultMinutes = (if (nowMinutes % 60 >= 30) 60 else 30) + nowMinutes / 60 % 24 * 60

        // Arguments follow AlarmConfig's constructor order. The second is the computed minute of
        // day, and the ringtone is the system default alarm URI.
        return AlarmConfig(0, defaultMinutes, 0, true, "默认铃声", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), "", 100, 10, true, 1, 0, 0, 0, 0)
    }

    /**
     * Cancelling works because buildAlarmIntent yields a matching PendingIntent: same request code
     * config.id, same receiver component.
     */
    fun cancelAlarm(config: AlarmConfig) {
        (ClockApp.context().getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(buildAlarmIntent(config))
    }

    /**
     * Using config.id as the request code keeps one PendingIntent per alarm. FLAG_UPDATE_CURRENT
     * refreshes the alarm_id extra on an existing one, and FLAG_IMMUTABLE is required on newer
     * Android releases.
     */
    fun buildAlarmIntent(config: AlarmConfig): android.app.PendingIntent = android.app.PendingIntent.getBroadcast(ClockApp.context(),config.id, Intent(ClockApp.context(),
        AlarmReceiver::class.java).apply {
        putExtra("alarm_id", config.id)
    },android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE)!!


    /**
     * setAlarmClock registers an exact, user-visible alarm. buildOpenAppIntent is the intent shown
     * for it, and the firing intent goes to AlarmReceiver.
     */
    fun scheduleAlarm(config: AlarmConfig, delaySeconds: Int) {
        val manager = ClockApp.context().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setAlarmClock(manager, System.currentTimeMillis() + delaySeconds * 1000, buildOpenAppIntent(), buildAlarmIntent(config))
    }

    /**
     * Returns the formatted time until the next ring, or "" when the mask enables none of the
     * seven days. Mode -1 targets the configured minute today and -2 adds one day.
     */
    fun scheduleRepeatAlarm(config: AlarmConfig, showToast: Boolean): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        var newTitle = ""
        val minutes = currentMinutesOfDay()
        if (config.days == -1) {
            val minutesDiff = config.timeInMinutes - minutes

            // Subtracting the current second aligns the trigger to the start of the target minute.
            // Example: now 07:30:20 (450 min, 20 s), alarm at 480 gives a diff of 30 and a delay
            // of 1800 - 20 = 1780 s.
            scheduleAlarm(
                config, minutesDiff * 60 - calendar.get(Calendar.SECOND)
            )
            newTitle = formatMinutes(minutesDiff)
            if (showToast) Toast.makeText(
                ClockApp.context(),
                "重复闹钟，${newTitle}后再次响铃",
                Toast.LENGTH_LONG
            ).show()
            return newTitle
        }
        if (config.days == -2) {
            val minutesDiff = config.timeInMinutes - minutes + 24 * 60
            scheduleAlarm(
                config, minutesDiff * 60 - calendar.get(Calendar.SECOND)
            )
            newTitle = formatMinutes(minutesDiff)
            if (showToast) Toast.makeText(
                ClockApp.context(),
                "重复闹钟，${newTitle}后再次响铃",
                Toast.LENGTH_LONG
            ).show()
            return newTitle
        }
        // Eight passes cover today through the same weekday next week. A single-day mask whose
        // time has already passed today is therefore still found at i = 7.
        for (i in 0..7) {
            Log.e("scheduleNextNormalAlarm", "$i")
            // Monday-based index of the day: Monday = 0 ... Sunday = 6
            val day = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> 6
                Calendar.MONDAY -> 7
                Calendar.TUESDAY -> 8
                Calendar.WEDNESDAY -> 9
                Calendar.THURSDAY -> 10
                Calendar.FRIDAY -> 11
                else -> 12
            } % 7

            // 2.0.pow(day).toInt() equals weekBits[day], the bit for that Monday-based day.
            val isDayEnabled = (config.days and (2.0.pow(day)).toInt()) != 0
            // On today (i = 0) the alarm must still be ahead; on any later day any minute counts.
            // Example: Wednesday 10:00 (600), mask 1 (Monday), alarm at 540 matches at i = 5,
            // giving 540 - 600 + 7200 = 7140 minutes.
            val isTimeValid = config.timeInMinutes > minutes || i > 0
            if (isDayEnabled && isTimeValid) {
                val minutesDiff = config.timeInMinutes - minutes + (i * 24 * 60)
                scheduleAlarm(
                    config,
                    minutesDiff * 60 - calendar.get(Calendar.SECOND)
                )
                newTitle = formatMinutes(minutesDiff)
                if (showToast) Toast.makeText(
                    ClockApp.context(),
                    "重复闹钟，${newTitle}后再次响铃",
                    Toast.LENGTH_LONG
                ).show()
                return newTitle
            }
            // Each pass moves one day forward.
            calendar.add(Calendar.DATE, 1)
        }
        // Reached when no bit 0..6 is set, for example a mask of 0.
        return ""
    }

    /**
     * Mirrors scheduleRepeatAlarm's arithmetic without arming anything. The two must change
     * together or the shown text and the real trigger drift apart.
     */
    fun getNextAlarmText(config: AlarmConfig): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val minutes = currentMinutesOfDay()
        if (config.days == -1) {
            val minutesDiff = config.timeInMinutes - minutes

            return formatMinutes(minutesDiff)
        }
        if (config.days == -2) {
            val minutesDiff = config.timeInMinutes - minutes + 24 * 60

            return formatMinutes(minutesDiff)
        }
        for (i in 0..7) {

            val day = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> 6
                Calendar.MONDAY -> 7
                Calendar.TUESDAY -> 8
                Calendar.WEDNESDAY -> 9
                Calendar.THURSDAY -> 10
                Calendar.FRIDAY -> 11
                else -> 12
            } % 7

            val isDayEnabled = (config.days and (2.0.pow(day)).toInt()) != 0

            val isTimeValid = config.timeInMinutes > minutes || i > 0

            if (isDayEnabled && isTimeValid) {
                val minutesDiff = config.timeInMinutes - minutes + (i * 24 * 60)
                return formatMinutes(minutesDiff)
            }
            calendar.add(Calendar.DATE, 1)
        }
        return ""
    }

    /**
     * Returns "" and schedules nothing unless the next ring falls between 1 and 1439 minutes away.
     */
    fun scheduleCommemorationAlarm(config: AlarmConfig, showToast: Boolean): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val minutes = currentMinutesOfDay()
        // repeating period in minutes; a month counts as 30 days
        val period = config.delayTimeMinutes + config.delayTimeHour * 60 + config.delayTimeDay * 24 * 60 + config.delayTimeMonth * 43200
        // Fields are joined without zero padding; parsing this text is left to DateUtils.
        val startText = "${config.beginDateYear}-${config.beginDateMonth}-${config.beginDateDay} ${config.beginDateHour}:${config.beginDateMinute}"
        val minutesDiff: Int
        if (period > 0 && DateUtils.isPast(startText)) {
            val elapsed = DateUtils.minutesSince(startText)
            val periodLong = period.toLong()
            // Time left in the current period. Example: period 1440 and elapsed 3000 gives 3000 %
            // 1440 = 120, so 1320 minutes. An exact multiple yields a full period, not 0.
            minutesDiff = (periodLong - elapsed % periodLong).toInt()
        } else {
            val timeDiff = config.timeInMinutes - minutes
            // Date takes year minus 1900 and a zero-based month, hence the -1900 and
            // beginDateMonth - 1. The day count is scaled to minutes.
            minutesDiff = DateUtils.daysBetween(
                Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)),
                Date(config.beginDateYear - 1900, config.beginDateMonth - 1, config.beginDateDay)
            ) * 24 * 60 + timeDiff
        }
        Log.e("updateCommemorationDay6", "$minutesDiff")
        // only schedule when the next ring is within the coming day
        if (1 > minutesDiff || 1439 < minutesDiff) {
            return ""
        }
        scheduleAlarm(
            config, minutesDiff * 60 - calendar.get(Calendar.SECOND)
        )
        val newTitle = formatMinutes(minutesDiff)
        if (showToast) Toast.makeText(
            ClockApp.context(),
            "重复闹钟，${newTitle}后再次响铃",
            Toast.LENGTH_LONG
        ).show()
        return newTitle
    }

    /**
     * Uses the same begin-date arithmetic as scheduleCommemorationAlarm's fallback branch. A
     * non-positive result is replaced by the configured minute tomorrow. Example: now 600, alarm
     * 540, begin date today gives 540 - 600 + 1440 = 1380.
     */
    fun getNextIntervalAlarmText(config: AlarmConfig): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val minutes = currentMinutesOfDay()
        val minutesDiff = config.timeInMinutes - minutes + DateUtils.daysBetween(
            Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)),
            Date(config.beginDateYear - 1900, config.beginDateMonth - 1, config.beginDateDay)
        ) * 24 * 60
        Log.e("scheduleNextIntervalAlarm", "$minutesDiff")
        return if (minutesDiff > 0) formatMinutes(minutesDiff) else formatMinutes(config.timeInMinutes - minutes + 24 * 60)
    }


    fun getWeekDays(): ArrayList<String> {
        return weekDays
    }

    /**
     * The fixed request code 9996 makes every call share one activity PendingIntent, carrying
     * open_tab = 1 to MainActivity.
     */
    fun buildOpenAppIntent(): android.app.PendingIntent = android.app.PendingIntent.getActivity(ClockApp.context(),9996, Intent(ClockApp.context(), MainActivity::class.java).apply {
        putExtra("open_tab", 1)
    },android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE)!!

    /**
     * Splits seconds into days, hours, minutes and seconds, and appends only the positive parts as
     * plural resources. Example: 90061 gives 1 each of day, hour, minute and second.
     */
    fun formatDuration(seconds: Int) : String {
        val days = seconds / 86400
        val hours = seconds %86400 / 3600
        val minutes = seconds %3600 / 60
        val remainingSeconds = seconds%60

        val durationText = StringBuilder()

        if (days > 0) durationText.append(String.format(ClockApp.context().resources.getQuantityString(R.plurals.days,days,days)))
        if (hours > 0) durationText.append(String.format(ClockApp.context().resources.getQuantityString(R.plurals.hours,hours,hours)))
        if (minutes > 0) durationText.append(String.format(ClockApp.context().resources.getQuantityString(R.plurals.minutes,minutes,minutes)))
        if (remainingSeconds > 0) durationText.append(String.format(ClockApp.context().resources.getQuantityString(R.plurals.seconds,remainingSeconds,remainingSeconds)))
        var str = durationText.toString().trim()

        // Zero or negative input leaves every part non-positive, so the zero-minute plural is
        // returned instead of an empty string.
        if (str.isEmpty()) str = String.format(ClockApp.context().resources.getQuantityString(R.plurals.minutes,0,0))
        return str
    }

    /**
     * Local minute of the day, from 0 to 1439, in the default time zone.
     */
    fun currentMinutesOfDay(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }

    /**
     * Because the input is whole minutes, the seconds part of formatDuration is always zero.
     */
    fun formatMinutes(minutes: Int): String = formatDuration(minutes * 60)


    /**
     * The filled icon marks the enabled state.
     */
    fun getAlarmIcon(context: Context, enabled: Boolean): Drawable =
        context.resources.getDrawable(if (enabled) R.drawable.tab_icon_alarm_fill else R.drawable.tab_icon_alarm)

    /**
     * Reads the system's next alarm clock and shows its weekday label and local time. It returns
     * "" when none is set.
     */
    fun getNextAlarmClockText(): String {
        val alarmClock = (ClockApp.context().getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextAlarmClock
        if (alarmClock != null) {
            val nextTime = alarmClock.triggerTime

            val calendar = Calendar.getInstance()
            // Daylight time is tested for nextTime, the moment that is shown.
            val isDaylightTime = TimeZone.getDefault().inDaylightTime(Date(nextTime))
            var offsetFromUtc = calendar.timeZone.rawOffset
            if (isDaylightTime) offsetFromUtc += TimeZone.getDefault().dstSavings
            calendar.timeInMillis = nextTime

            val day = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> 6
                Calendar.MONDAY -> 7
                Calendar.TUESDAY -> 8
                Calendar.WEDNESDAY -> 9
                Calendar.THURSDAY -> 10
                Calendar.FRIDAY -> 11
                else -> 12
            } % 7


            // Adding the offset turns UTC milliseconds into local wall-clock seconds before
            // TimeConverter formats the hour and minute.
            return "${weekDays[day]} ${TimeConverter.formatHourMinute(((nextTime + offsetFromUtc) / 1000).toInt())}"
        } else return ""
    }

    // The list's expired-alarm pass runs only while this is empty.
    fun getLabel(): String = PrefsStore.getString("alarm_label")

    var isTimerEnd: Boolean
        get() = PrefsStore.getBoolean("timer_end")
        set(value) = PrefsStore.putBoolean("timer_end", value)

    /**
     * In this object, only markTimerDeleteRun writes this flag, and only to true.
     */
    val isTimerDeleteRun: Boolean
        get() = PrefsStore.getBoolean("timer_delete_run")

    /**
     * Set only by markTimerDeleteRead, and only to true.
     */
    val isTimerDeleteRead: Boolean
        get() = PrefsStore.getBoolean("timer_delete_read")

    /**
     * Contiguous runs of day bits map to range labels, for example 31 = Monday to Friday and 127 =
     * every day. Other masks such as 5 fall through to weekMaskToText. Both -1 and -2 read as no
     * repeat.
     */
    fun repeatToText(days : Int) = when (days) {
        -2, -1 -> "无重复"
        3 -> "周一到周二"
        7 -> "周一到周三"
        15 -> "周一到周四"
        31 -> "周一到周五"
        63 -> "周一到周六"
        127 -> "每天"
        6 -> "周二到周三"
        14 -> "周二到周四"
        30 -> "周二到周五"
        62 -> "周二到周六"
        126 -> "周二到周日"
        12 -> "周三到周四"
        28 -> "周三到周五"
        60 -> "周三到周六"
        124 -> "周三到周日"
        24 -> "周四到周五"
        56 -> "周四到周六"
        120 -> "周四到周日"
        48 -> "周五到周六"
        112 -> "周五到周日"
        96 -> "周六到周日"
        else -> weekMaskToText(days)
    }


    /**
     * Collects enabled labels separated by spaces, then trims and swaps spaces for '/'. Example: 5
     * gives "周一/周三". Bits above 6 are ignored, and 0 yields "".
     */
    fun weekMaskToText(mask: Int): String {
        var i = 0
        var w = ""
        for (bit in weekBits) {
            if (mask and bit != 0) {
                w += "${weekDays[i]} "
            }
            i++
        }
        return w.trim().replace(' ', '/')
    }

    /**
     * The state is wrapped in StateHolder so StateGson can restore the concrete SpeedState;
     * timerState unwraps it the same way.
     */
    fun saveTimerState(state: SpeedState) {
        PrefsStore.putString("timer_state",StateGson.gson().toJson(StateHolder(state)))
    }

    /**
     * Defaults to 0 when never written.
     */
    var timerSeconds : Int
        set(value) =  PrefsStore.putInt("timer_seconds",value)
        get() = PrefsStore.getInt("timer_seconds", 0)

    fun markTimerDeleteRun() {
        PrefsStore.putBoolean("timer_delete_run",true)
    }

    fun markTimerDeleteRead() {
        PrefsStore.putBoolean("timer_delete_read",true)
    }

    /**
     * Falls back to SpeedState.Idle when no state has been stored.
     */
    val timerState : SpeedState
        get() {
            val json = PrefsStore.getString("timer_state")
            if (TextUtils.isEmpty(json)) {
                return SpeedState.Idle
            }
            return StateGson.gson().fromJson(json,StateHolder::class.java).state
        }


}
