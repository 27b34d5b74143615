/*
 * Reads the whole note list from PrefsStore as JSON and writes the whole list back on every
 * change, matching notes by id. A note's position is fixed when it is first appended, and update
 * keeps it there. Each all() call returns fresh objects, so changes reach storage only through
 * update or delete.
 */
package app.module.main.ui.notebook

import android.text.TextUtils
import app.ui.common.view.PrefsStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The notes, stored as one JSON list in PrefsStore in the order they were first saved.
 */
object NoteStore {

    private const val KEY = "notebook_list"

    fun all(): List<Note> {
        val json = PrefsStore.getString(KEY)
        if (TextUtils.isEmpty(json)) {
            return arrayListOf()
        }
        return Gson().fromJson(json, object : TypeToken<ArrayList<Note>>() {}.type)
    }

    /**
     * Replaces the note with the same id in place, or appends it when there is none.
     */
    fun update(note: Note) {
        val list = ArrayList(all())
        val index = list.indexOfFirst { it.id == note.id }
        if (index >= 0) {
            list[index] = note
        } else {
            list.add(note)
        }
        save(list)
    }

    fun delete(note: Note) {
        save(all().filter { it.id != note.id })
    }

    fun emptyIds(): IntArray = IntArray(0)

    private fun save(list: List<Note>) {
        PrefsStore.putString(KEY, Gson().toJson(list))
    }
}
