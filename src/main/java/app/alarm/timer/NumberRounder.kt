/*
 * Scales numeric strings down by 10000 to whole numbers, and snaps integers up to steps of five
 * capped at 30.
 */
package app.alarm.timer

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object NumberRounder {

    /**
     * Rounds half up, so "125000" gives 12.5 and then "13"; a non-numeric string throws.
     */
    fun formatRounded(value: String): String {
        val bd = BigDecimal(value)
        val result = bd.divide(BigDecimal("10000"))

        val pattern = "0"
        val formatter = DecimalFormat(pattern).apply { roundingMode = RoundingMode.HALF_UP }
        val roundedString = formatter.format(result)
        return roundedString
    }


    fun roundToStep(number: Int): Int {

        // 7 gives 10, negatives give 5, and 26 and above give 30.
        val step = when (number) {
            in Int.MIN_VALUE..5 -> 5
            in 6..10 -> 10
            in 11..15 -> 15
            in 16..20 -> 20
            in 21..25 -> 25
            else -> 30
        }
        return step
    }
}
