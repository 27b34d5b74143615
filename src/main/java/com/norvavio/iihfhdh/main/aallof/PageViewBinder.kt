/*
 * Binds the chooser popup's views to AlarmEditActivity. onViewCreated looks up the tabs, the two
 * lists, the refresh layout and the offline layout, hands the shared views and two fresh adapters
 * to the activity, attaches the listeners and fills the first tab. All tab and paging state lives
 * on the activity, and the nested listeners change it only through its setters. Every network load
 * goes through updateContentVisibility, which either shows the online list and asks the activity
 * for the current page, or shows the offline layout.
 */
package com.norvavio.iihfhdh.main.aallof

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alarm.timer.RingtonePlayer
import app.popup.LayoutPopupWindow
import app.ui.common.view.isNetworkAvailable
import app.ui.adapter.ImageSelectAdapter
import app.ui.adapter.SongAdapter
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.xy.alarm.satisfying.R

/**
 * Keeps only the activity. showPopup creates a new binder for each popup.
 */
class PageViewBinder(private val activity: AlarmEditActivity) : LayoutPopupWindow.ViewCallback {

    /**
     * 负责弹窗中所有控件的事件绑定与数据初始化。
     */
    override fun onViewCreated(view: View) {
        // An id missing from popup_ring_chooser gives null, which the ?. calls below pass over.
        val btn_alarm = view?.findViewById<LinearLayout>(R.id.btn_alarm)
        val alarm_label = view?.findViewById<TextView>(R.id.alarm_label)
        val point_left_01 = view?.findViewById<View>(R.id.point_left_01)
        val btn_local = view?.findViewById<LinearLayout>(R.id.btn_local)
        val local_label = view?.findViewById<TextView>(R.id.local_label)
        val point_right_01 = view?.findViewById<View>(R.id.point_right_01)
        val ring_list = view?.findViewById<RecyclerView>(R.id.ring_list)
        // The refresh layout, header, title and download layout are stored on the activity because
        // loadOnlinePage, showRingChooser and the tab listeners reach them there.
        activity.setRefreshLayout(view?.findViewById(R.id.smart_ring))
        val ring_recycler = view?.findViewById<RecyclerView>(R.id.ring_recycler)
        activity.setHeaderLayout(view?.findViewById(R.id.header_layout))
        activity.setTitleView(view?.findViewById(R.id.text_title))
        activity.setDownloadLayout(view?.findViewById(R.id.download_layout))
        val btn_retry = view?.findViewById<TextView>(R.id.btn_retry)
        val list_layout = view?.findViewById<RelativeLayout>(R.id.list_layout)

        ring_list?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Each adapter is stored on the activity first and then read back. The list therefore
        // shows the same instance that carries the tap handler.
        activity.setRingAdapter(ImageSelectAdapter())
        ring_list?.adapter = activity.getRingAdapter()

        ring_recycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        activity.setSongAdapter(SongAdapter())
        ring_recycler?.adapter = activity.getSongAdapter()

        // The two tab listeners receive the two labels in swapped order: alarm_label is tabOneText
        // here, and local_label is tabOneText below. The same code then colours the tapped tab's
        // label with text_color_8 and the other with text_color_6.
        btn_alarm?.setOnClickListener(TabClickListener(this, alarm_label, local_label, point_left_01, ring_list, point_right_01))
        btn_retry?.setOnClickListener(RetryClickListener(this))
        btn_local?.setOnClickListener(
                AltTabClickListener(
                        this,
                        local_label,
                        alarm_label,
                        point_left_01,
                        ring_list,
                        point_right_01
                )
        )

        val refreshLayout = activity.getRefreshLayout()
        // One listener handles both pull-down refresh and pull-up load-more.
        refreshLayout?.setOnRefreshLoadMoreListener(RefreshListener(this))
        // The popup opens on the first tab, so the device list fills now. The online list loads
        // only when the second tab is opened.
        activity.showRingChooser()
    }

    /**
     * 根据网络状态切换刷新列表与下载布局的显示。
     */
    fun updateContentVisibility(showToast: Boolean = false) {
        // Online shows the refresh list and calls loadOnlinePage. Offline shows the download
        // layout instead. The toast appears only when showToast is set, which only the retry
        // button does.
        if (isNetworkAvailable()) {
            activity.getRefreshLayout()?.visibility = View.VISIBLE
            activity.getDownloadLayout()?.visibility = View.GONE
            // The page that loads is whatever onlinePage holds, so callers set it before calling
            // this.
            activity.loadOnlinePage()
        } else {
            activity.getRefreshLayout()?.visibility = View.GONE
            activity.getDownloadLayout()?.visibility = View.VISIBLE
            if (showToast) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 切换到第一个标签页。
     */
    private class TabClickListener(
            private val binder: PageViewBinder,
            private val tabOneText: TextView?,
            private val tabTwoText: TextView?,
            private val panelOne: View?,
            private val recycler: RecyclerView?,
            private val panelTwo: View?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Does nothing while getTabIndex() returns 0. The second tab skips on 1.
            if (binder.activity.getTabIndex() == 0) {
                return
            }
            tabOneText?.setTextColor(binder.activity.resources.getColor(R.color.text_color_8))
            tabTwoText?.setTextColor(binder.activity.resources.getColor(R.color.text_color_6))
            // point_left_01 is shown, and point_right_01 becomes INVISIBLE, which keeps its space.
            panelOne?.visibility = View.VISIBLE
            recycler?.visibility = View.VISIBLE
            panelTwo?.visibility = View.INVISIBLE
            // Both online views are hidden because the refresh list and the offline layout belong
            // to the second tab.
            binder.activity.getRefreshLayout()?.visibility = View.GONE
            binder.activity.getDownloadLayout()?.visibility = View.GONE
            RingtonePlayer.stop()
            // The index is set last because the early-return check above depends on it.
            binder.activity.setTabIndex(0)
        }
    }

    /**
     * Retry re-checks the network. If the device is online, it loads the current onlinePage again.
     */
    private class RetryClickListener(
            private val binder: PageViewBinder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            binder.updateContentVisibility(true)
        }
    }

    /**
     * 切换到第二个标签页，并按网络状态刷新内容。
     */
    private class AltTabClickListener(
            private val binder: PageViewBinder,
            private val tabOneText: TextView?,
            private val tabTwoText: TextView?,
            private val panelOne: View?,
            private val recycler: RecyclerView?,
            private val panelTwo: View?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Returning early when the online tab is already shown keeps a repeated tap from
            // starting another load.
            if (binder.activity.getTabIndex() == 1) {
                return
            }
            tabOneText?.setTextColor(binder.activity.resources.getColor(R.color.text_color_8))
            tabTwoText?.setTextColor(binder.activity.resources.getColor(R.color.text_color_6))
            panelOne?.visibility = View.INVISIBLE
            recycler?.visibility = View.GONE
            panelTwo?.visibility = View.VISIBLE
            // showPopup resets onlinePage to 0, so the first switch within a popup loads page 0
            // and replaces the list.
            binder.updateContentVisibility()
            RingtonePlayer.stop()
            binder.activity.setTabIndex(1)
        }
    }

    private class RefreshListener(
            private val binder: PageViewBinder
    ) : OnRefreshLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            // Load more advances one page; e.g. page 2 becomes page 3.
            binder.activity.setOnlinePage(binder.activity.getOnlinePage() + 1)
            binder.updateContentVisibility()
        }

        override fun onRefresh(refreshLayout: RefreshLayout) {
            // Going back to page 0 makes loadOnlinePage replace the list instead of appending to
            // it.
            binder.activity.setOnlinePage(0)
            // A playing preview is paused, not stopped, while the list reloads.
            if (RingtonePlayer.isPlaying) {
                RingtonePlayer.pause()
            }
            binder.updateContentVisibility()

        }

    }
}
