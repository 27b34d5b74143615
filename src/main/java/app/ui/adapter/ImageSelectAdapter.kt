/*
 * Lists LinkItem titles beside a checked or blank marker, checking only rows whose uri equals the
 * stored selection. setSelectedUri replaces that selection and refreshes the whole list, so the
 * old and new rows both redraw.
 */
package app.ui.adapter

import app.model.LinkItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.alarm.satisfying.R

class ImageSelectAdapter : BaseQuickAdapter<LinkItem, BaseViewHolder>(R.layout.spinner_image_item) {

    private var selectedUri = ""

    override fun convert(holder: BaseViewHolder, item: LinkItem) {
        holder.setText(R.id.tv_title, item.title)
        // Plain string equality, so every row with the selected uri shows checked.
        if (item.uri == selectedUri) {
            holder.setImageResource(R.id.iv_select, R.mipmap.ic_select_image)
        } else {
            holder.setImageResource(R.id.iv_select, R.mipmap.ic_select_image_blank)
        }
    }

    fun setSelectedUri(uri: String) {
        selectedUri = uri
        notifyDataSetChanged()
    }

}
