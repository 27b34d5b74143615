/*
 * Parses alarm texts and compares them with now or with each other, in the device's default time
 * zone. A text that doesn't parse makes every method that takes text throw.
 */
package app.common.util.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date maths for the alarms: texts are "year-month-day hour:minute" with month 1-12 and no padding.
 */
object DateUtils {

    /**
     * A new formatter is made on every call, because SimpleDateFormat keeps parse state and must
     * not be shared between threads.
     */
    private fun parse(text: String): Date = SimpleDateFormat("yyyy-M-d H:m", Locale.US).parse(text)!!

    fun isPast(text: String): Boolean = parse(text).time < System.currentTimeMillis()

    /**
     * Integer division truncates toward zero: 90 seconds ago gives 1, and 90 seconds ahead gives
     * -1.
     */
    fun minutesSince(text: String): Long = (System.currentTimeMillis() - parse(text).time) / 60000

    /**
     * Whole days from [from] to [to], negative when [to] is earlier; rounding absorbs daylight-time
     * days of 23 or 25 hours.
     */
    fun daysBetween(from: Date, to: Date): Int = Math.round((to.time - from.time) / 86400000.0).toInt()

    /**
     * True when [second] is not earlier than [first].
     */
    fun compareDate(first: String, second: String): Boolean = !parse(second).before(parse(first))
}
