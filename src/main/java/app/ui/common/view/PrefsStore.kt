/*
 * Stores settings in the private "app_prefs" file, which is looked up from the application context
 * on every access. Every write goes through put, which picks the typed setter from the value's
 * runtime type. A null value removes the key, and any other object is stored as its toString text.
 * apply writes to disk in the background, while later reads in the same process see the change at
 * once.
 */
package app.ui.common.view

import android.content.Context
import android.content.SharedPreferences
import com.gfghh.cnncn.pwppp.ApplicationHost

/**
 * The app's settings, kept in one SharedPreferences file.
 */
object PrefsStore {

    private val prefs: SharedPreferences
        get() = ApplicationHost.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun putString(key: String, value: String?) = put(key, value)

    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = put(key, value)

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = put(key, value)
}
