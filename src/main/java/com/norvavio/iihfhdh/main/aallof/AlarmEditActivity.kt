/*
 * Hosts the ringtone chooser screen and holds the state that its popup works on. showPopup builds
 * a LayoutPopupWindow with a fresh PageViewBinder. The binder looks up the popup's views and
 * passes them and two new adapters back through the setters here. The binder's listeners then read
 * and write tabIndex and onlinePage through the getters. A tap on an entry in either list plays
 * that entry through RingtonePlayer and passes its title and uri to choose, which writes them into
 * AlarmTimeUtils.lastConfig and the header label. Playback stops whenever the popup closes or the
 * activity pauses.
 */
package com.norvavio.iihfhdh.main.aallof

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.RingtonePlayer
import app.net.api.ApiClient
import app.popup.LayoutPopupWindow
import app.ui.adapter.ImageSelectAdapter
import app.ui.adapter.SongAdapter
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ToastUtil
import app.utils.LogUtils
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.xy.alarm.satisfying.R
import kotlinx.coroutines.launch

/**
 * Ringtone chooser: a popup (bound by PageViewBinder) with the device's alarm ringtones on the
 * first tab and the ringtone service's list (host 4) on the second. The chosen sound becomes the
 * last config's sound, which new alarms take.
 */
class AlarmEditActivity : BaseActivity(), PopupWindow.OnDismissListener {

    private var repeatDays = 0
    /**
     * 0 is the device-ringtone tab and 1 is the online tab. Each tab listener in PageViewBinder
     * returns early when its own index is already stored here, and sets this value only after
     * switching the views.
     */
    private var tabIndex = 0
    // Page of the online list: 0 on refresh, one more on each load-more.
    private var onlinePage = 0
    /**
     * The views and adapters below stay null until PageViewBinder.onViewCreated fills them for the
     * current popup, and each new popup replaces them, so every use goes through ?.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    private var headerLayout: View? = null
    private var titleView: TextView? = null
    private var downloadLayout: View? = null
    private var ringAdapter: ImageSelectAdapter? = null
    private var songAdapter: SongAdapter? = null
    private var popup: LayoutPopupWindow? = null

    override fun getLayoutId(): Int = R.layout.activity_ring_chooser

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.applyTopMargin(this, findViewById(R.id.ll_ring_top))
        findViewById<View>(R.id.iv_ring_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_ring_current).setOnClickListener { showPopup() }
    }

    /**
     * Shows the saved sound's name, then opens the chooser without waiting for a tap.
     */
    override fun initView() {
        // The fallback label is used when there is no last config or its soundTitle is null.
        findViewById<TextView>(R.id.tv_ring_current).text = AlarmTimeUtils.lastConfig?.soundTitle ?: "默认铃声"
        // The popup needs the window attached, so it opens once the first layout is posted.
        window.decorView.post { if (!isFinishing) showPopup() }
    }

    /**
     * Dismissing the old popup first keeps only one popup open. That dismiss also reaches
     * onDismiss, which stops any preview.
     */
    fun showPopup() {
        popup?.dismiss()
        // A new popup starts from the first tab and the first page.
        tabIndex = 0
        onlinePage = 0
        // PageViewBinder receives this layout's views and binds them back onto this activity,
        // replacing the views and adapters from any earlier popup.
        popup = LayoutPopupWindow(this, PageViewBinder(this), R.layout.popup_ring_chooser)
        popup?.setOnDismissListener(this)
        // Anchored to the decor view at the bottom edge, with no offset.
        popup?.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Runs whenever the popup closes, by the user or through showPopup or onDestroy, so a preview
     * does not keep playing once the list is gone.
     */
    override fun onDismiss() {
        RingtonePlayer.stop()
    }

    override fun onPause() {
        super.onPause()
        RingtonePlayer.stop()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the popup window does not outlive the activity's
        // window.
        popup?.dismiss()
        super.onDestroy()
    }

    fun getRepeatDays(): Int = repeatDays

    fun setRepeatDays(days: Int) {
        repeatDays = days
    }

    fun getTabIndex(): Int = tabIndex

    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    fun getOnlinePage(): Int = onlinePage

    fun setOnlinePage(page: Int) {
        onlinePage = page
    }

    fun getRefreshLayout(): SmartRefreshLayout? = refreshLayout

    fun setRefreshLayout(layout: SmartRefreshLayout?) {
        refreshLayout = layout
    }

    fun setHeaderLayout(layout: View?) {
        headerLayout = layout
    }

    fun setTitleView(view: TextView?) {
        titleView = view
    }

    fun getDownloadLayout(): View? = downloadLayout

    fun setDownloadLayout(layout: View?) {
        downloadLayout = layout
    }

    fun getRingAdapter(): ImageSelectAdapter? = ringAdapter

    /**
     * The tap handler is registered as the adapter is stored. A tap ticks the row, previews it and
     * saves it as the sound at once, with no confirm step.
     */
    fun setRingAdapter(adapter: ImageSelectAdapter) {
        ringAdapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            adapter.setSelectedUri(item.uri)
            RingtonePlayer.play(item.uri)
            choose(item.title, item.uri)
        }
    }

    fun getSongAdapter(): SongAdapter? = songAdapter

    fun setSongAdapter(adapter: SongAdapter) {
        // Online songs are previewed and saved by their url. Unlike the ringtone tab, no selected
        // row is set here.
        songAdapter = adapter
        adapter.setOnItemClickListener(object : SongAdapter.OnSongClickListener {
            override fun onSongClick(data: com.lorvirio.clock.bean.SongList.Data) {
                RingtonePlayer.play(data.url)
                choose(data.title, data.url)
            }
        })
    }

    /**
     * First tab: the device's alarm ringtones, the current sound ticked.
     */
    fun showRingChooser() {
        titleView?.text = "选择铃声"
        // The list arrives in a callback. After it is set, the current sound's uri is marked as
        // selected, or an empty string is passed when there is no config.
        RingtonePlayer.loadRingtones(this) { list ->
            ringAdapter?.setList(list)
            ringAdapter?.setSelectedUri(AlarmTimeUtils.lastConfig?.soundUri ?: "")
        }
    }

    /**
     * Second tab: loads page [onlinePage] of the ringtone service's list; page 0 replaces the list,
     * later pages are appended.
     */
    fun loadOnlinePage() {
        // The page is copied before launching. A load-more that changes onlinePage while this
        // request runs therefore does not change how this result is applied.
        val page = onlinePage
        // lifecycleScope cancels the request when the activity is destroyed.
        lifecycleScope.launch {
            try {
                val response = ApiClient(4).service.listRingtones(mapOf("page" to page, "pagesize" to 20))
                val songs = response.data?.list.orEmpty()
                // A non-zero code is turned into an exception so it takes the same path as a
                // network error: refresh and load-more both finish as failed, and a toast shows.
                if (response.code != 0) throw IllegalStateException(response.msg)
                // Example: page 0 replaces the rows, and page 2 adds its up to 20 rows after the
                // rows of pages 0 and 1.
                if (page == 0) songAdapter?.setList(songs) else songAdapter?.addData(songs)
                refreshLayout?.finishRefresh()
                // When the service reports no more data, load-more is closed off, so further
                // pull-ups stop asking for pages.
                if (response.data?.more == true) refreshLayout?.finishLoadMore() else refreshLayout?.finishLoadMoreWithNoMoreData()
            } catch (e: Exception) {
                LogUtils.logDebug("ringtones page $page: $e")
                refreshLayout?.finishRefresh(false)
                refreshLayout?.finishLoadMore(false)
                ToastUtil.show("铃声加载失败")
            }
        }
    }

    private fun choose(title: String, uri: String) {
        // With no saved config, a default alarm config is created to hold the sound. Saving it
        // makes it the last config.
        val config = AlarmTimeUtils.lastConfig ?: AlarmTimeUtils.createDefaultAlarm()
        config.soundTitle = title
        config.soundUri = uri
        AlarmTimeUtils.saveLastConfig(config)
        findViewById<TextView>(R.id.tv_ring_current).text = title
    }

    private class FilterClickListener(
            private val mask: Int,
            private val textView: TextView,
                private val activity: AlarmEditActivity,
            list: ArrayList<*>
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (activity.getRepeatDays() < 0) {
                activity.setRepeatDays(0)
            }
            val isSelected = activity.getRepeatDays() and mask
            val selected = isSelected == 0
            if (selected) {
                activity.setRepeatDays(AlarmTimeUtils.bitOr(activity.getRepeatDays(), mask))
            } else {
                activity.setRepeatDays(AlarmTimeUtils.removedBits(activity.getRepeatDays(), mask))
            }
            textView.background = AlarmTimeUtils.getAlarmIcon(activity, selected)
            textView.setTextColor(
                    if (selected) activity.resources.getColor(R.color.text_color_14)
                    else activity.resources.getColor(R.color.text_color_1)
            )
        }
    }

}
