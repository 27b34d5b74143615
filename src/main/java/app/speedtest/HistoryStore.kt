/*
 * Reads saved results from a key-value store as a Gson JSON list, and clears them by storing an
 * empty string that loadHistory treats as no history.
 */
package app.speedtest

import app.data.model.ResultItem
import app.ui.common.view.PrefsStore as KeyValueStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object HistoryStore {
    fun loadHistory(): List<ResultItem> {
        val json = KeyValueStore.getString("net_speed_history_list")
        if (json.isNullOrEmpty()) return ArrayList()
        val list: List<ResultItem>? = Gson().fromJson(json, object : TypeToken<List<ResultItem?>?>() {}.type)
        // A null parse result or an empty list both fall back to a fresh empty list.
        return list?.takeIf { it.isNotEmpty() } ?: arrayListOf()
    }

    fun clearHistory() {
        KeyValueStore.putString("net_speed_history_list", "")
    }
}
