package app.speedtest.core

/**
 * One step of a speed test: type 3 is the delay (data in ms), type 5 an upload rate (data in KB/s),
 * type 6 the end (data is the last upload rate in KB/s).
 */
data class SpeedSample(val type: Int, val data: Int)
