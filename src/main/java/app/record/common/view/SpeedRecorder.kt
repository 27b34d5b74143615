/*
 * One shared recorder holds the last upload speed passed to saveSpeed. saveHistory puts a
 * ResultItem at the front of the stored history, with that speed, the given download speed and
 * ping, and the current local time. It then resets the speed to 0.
 */
package app.record.common.view

import app.data.model.ResultItem
import app.speedtest.HistoryStore
import app.speedtest.core.SpeedFormatter
import app.ui.common.view.PrefsStore
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the running test's upload speed and, when the test ends, adds it to the speed history
 * (`net_speed_history_list`, newest first).
 */
class SpeedRecorder private constructor() {

    private var lastSpeed = 0f

    /** The upload speed in MB/s last shown. */
    fun saveSpeed(speed: Float) {
        lastSpeed = speed
    }

    fun saveHistory(downloadSpeed: String, ping: String) {
        val list = ArrayList(HistoryStore.loadHistory())
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        // For example, 3.5 is stored as "3.50MB/s".
        list.add(0, ResultItem(downloadSpeed, SpeedFormatter.formatDouble(lastSpeed.toDouble()) + "MB/s", ping, date))
        PrefsStore.putString("net_speed_history_list", Gson().toJson(list))
        lastSpeed = 0f
    }

    companion object {
        private val instance = SpeedRecorder()

        @JvmStatic
        fun getInstance(): SpeedRecorder = instance
    }
}
