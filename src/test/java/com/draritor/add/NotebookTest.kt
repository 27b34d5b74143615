/*
 * Exercises the notes tab of MainActivity and the AddNotebookActivity editor under Robolectric,
 * with NoteStore as the state they share. Tests seed notes through NoteStore.update, open the
 * third tab and read the two-column list through its view holders. Tapping add or a row only
 * records an intent, so editor() builds the editor from it. Saving or deleting in the editor
 * writes NoteStore and finishes the editor. The tab, still open, is then checked for the refreshed
 * list. Deletes go through a confirm dialog whose buttons are clicked directly.
 */
package com.draritor.add

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.feature.common.view.notebook.PictureBean
import app.feature.common.view.notebook.PictureDialogFragment
import app.module.main.ui.notebook.Note
import app.module.main.ui.notebook.NoteStore
import app.ui.ext.saveNotebookId
import com.norvavio.iihfhdh.main.MainActivity
import com.xy.alarm.satisfying.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotebookTest {

    /**
     * Runs posted UI work, such as dialog shows and list refreshes, by moving the main looper on
     * 100 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Opens the notes tab the way the user does: the third tab of MainActivity. */
    private fun openTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_three).performClick()
        idle()
        return main
    }

    private fun recycler(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recycler_notebook)

    /**
     * The !! fails the test when no view holder is laid out at that position.
     */
    private fun row(main: MainActivity, position: Int): View =
        recycler(main).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Titles come back in adapter order. The tests expect the reverse of NoteStore order, so the
     * note stored last comes first.
     */
    private fun titles(main: MainActivity): List<String> = (0 until recycler(main).adapter!!.itemCount).map {
        row(main, it).findViewById<TextView>(R.id.tv_notebook_item_title).text.toString()
    }

    /** Opens the editor the app just started from [main]. */
    private fun editor(main: MainActivity): AddNotebookActivity {
        // nextStartedActivity consumes the intent, so each call takes the next launch from main.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AddNotebookActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AddNotebookActivity::class.java, intent).setup().get()
    }

    private fun AddNotebookActivity.type(id: Int, text: String) = findViewById<NotebookEditText>(id).setText(text)

    private fun AddNotebookActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The picture dialog is found by its tag after idling lets its fragment transaction commit.
     * Clicking an item picks that picture.
     */
    private fun pickPicture(add: AddNotebookActivity, position: Int) {
        add.findViewById<View>(R.id.iv_notebook_picture_add).performClick()
        idle()
        val dialog = add.supportFragmentManager.findFragmentByTag("notebookPictureDialog") as PictureDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_notebook_picture)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun confirmLatestDialog() {
        // The idle afterwards lets the delete that follows the confirm refresh the list.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm_sure).performClick()
        idle()
    }

    @Test
    fun notesTabShowsEmptyViewWithoutNotes() {
        val main = openTab()
        val empty = main.findViewById<TextView>(R.id.tv_notebook_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(main.getString(R.string.notes_empty), empty.text.toString())
    }

    @Test
    fun notesTabShowsStoredNotesNewestFirstInTwoColumns() {
        NoteStore.update(Note(id = 1, title = "a", content = "x"))
        NoteStore.update(Note(id = 2, title = "b", content = "y", picture = PictureBean(R.drawable.lib_photo02)))
        val main = openTab()
        // The list lays notes out in two staggered columns.
        assertEquals(2, (recycler(main).layoutManager as StaggeredGridLayoutManager).spanCount)
        assertEquals(listOf("b", "a"), titles(main))
        // The picture view shows only for a note with a picture; row 0 is note b, the one stored
        // last.
        assertEquals(View.VISIBLE, row(main, 0).findViewById<View>(R.id.iv_notebook_item_picture).visibility)
        assertEquals(View.GONE, row(main, 1).findViewById<View>(R.id.iv_notebook_item_picture).visibility)
        assertEquals("x", row(main, 1).findViewById<TextView>(R.id.tv_notebook_item_content).text.toString())
    }

    @Test
    fun addNoteWithPictureStoresItAndShowsItOnTop() {
        NoteStore.update(Note(id = 4, title = "old", content = "old"))
        // The saved id is 4 and a note exists, so the new note gets 5. In the next test a saved 9
        // with an empty store still gives 1.
        saveNotebookId(4)
        val main = openTab()
        main.findViewById<View>(R.id.iv_notebook_add).performClick()
        val add = editor(main)
        val save = add.findViewById<TextView>(R.id.tv_add_notebook_save)
        // A new note has no delete icon.
        assertFalse(add.shown(R.id.iv_add_notebook_delete))
        assertFalse(save.isEnabled)
        add.type(R.id.et_add_notebook_title, "title")
        // Save stays disabled until both the title and the content have text.
        assertFalse(save.isEnabled)
        add.type(R.id.et_add_notebook_content, "content")
        assertTrue(save.isEnabled)

        assertTrue(add.shown(R.id.iv_notebook_picture_add))
        assertFalse(add.shown(R.id.iv_notebook_picture_show))
        // Position 6 stores lib_photo07, so in this list position n maps to photo n + 1.
        pickPicture(add, 6)
        assertTrue(add.shown(R.id.iv_notebook_picture_show) && add.shown(R.id.iv_notebook_picture_delete))
        assertFalse(add.shown(R.id.iv_notebook_picture_add))

        save.performClick()
        idle()
        // A successful save finishes the editor.
        assertTrue(add.isFinishing)
        // NoteStore keeps insertion order, so last() is the note just saved.
        val stored = NoteStore.all().last()
        assertEquals(5, stored.id)
        assertEquals("title" to "content", stored.title to stored.content)
        assertEquals(PictureBean(R.drawable.lib_photo07), stored.picture)
        // The tab, which was never reopened, already shows the new note on top.
        assertEquals(listOf("title", "old"), titles(main))
    }

    @Test
    fun firstNoteGetsIdOneAndSaveToastsWhenTitleOrContentIsEmpty() {
        saveNotebookId(9)
        val main = openTab()
        main.findViewById<View>(R.id.iv_notebook_add).performClick()
        val add = editor(main)
        // performClick reaches the save handler, which shows a toast for the empty title and
        // stores nothing.
        add.findViewById<View>(R.id.tv_add_notebook_save).performClick()
        assertEquals("请编辑云签标题", ShadowToast.getTextOfLatestToast())

        // start(main, Note(), null) opens the editor for a blank note; editor() then takes that
        // launch.
        AddNotebookActivity.start(main, Note(), null)
        val second = editor(main)
        second.type(R.id.et_add_notebook_title, "t")
        second.findViewById<View>(R.id.tv_add_notebook_save).performClick()
        // With a title but no content, the content toast appears instead, and the store stays
        // empty.
        assertEquals("请编辑云签内容", ShadowToast.getTextOfLatestToast())
        assertTrue(NoteStore.all().isEmpty())

        AddNotebookActivity.start(main, Note(), null)
        editor(main).apply {
            type(R.id.et_add_notebook_title, "t")
            type(R.id.et_add_notebook_content, "c")
            findViewById<View>(R.id.tv_add_notebook_save).performClick()
        }
        assertEquals(listOf(1), NoteStore.all().map { it.id })
    }

    @Test
    fun editNoteKeepsItsIdAndReplacesIt() {
        NoteStore.update(Note(id = 3, title = "first", content = "one"))
        NoteStore.update(Note(id = 7, title = "second", content = "two", picture = PictureBean(R.drawable.lib_photo01)))
        val main = openTab()
        // The list reverses the store order, so row 1 is the note with id 3.
        row(main, 1).performClick()
        val edit = editor(main)
        assertEquals("first", edit.findViewById<TextView>(R.id.et_add_notebook_title).text.toString())
        assertEquals("one", edit.findViewById<TextView>(R.id.et_add_notebook_content).text.toString())
        // A note stored without a picture opens with the default one.
        assertTrue(edit.shown(R.id.iv_notebook_picture_show))
        assertTrue(edit.shown(R.id.iv_add_notebook_delete))
        // Removing the picture swaps the preview for the add button, and the note is later saved
        // with a null picture.
        edit.findViewById<View>(R.id.iv_notebook_picture_delete).performClick()
        assertFalse(edit.shown(R.id.iv_notebook_picture_show))
        assertTrue(edit.shown(R.id.iv_notebook_picture_add))

        edit.type(R.id.et_add_notebook_title, "changed")
        edit.findViewById<View>(R.id.tv_add_notebook_save).performClick()
        idle()
        // Editing keeps id 3 and its place in the store rather than adding a note.
        assertEquals(listOf(3 to "changed", 7 to "second"), NoteStore.all().map { it.id to it.title })
        assertEquals(null, NoteStore.all()[0].picture)
        assertEquals(listOf("second", "changed"), titles(main))
    }

    @Test
    fun deleteFromListAfterConfirmRemovesNote() {
        NoteStore.update(Note(id = 1, title = "keep", content = "k"))
        NoteStore.update(Note(id = 2, title = "drop", content = "d"))
        val main = openTab()
        // Row 0 is the note stored last, id 2.
        row(main, 0).findViewById<View>(R.id.cl_delete).performClick()
        idle()
        // Cancel leaves both notes in the store.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm_cancel).performClick()
        assertEquals(2, NoteStore.all().size)

        row(main, 0).findViewById<View>(R.id.cl_delete).performClick()
        idle()
        confirmLatestDialog()
        assertEquals(listOf(1), NoteStore.all().map { it.id })
        assertEquals(listOf("keep"), titles(main))

        row(main, 0).findViewById<View>(R.id.cl_delete).performClick()
        idle()
        confirmLatestDialog()
        assertTrue(NoteStore.all().isEmpty())
        // Once the last note is gone, the empty view is shown again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_notebook_empty).visibility)
    }

    @Test
    fun editorDeleteAfterConfirmRemovesNoteAndCloses() {
        NoteStore.update(Note(id = 1, title = "keep", content = "k"))
        NoteStore.update(Note(id = 2, title = "drop", content = "d"))
        val main = openTab()
        row(main, 0).performClick()
        val edit = editor(main)
        edit.findViewById<View>(R.id.iv_add_notebook_delete).performClick()
        idle()
        confirmLatestDialog()
        // Confirming in the editor deletes the note and closes the editor, and the tab drops that
        // note's row.
        assertTrue(edit.isFinishing)
        assertEquals(listOf(1), NoteStore.all().map { it.id })
        assertEquals(listOf("keep"), titles(main))
    }
}
