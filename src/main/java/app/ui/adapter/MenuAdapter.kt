/*
 * Fills each menu row from a ResourceEntry, showing its name as the title and its resource as the
 * icon.
 */
package app.ui.adapter

import app.base.adapter.BaseItemAdapter
import app.model.ResourceEntry
import com.xy.alarm.satisfying.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MenuAdapter : BaseItemAdapter<ResourceEntry, BaseViewHolder>(R.layout.viewholder_menu) {
    override fun convert(holder: BaseViewHolder, item: ResourceEntry) {
        holder.setText(R.id.viewholder_menu_title, item.name)
        // resource is used as a drawable resource id, so it must point to an image.
        holder.setImageResource(R.id.viewholder_menu_icon, item.resource)
    }
}
