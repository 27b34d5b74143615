/*
 * Binds SongList.Data entries into item_song rows, showing the title and one line joining the
 * singer, the duration in seconds and the listen count as NumberRounder.formatRounded output
 * followed by 万. Only a tap on the row's tv_ranking view reaches the OnSongClickListener stored by
 * setOnItemClickListener, which takes that listener type rather than a position-based one.
 */
package app.ui.adapter

import android.view.View
import android.widget.TextView
import com.lorvirio.clock.R
import com.lorvirio.clock.bean.SongList
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.alarm.timer.NumberRounder
import app.base.adapter.BaseItemAdapter

class SongAdapter : BaseItemAdapter<SongList.Data, BaseViewHolder>(R.layout.item_song) {

    private var onItemClickListener: OnSongClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnSongClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    override fun convert(holder: BaseViewHolder, item: SongList.Data) {
        holder.setText(R.id.tv_label, item.title)
        holder.setText(
            R.id.tv_song_desc,
            "${item.singer} | ${item.duration}s | ${NumberRounder.formatRounded(item.listencount)}万"
        )

        // The listener field is read at tap time, so a listener set or cleared after binding takes
        // effect on rows already shown.
        holder.getView<TextView>(R.id.tv_ranking).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onItemClickListener != null) {
                    onItemClickListener?.onSongClick(item)
                }
            }

        })
    }

    interface OnSongClickListener {
        fun onSongClick(data: SongList.Data)
    }
}
