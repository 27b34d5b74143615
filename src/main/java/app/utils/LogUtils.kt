/*
 * Writes debug messages to Logcat under the single tag AlarmClock.
 */
package app.utils

import android.util.Log

object LogUtils {
    fun logDebug(text: String) {
        Log.d("AlarmClock", text)
    }
}
