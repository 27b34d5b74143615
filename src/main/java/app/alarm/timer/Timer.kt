/*
 * Keeps SpeedEntry timers as one Gson JSON string in KeyValueStore under "ddnz_timer". Every
 * change reads the whole list, edits it and writes it back, and an empty list is stored as an
 * empty string.
 */
package app.alarm.timer

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.ui.common.view.PrefsStore as KeyValueStore
import app.speedtest.state.SpeedEntry
import java.lang.reflect.Type

object Timer {
    @JvmStatic
    fun getTimers(): ArrayList<SpeedEntry> {
        val json = KeyValueStore.getString("ddnz_timer")

        if (TextUtils.isEmpty(json)) {
            return arrayListOf()
        } else {
            // TypeToken keeps the generic list type; Gson builds an ArrayList for it, which the
            // cast relies on.
            val listType: Type = object : TypeToken<List<SpeedEntry?>?>() {}.type

            val alarms = Gson().fromJson<List<SpeedEntry>>(json, listType)
            return alarms as ArrayList<SpeedEntry>
        }
    }

    /**
     * 新增定时器
     */
    fun addTimer(item: SpeedEntry) {
        // Drops every stored entry with the same id before appending, so adding acts as a replace
        // and moves the entry to the end.
        val list = getTimers()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == item.id) {
                iterator.remove()
            }
        }
        list.add(item)
        saveTimers(list)
    }

    fun clearTimers() {
        KeyValueStore.putString("ddnz_timer","")
    }

    /**
     * 删除定时器
     */
    fun removeTimer(id: Int) {
        val list = getTimers()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == id) {
                iterator.remove()
            }
        }
        saveTimers(list)
    }

    /**
     * 保存定时器
     */
    fun saveTimers(list: List<SpeedEntry>) {
        // Writing an empty string rather than "[]" lets getTimers return an empty list without
        // parsing.
        if (list.isEmpty()) {
            KeyValueStore.putString("ddnz_timer", "")
        } else {
            KeyValueStore.putString("ddnz_timer", Gson().toJson(list))
        }
    }

    /**
     * 获取定时器
     */
    fun getTimerById(id: Int): SpeedEntry? {
        // Reads storage afresh and returns the first entry with the id, or null.
        val timers = getTimers()
        val iterator = timers.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == id) {
                return next
            }
        }
        return null
    }


}
