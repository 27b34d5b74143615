/*
 * Binds each result's download speed, upload speed, ping and date into the item_result row layout
 * for a list.
 */
package app.speedtest

import android.app.Activity
import app.base.adapter.BaseItemAdapter
import app.data.model.ResultItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvavio.iihfhdh.R

class ResultAdapter(activity: Activity) :
    BaseItemAdapter<ResultItem, BaseViewHolder>(R.layout.item_result) {

    /**
     * Each field is written as text unchanged, so its stored formatting shows as is.
     */
    override fun convert(holder: BaseViewHolder, item: ResultItem) {
        holder.setText(R.id.tvDownloadSpeed, item.downloadSpeed)
        holder.setText(R.id.tvUploadSpeed, item.uploadSpeed)
        holder.setText(R.id.tvPing, item.ping)
        holder.setText(R.id.tvDate, item.date)
    }
}
