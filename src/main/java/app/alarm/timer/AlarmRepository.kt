/*
 * Keeps every alarm as one Gson JSON list under a single KeyValueStore key. Each operation reads
 * the whole list afresh through getAlarms, edits it by matching ids, and writes it all back
 * through saveAlarms. Objects handed out are therefore never linked to the store. List order is
 * insertion order, and addAlarm moves a re-added id to the end.
 */
package app.alarm.timer

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.ui.common.view.PrefsStore as KeyValueStore
import java.lang.reflect.Type

object AlarmRepository {
    @JvmStatic
    fun getAlarms(): ArrayList<app.model.Alarm> {
        // All alarms are one JSON list under this key; an empty string means none, which
        // saveAlarms writes for an empty list.
        val json = KeyValueStore.getString("ddnz_alarm")

        if (TextUtils.isEmpty(json)) {
            return arrayListOf()
        } else {
            // The anonymous TypeToken subclass keeps the element type at run time, so Gson builds
            // Alarm objects rather than maps.
            val listType: Type = object : TypeToken<List<app.model.Alarm?>?>() {}.type

            val alarms = Gson().fromJson<List<app.model.Alarm>>(json, listType)
            // Gson builds an ArrayList for a List type. Each call returns freshly parsed objects.
            return alarms as ArrayList<app.model.Alarm>
        }
    }


    /**
     * 新增闹钟
     */
    fun addAlarm(item: app.model.Alarm) {
        // Alarms with the same id are dropped before appending, so ids stay unique and a re-added
        // alarm moves to the end.
        val list = getAlarms()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == item.id) {
                // Removing through the iterator avoids a ConcurrentModificationException, and the
                // loop goes on, so every entry with that id is dropped.
                iterator.remove()
            }
        }
        list.add(item)
        saveAlarms(list)
    }

    /**
     * 清除掉已关闭的闹钟
     */
    fun removeDisabledAlarms() {
        // Only the stored list changes here; no schedule is cancelled, and the enabled alarms keep
        // their order.
        val list = getAlarms()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (!next.isEnabled) {
                iterator.remove()
            }
        }
        saveAlarms(list)
    }

    /**
     * 删除闹钟
     */
    fun removeAlarm(item: app.model.Alarm) {
        val list = getAlarms()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Only the id is compared, so the passed alarm's other fields needn't match; an
            // unknown id rewrites the list unchanged.
            if (next.id == item.id) {
                iterator.remove()
            }
        }
        saveAlarms(list)
    }

    /**
     * 保存闹钟
     */
    fun saveAlarms(list: List<app.model.Alarm>) {
        if (list.isEmpty()) {
            // Both branches replace the whole stored list, so the list passed in must be complete.
            KeyValueStore.putString("ddnz_alarm", "")
        } else {
            KeyValueStore.putString("ddnz_alarm", Gson().toJson(list))
        }
    }

    /**
     * 更新闹钟
     */
    fun updateAlarm(item: app.model.Alarm) {
        // Fields are copied in place, so the alarm keeps its position; an unknown id changes
        // nothing but still rewrites the list.
        val list = getAlarms()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == item.id) {
               // id and any field not listed here keep their stored values.
               next.timeInMinutes = item.timeInMinutes
               next.days = item.days
               next.isEnabled = item.isEnabled
               next.soundTitle = item.soundTitle
               next.soundUri = item.soundUri
               next.label = item.label
               next.volume = item.volume
               next.delayTimeInMinutes = item.delayTimeInMinutes
            }
        }
        saveAlarms(list)
    }

    /**
     * 获取闹钟
     */
    fun getAlarmById(id: Int): app.model.Alarm? {
        // The result is a detached copy; edits persist only through updateAlarm or addAlarm.
        val alarms = getAlarms()
        val iterator = alarms.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // The first match is returned; addAlarm keeps ids unique, so there is at most one.
            if (next.id == id) {
                return next
            }
        }
        return null
    }
}
