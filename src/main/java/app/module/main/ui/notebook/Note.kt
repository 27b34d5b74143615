package app.module.main.ui.notebook

import app.feature.common.view.notebook.PictureBean

/**
 * One note; an id of 0 marks a note that was never saved.
 */
data class Note(
    var id: Int = 0,
    var title: String? = null,
    var content: String? = null,
    var picture: PictureBean? = null,
    var imageIds: IntArray? = null,
    var ids: IntArray = NoteStore.emptyIds()
)
