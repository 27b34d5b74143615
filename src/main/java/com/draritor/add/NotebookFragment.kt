/*
 * Shows the stored notes in a two-column staggered grid, newest first, and lets the user add, open
 * or delete them. loadData sets up the views, the adapter and the click listeners, and loadNotes
 * reads NoteStore and pushes a copy of the list into the adapter. The fragment passes itself as
 * the StringCallback to AddNotebookActivity, and an "add" result makes it reload. Deletion goes
 * through a single PictureDialog that is reused; confirming it removes the note from NoteStore and
 * reloads.
 */
package com.draritor.add

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ClickThrottler
import app.ui.ext.loadInter
import app.base.BaseFragment
import app.callback.StringCallback
import app.module.main.ui.notebook.Note
import app.module.main.ui.notebook.NoteStore
import app.module.main.ui.notebook.NotebookAdapter
import app.ui.dialog.PictureDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.alarm.satisfying.R

class NotebookFragment : BaseFragment(), StringCallback {

    private var notebookAdapter: NotebookAdapter? = null
    private var deleteDialog: PictureDialog? = null
    /**
     * Each new note made from the add button gets this array, and nothing in this class changes
     * it.
     */
    var ids: IntArray = NoteStore.emptyIds()
    var notes: List<Note> = ArrayList()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {
    }

    /**
     * Only the "add" status triggers a reload; any other string is ignored.
     */
    override fun onResult(status: String) {
        if (status == "add"){
            loadNotes()
        }
    }

    override fun bindViews() {
        loadNotes()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_notebook
    }

    fun loadNotes() {
        // Reversing NoteStore's order puts the last stored note first; for example, stored [A, B,
        // C] shows as C, B, A.
        notes = NoteStore.all().reversed()
        if (notes.isNotEmpty()) {
            // The adapter gets its own copy of the list. If the adapter hasn't been created yet,
            // the safe calls do nothing, but `notes` is still updated.
            notebookAdapter?.setNewData(notes.toMutableList())
        } else {
            // The empty list is still set so that old items are cleared before the empty layout is
            // shown.
            notebookAdapter?.setNewData(notes.toMutableList())
            notebookAdapter?.setEmptyView(R.layout.layout_notebook_empty)
        }
    }

    override fun loadData() {

        StatusBarUtils.applyTopMargin(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_notebook_top))
        StatusBarUtils.setStatusBar(requireActivity(), false)

        val iv_notebook_add = requireView().findViewById<ImageView>(R.id.iv_notebook_add)
        ClickThrottler.throttleClicks(
            iv_notebook_add, object : ClickThrottler.ClickAction {
                override fun perform() {
                    requireActivity().loadInter {
                        // Only the ids are passed; the other note fields keep their defaults
                        AddNotebookActivity.start(requireActivity(), Note(ids = ids),this@NotebookFragment)
                    }
                }
            }
        )

        val staggeredGridLayoutManager: StaggeredGridLayoutManager =
            object : StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                // Vertical scrolling is switched off for this grid.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).layoutManager = staggeredGridLayoutManager
        notebookAdapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter = notebookAdapter

        // BaseQuickAdapter only reports child clicks for registered view ids, so without this line
        // the delete listener never fires.
        notebookAdapter?.addChildClickViewIds(R.id.cl_delete)

        notebookAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    AddNotebookActivity.start(requireActivity(), notes[position],this@NotebookFragment)
            }
        })


        notebookAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = adapter.data[position] as Note
                if (view.id == R.id.cl_delete){
                    requireActivity().loadInter {
                        if (deleteDialog == null) {
                            deleteDialog = PictureDialog(requireActivity())
                        }
                        // The listener is set again on every tap because the dialog is reused; the
                        // new listener captures the note tapped this time.
                        deleteDialog!!.listener = object : PictureDialog.OnConfirmListener { override fun onConfirm() {
                            //删除
                            NoteStore.delete(data)
                            loadNotes()
                        } }
                        deleteDialog!!.show()
                    }
                }
            }

        })
    }
}
