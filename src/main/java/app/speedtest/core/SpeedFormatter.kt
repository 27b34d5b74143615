/*
 * Converts kilobyte rates to megabytes by dividing by 1024, so 2048 gives 2.0, and formats numbers
 * for display.
 */
package app.speedtest.core

import java.util.Locale

object SpeedFormatter {
    class Size(val value: Double)

    /**
     * A size in KB (per second) as its value in MB (per second).
     */
    fun formatKbSize(kb: Long): Size = Size(kb / 1024.0)

    /**
     * Two decimals with a dot, so the text parses back to a number.
     */
    fun formatDouble(value: Double): String = String.format(Locale.US, "%.2f", value)
}
