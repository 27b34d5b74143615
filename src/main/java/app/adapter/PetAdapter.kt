/*
 * Binds each PetData row of item_pet by putting the name in the text view and loading the picture
 * into an ItemImageView with rounded corners.
 */
package app.adapter

import com.galrivex.bbemmm.calendar.PetData
import app.base.adapter.BaseItemAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.widget.image.main.view.ItemImageView
import com.xy.alarm.satisfying.R
import app.ui.common.view.DensityUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PetAdapter : BaseItemAdapter<PetData, BaseViewHolder>(R.layout.item_pet) {

    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.tv_name, item.name)
        val iv = holder.getView<ItemImageView>(R.id.iv)
        // Set again on every bind, because RecyclerView reuses row views for other items; radius
        // 15 with margin 0 on all four corners.
        iv.setTransformation(RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL))
        iv.loadImage(item.pic, DensityUtils.dp(80f))
    }
}
