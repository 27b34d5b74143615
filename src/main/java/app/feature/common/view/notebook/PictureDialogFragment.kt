/*
 * Shows eight built-in drawables in a four-column grid and hands the tapped one, as a PictureBean,
 * to the listener. The list and the adapter are rebuilt each time the view is created. The
 * fragment keeps no choice and does not dismiss itself after a pick.
 */
package app.feature.common.view.notebook

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.adapter.BaseItemAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.alarm.satisfying.R

/**
 * Lists the app's built-in pictures; tapping one hands it to the listener.
 */
class PictureDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(context: Context): PictureDialogFragment = PictureDialogFragment()
    }

    /**
     * Null until it is set; a tap before then does nothing, because of the safe call.
     */
    private var listener: OnPictureSelectedListener? = null

    fun setOnPictureSelectedListener(listener: OnPictureSelectedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_notebook_picture, container, false)
        val adapter = PictureAdapter()
        adapter.setData(
            listOf(
                R.drawable.lib_photo01, R.drawable.lib_photo02, R.drawable.lib_photo03, R.drawable.lib_photo04,
                R.drawable.lib_photo05, R.drawable.lib_photo06, R.drawable.lib_photo07, R.drawable.lib_photo08
            ).map { PictureBean(it) }
        )
        // The position indexes adapter.data, the list setData filled, so the bean passed on is the
        // one drawn in that cell.
        adapter.setOnItemClickListener { _, _, position -> listener?.onPictureSelected(adapter.data[position]) }
        val recycler = view.findViewById<RecyclerView>(R.id.rv_notebook_picture)
        // With four columns, the eight pictures fill two rows.
        recycler.layoutManager = GridLayoutManager(requireContext(), 4)
        recycler.adapter = adapter
        return view
    }

    interface OnPictureSelectedListener {
        fun onPictureSelected(picture: PictureBean)
    }

    /**
     * Each cell only sets its image from the bean's drawable id.
     */
    class PictureAdapter : BaseItemAdapter<PictureBean, BaseViewHolder>(R.layout.item_notebook_picture) {
        override fun convert(holder: BaseViewHolder, item: PictureBean) {
            holder.setImageResource(R.id.iv_notebook_picture_item, item.resId)
        }
    }
}
