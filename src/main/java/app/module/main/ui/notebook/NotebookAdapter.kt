/*
 * Binds each note to a row showing its title, its content and, when it has one, its built-in
 * picture.
 */
package app.module.main.ui.notebook

import app.base.adapter.BaseItemAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.alarm.satisfying.R

class NotebookAdapter : BaseItemAdapter<Note, BaseViewHolder>(R.layout.item_notebook) {

    override fun convert(holder: BaseViewHolder, item: Note) {
        holder.setText(R.id.tv_notebook_item_title, item.title)
        holder.setText(R.id.tv_notebook_item_content, item.content)
        val picture = item.picture
        // Set both ways, since recycled holders keep their earlier picture.
        holder.setGone(R.id.iv_notebook_item_picture, picture == null)
        if (picture != null) {
            // resId is a drawable id, as PictureDialogFragment supplies it.
            holder.setImageResource(R.id.iv_notebook_item_picture, picture.resId)
        }
    }
}
