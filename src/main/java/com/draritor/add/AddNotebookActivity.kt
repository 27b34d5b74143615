/*
 * Lets the user create or edit one note. The caller passes the note and a result callback through
 * start, which keeps them in companion fields that the new screen reads. initView tells a new note
 * from an existing one by whether the note's id is 0, fills the fields and picks a note index.
 * initData wires the back, delete, picture and save buttons. Adding, picking and removing a
 * picture all set the picture field and then call updatePictures to switch the preview views.
 * Saving and deleting both go through NoteStore, report "add" to the callback and finish the
 * screen.
 */
package com.draritor.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ClickThrottler
import app.ui.common.view.ToastUtil
import app.ui.ext.loadInter
import app.ui.ext.loadNotebookId
import app.ui.ext.saveNotebookId
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R
import app.module.main.ui.notebook.NoteStore
import app.callback.StringCallback
import app.module.main.ui.notebook.Note
import app.feature.common.view.notebook.PictureBean
import app.ui.dialog.PictureDialog
import app.feature.common.view.notebook.PictureDialogFragment

class AddNotebookActivity : BaseActivity() {

    companion object {

        /**
         * Kept in the companion so the screen can reach them after start returns. start must set
         * them before the screen is created, since initView, the delete dialog and saveNotebook
         * all read them from here. saveNotebook sets fields on this same object, so the caller's
         * reference sees the saved values.
         */
        private var notebookBean: Note? = null
        private var callback: StringCallback? = null

        /**
         * Stores the note and callback in the companion, then launches this screen. A later call
         * replaces both, even while an earlier screen is still open.
         */
        fun start(activity: Activity, notebookBean: Note, callback: StringCallback?) {
            this.notebookBean = notebookBean
            this.callback = callback
            activity.startActivity(Intent(activity, AddNotebookActivity::class.java))
        }
    }

    /**
     * Only the edit branch of initView fills these, and only to put the note's text into the two
     * fields.
     */
    private var noteTitle: String? = ""
    private var noteContent: String? = ""
    /**
     * Id that saveNotebook writes into the note and stores with saveNotebookId. It is chosen once,
     * in initView.
     */
    private var notebookIndex: Int = 0
    /**
     * Taken from the note in initView and written back unchanged on save; nothing on this screen
     * changes it.
     */
    private var imageIds: IntArray? = null              //笔记图片id数组
    /**
     * Current picture. Null means none, which makes updatePictures show the add button instead of
     * the preview.
     */
    private var picture: PictureBean? = null
    /**
     * Both dialogs are created on first use and reused on later taps.
     */
    private var deleteDialog: PictureDialog? = null
    private var pictureDialogFragment: PictureDialogFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_notebook
    }

    override fun initData(savedInstanceState: Bundle?) {
        val topLayout = findViewById<RelativeLayout>(R.id.rl_add_notebook_top)
        StatusBarUtils.applyTopMargin(
            this,
            topLayout
        )
        StatusBarUtils.setStatusBar(this, false)

        val ivBack = findViewById<ImageView>(R.id.iv_add_notebook_back)
        ClickThrottler.throttleClicks(
            ivBack,
            object : ClickThrottler.ClickAction {
                override fun perform() {
                    finish()
                }
            }
        )

        val ivDelete = findViewById<ImageView>(R.id.iv_add_notebook_delete)
        ClickThrottler.throttleClicks(
            ivDelete,
            object : ClickThrottler.ClickAction {
                override fun perform() {
                    //笔记删除
                    loadInter {
                        if (deleteDialog == null) {
                            deleteDialog = PictureDialog(this@AddNotebookActivity)
                        }
                        // The confirm listener is set again on every tap, replacing the previous
                        // one on the reused dialog.
                        deleteDialog!!.listener = (object : PictureDialog.OnConfirmListener {
                            override fun onConfirm() {
                                // Confirming deletes the note passed to start, tells the list to
                                // reload, then closes the screen.
                                NoteStore.delete(notebookBean!!)
                                callback?.onResult("add")
                                finish()
                            }
                        })
                        deleteDialog!!.show()
                    }
                }
            }
        )

        val ivNotebookPhotoAdd = findViewById<ImageView>(R.id.iv_notebook_picture_add)
        ClickThrottler.throttleClicks(
            ivNotebookPhotoAdd,
            object : ClickThrottler.ClickAction {
                override fun perform() {
                    //判断是否登录
                    loadInter {
                        showPictureDialog()
                    }
                }
            }
        )

        // Each edit to the title or content rechecks both fields, so the save button is enabled
        // only while both are non-empty.
        val etNotebookTitle = findViewById<NotebookEditText>(R.id.et_add_notebook_title)
        val etNotebookContent = findViewById<NotebookEditText>(R.id.et_add_notebook_content)
        etNotebookTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val save = findViewById<TextView>(R.id.tv_add_notebook_save)
                save.isEnabled = checkInput()
            }
        })
        etNotebookContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val save = findViewById<TextView>(R.id.tv_add_notebook_save)
                save.isEnabled = checkInput()
            }
        })

        val tvNotebookSave = findViewById<TextView>(R.id.tv_add_notebook_save)
        ClickThrottler.throttleClicks(
            tvNotebookSave,
            object : ClickThrottler.ClickAction {
                // The fields are checked again here. If the title or content is empty, a toast is
                // shown and the method returns without saving; saveNotebook is reached only when
                // both checks pass.
                override fun perform() {
                    val etNotebookTitle = findViewById<NotebookEditText>(R.id.et_add_notebook_title)
                    if (TextUtils.isEmpty(etNotebookTitle.text.toString())) {
                        ToastUtil.show("请编辑云签标题")
                        return
                    }
                    val etNotebookContent = findViewById<NotebookEditText>(R.id.et_add_notebook_content)
                    if (TextUtils.isEmpty(etNotebookContent.text.toString())) {
                        ToastUtil.show("请编辑云签内容")
                        return
                    }

                    //判断是否确定
                    loadInter { saveNotebook() }
                }
            }
        )

        val ivNotebookPhotoDelete = findViewById<ImageView>(R.id.iv_notebook_picture_delete)
        ClickThrottler.throttleClicks(
            ivNotebookPhotoDelete,
            object : ClickThrottler.ClickAction {
                // Removing the picture only changes this screen. The stored note keeps its old
                // picture unless saveNotebook runs afterwards.
                override fun perform() {
                    //删除图片
                    picture = null
                    updatePictures()
                }
            }
        )
    }

    override fun initView() {
        // An id of 0 marks a new note, so the delete button is hidden and the text fields are left
        // as laid out. Any other id, or no note at all, takes the edit branch.
        if (notebookBean != null && notebookBean!!.id == 0) {//添加笔记
            findViewById<ImageView>(R.id.iv_add_notebook_delete).visibility = View.GONE
            // A new note's index is 1 when the store is empty. Otherwise it is one past the
            // saved note id; for example, 3 gives 4.
            notebookIndex = if (NoteStore.all().size == 0) {
                1
            } else {
                loadNotebookId() + 1
            }
            imageIds = notebookBean?.imageIds
        } else {//编辑笔记
            // Editing keeps the note's own id, so saving writes back the same id. With no note
            // passed, the index falls back to 0.
            notebookIndex = if (notebookBean != null) {
                notebookBean!!.id
            } else {
                0
            }
            imageIds = notebookBean?.imageIds
            noteTitle = notebookBean?.title
            noteContent = notebookBean?.content
            findViewById<ImageView>(R.id.iv_add_notebook_delete).visibility = View.VISIBLE
            // An edited note without a picture gets the lib_photo07 resource as a default, so the
            // preview is shown rather than the add button.
            picture = if (notebookBean?.picture != null) {
                notebookBean?.picture
            } else {
                PictureBean(R.drawable.lib_photo07)
            }
            findViewById<NotebookEditText>(R.id.et_add_notebook_title).setText(noteTitle)
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).setText(noteContent)
            findViewById<NotebookEditText>(R.id.et_add_notebook_title).clearFocus()
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).clearFocus()
        }
        // Runs in both branches so the picture views match the picture field. A new note shows the
        // add button, since picture is still null here.
        updatePictures()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * 显示选择图片对话框
     */
    private fun showPictureDialog() {
        // The fragment is built once, and its selection listener is replaced on each call. On a
        // pick, the dialog is dismissed, the choice is stored in picture and the views are
        // refreshed.
        if (pictureDialogFragment == null) {
            pictureDialogFragment = PictureDialogFragment.newInstance(this)
        }
        pictureDialogFragment!!.setOnPictureSelectedListener(object :
            PictureDialogFragment.OnPictureSelectedListener {
            override fun onPictureSelected(picture: PictureBean) {
                pictureDialogFragment!!.dismiss()
                this@AddNotebookActivity.picture = picture
                updatePictures()
            }
        })
        // Showing is skipped while the activity is finishing.
        if (!isFinishing) {
            pictureDialogFragment!!.show(supportFragmentManager, "notebookPictureDialog")
        }
    }

    /**
     * 保存云签
     */
    private fun saveNotebook() {
        // The index is stored before the note is updated, so the next new note gets this index
        // plus one. For example, saving index 4 makes the next new note use 5, unless the store is
        // then empty, in which case it uses 1.
        saveNotebookId(notebookIndex)
        notebookBean?.id = notebookIndex
        notebookBean?.imageIds = imageIds
        notebookBean?.title =
            findViewById<NotebookEditText>(R.id.et_add_notebook_title).text.toString()
        notebookBean?.content =
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).text.toString()
        notebookBean?.picture = picture
        // If no note was passed, the assignments above do nothing and nothing is stored, but the
        // callback still fires and the screen still closes.
        notebookBean?.let { NoteStore.update(it) }
        callback?.onResult("add")
        finish()
    }

    /**
     * 更新图片界面
     */
    private fun updatePictures() {
        // Either the add button or the preview with its delete button is visible, never both.
        // Clearing the drawable in the hidden state drops the previous image.
        if (picture == null) {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_add).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_show).setImageDrawable(null)
        } else {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_add).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_show)
                .setImageResource(picture!!.resId)
        }
    }

    /**
     * 判断是否可保存
     */
    private fun checkInput(): Boolean {
        // Reads the current text of both fields; each must have at least one character for save to
        // be enabled.
        return findViewById<NotebookEditText>(R.id.et_add_notebook_title).text!!.isNotEmpty() && findViewById<NotebookEditText>(R.id.et_add_notebook_content).text!!.isNotEmpty()
    }
}
