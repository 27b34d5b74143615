/*
 * Converts between times and dial angles on two scales, 3600 units per 360 degrees and 1440
 * minutes per 720 degrees, and reads the current local time in seconds for formatting as HH:mm.
 */
package app.alarm.timer

import android.util.Log
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor

object TimeConverter {


    /**
     * Clock
     */

    fun timeToAngle360(hour: Int, minute: Int): Float {
        // One degree is ten units, so (1, 30) gives 90 and thus 9 degrees; angleToCountTime
        // reverses this as minutes and seconds.
        val totalMinutes = hour * 60 + minute
        return (totalMinutes / 60.0 / 60.0 * 360).toFloat()
    }

    fun angleToCountTime(sweepAngle: Float): String {
        val totalSeconds = (sweepAngle / 360 * 3600).toDouble()
        Log.e("time select count", String.format(Locale.US, "%.1f", totalSeconds))

        // Formatting to one decimal before flooring absorbs float error, so 89.96 seconds reads as
        // 1:30; seconds are not zero-padded.
        val minute = floor(String.format(Locale.US, "%.1f", totalSeconds).toDouble() / 60).toInt()
        Log.e("time select minute", minute.toString())
        val second = floor(String.format(Locale.US, "%.1f", totalSeconds).toDouble() % 60).toInt()
        Log.e("time select second", second.toString())
        return minute.toString() + ":" + second.toString()
    }


    // A full day spans 720 degrees
    fun timeToAngle720(hour: Int, minute: Int): Float {
        val totalMinutes = hour * 60 + minute
        // Half a degree per minute, so 6:00 gives 180 degrees.
        return ((totalMinutes.toDouble() / 24 / 60) * 720).toFloat()
    }


    fun sweepToEndTime(sweepAngle24h: Float, isFiveMinuteStepEnabled: Boolean): String {
        val totalMinutes = (sweepAngle24h / 720 * 1440).toDouble()

        val t = String.format(Locale.US, "%.1f", totalMinutes)
        Log.e("time select endTime", t)
        val hour = floor(String.format(Locale.US, "%.1f", totalMinutes).toDouble() / 60).toInt()
        Log.e("time select endHour", hour.toString())
        // Optionally round the minute down to a multiple of five
        val minute: Int = if (isFiveMinuteStepEnabled) {
            // 374 minutes gives 6:14, or 6:10 when stepped; the hour is not wrapped, so 720
            // degrees gives 24:0.
            floor(String.format(Locale.US, "%.1f", totalMinutes).toDouble() % 60 / 5).toInt() * 5
        } else {
          floor(String.format(Locale.US, "%.1f", totalMinutes).toDouble() % 60).toInt()
        }

        Log.e("time select endMinute", minute.toString())
        return hour.toString() + ":" + minute.toString()
    }

    fun formatHourMinute(second: Int): String {
        // The hour wraps past a day, so 90000 seconds formats as 01:00.
        val hour = second % (24 * 3600) / 3600
        val minute = second % 3600 / 60
        return String.format(
            "%02d:%02d",
            hour,
            minute
        )
    }

    fun currentTimeInSeconds(): Int {
        val calendar = Calendar.getInstance()
        // Adds the zone offset, plus DST savings when the default zone is in daylight time, so the
        // result counts local rather than UTC seconds.
        val offset =
            if (TimeZone.getDefault().inDaylightTime(Date())) (calendar.timeZone.rawOffset + TimeZone.getDefault().dstSavings) else calendar.timeZone.rawOffset
        return ((calendar.timeInMillis + offset) / 1000).toInt()
    }


}
