/*
 * Binds each SpeedEntry to a row with its label as the title, an icon chosen from the label text,
 * and a remove button whose visibility follows showRemove. A remove tap reports the row's current
 * position to listener. The adapter does not remove the row itself, so the listener must change
 * the data.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import app.base.adapter.BaseItemAdapter
import app.speedtest.state.SpeedEntry
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.alarm.satisfying.R

class TimeAdapter : BaseItemAdapter<SpeedEntry, BaseViewHolder>(R.layout.viewholder_speed) {

    /**
     * Optional; with none set, remove taps do nothing.
     */
    var listener: OnRemoveListener? = null
    var showRemove: Boolean = false
        set(showRemove) {
            field = showRemove
            // Rebinds all rows so every remove button picks up the new visibility.
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: SpeedEntry) {
        holder.setText(R.id.viewholder_speed_title, item.label)
        // Order matters: a label containing both strings gets the run icon.
        if (item.label.contains("跑步")) {
            // The two known kinds hide the letter badge and show their own icon instead.
            holder.setGone(R.id.viewholder_speed_label, true)
            holder.setImageResource(R.id.viewholder_speed_icon, R.drawable.speed_run)
        } else if (item.label.contains("阅读")) {
            holder.setGone(R.id.viewholder_speed_label, true)
            holder.setImageResource(R.id.viewholder_speed_icon, R.drawable.speed_read)
        } else {
            // Other entries show the first character of their label over a generic icon
            holder.setVisible(R.id.viewholder_speed_label, true)
            // The label must be non-empty, because substring(0, 1) throws on an empty string.
            holder.setText(R.id.viewholder_speed_label, item.label.substring(0, 1))
            holder.setImageResource(R.id.viewholder_speed_icon, R.drawable.speed_label)
        }
        // Set both ways, since recycled holders keep their earlier visibility.
        if (showRemove) {
            holder.setVisible(R.id.viewholder_speed_remove, true)
        } else {
            holder.setGone(R.id.viewholder_speed_remove, true)
        }
        // A new click listener is set on every bind, replacing the one from the holder's earlier
        // row.
        holder.getView<ImageView>(R.id.viewholder_speed_remove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The position is read at click time, so it tracks rows that moved after binding.
                if (listener != null) {
                    // adapterPosition is RecyclerView.NO_POSITION (-1) while the row is being
                    // removed or the data has just changed, and the listener gets that value
                    // unchanged.
                    listener?.onRemove(holder.adapterPosition)
                }
            }
        })
    }

    interface OnRemoveListener {
        fun onRemove(pos: Int)
    }
}
