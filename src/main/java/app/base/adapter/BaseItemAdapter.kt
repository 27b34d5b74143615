/*
 * Wraps BaseQuickAdapter so that subclasses only bind rows. onCreateDefViewHolder inflates
 * whatever itemLayout holds at that moment, so setItemLayout affects only holders created later,
 * and existing rows keep their layout.
 */
package app.base.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The app's list adapter: rows of one layout, which setItemLayout may replace before the rows are
 * made, and setData to replace the rows.
 */
abstract class BaseItemAdapter<T, VH : BaseViewHolder>(private var itemLayout: Int) :
    BaseQuickAdapter<T, VH>(itemLayout) {

    fun setItemLayout(layoutResId: Int) {
        itemLayout = layoutResId
    }

    fun setData(list: List<T>?) {
        setList(list)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH =
        createBaseViewHolder(parent, itemLayout)
}
