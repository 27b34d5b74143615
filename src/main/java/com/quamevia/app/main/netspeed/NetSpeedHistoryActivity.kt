/*
 * Lists saved speed test results from HistoryStore in a vertical RecyclerView. refreshList reloads
 * the store, shows the delete icon only when results exist, and passes the list to the adapter.
 * The delete icon opens a ContainerDialog, and confirming it clears the store and refreshes the
 * list. Tapping a row builds a NetSpeedBean from that row and opens NetSpeedDetailActivity.
 */
package com.quamevia.app.main.netspeed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R
import app.speedtest.HistoryStore
import app.speedtest.ResultAdapter
import app.ui.common.view.ClickThrottler
import app.ui.common.view.DeviceInfo
import app.ui.dialog.ContainerDialog
import app.ui.common.view.StatusBarUtils
import speedtest.data.core.common.model.bean.NetSpeedBean

class NetSpeedHistoryActivity : BaseActivity() {
    /**
     * Created in initData before the first refreshList. While it is still null, the adapter?.
     * calls do nothing.
     */
    private var adapter: ResultAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_net_speed_history
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val topLayout = findViewById<RelativeLayout>(R.id.rl_main_top)
        StatusBarUtils.applyTopMargin(this, topLayout)
        StatusBarUtils.setStatusBar(this, true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val ivDelete = findViewById<ImageView>(R.id.iv_delete)
        ClickThrottler.throttleClicks(ivDelete) {
            val dialog = ContainerDialog(this)
            // The listener is attached before show(), so confirming always clears the store and
            // reloads the list.
            dialog.listener = object : ContainerDialog.OnConfirmListener  {
                override fun onConfirm() {
                    HistoryStore.clearHistory()
                    refreshList()
                }
            }
            dialog.show()
        }
        adapter = ResultAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.setItemLayout(R.layout.item_net_speed_history)
        // A tap on a row shows that result in the detail screen.
        adapter?.setOnItemClickListener { _, _, position ->
            val item = adapter!!.data[position]
            // No wifi name is passed. The device text uses the current phone rather than the saved
            // record, so brand B and model M give "B-M".
            startActivity(Intent(this, NetSpeedDetailActivity::class.java).putExtra("netspeetbean", NetSpeedBean(null,
                item.downloadSpeed, item.uploadSpeed, item.ping, item.date, "${DeviceInfo.getBrand()}-${DeviceInfo.getModel()}")))
        }
        refreshList()
    }

    private fun refreshList() {
        val list = HistoryStore.loadHistory()
        val ivDelete = findViewById<ImageView>(R.id.iv_delete)
        // A null or empty list hides the delete icon. setData still receives the list unchanged,
        // including null.
        if (list!=null && list.isNotEmpty()) {
            ivDelete.visibility = View.VISIBLE
        } else {
            ivDelete.visibility = View.GONE
        }
        adapter?.setData(list)
    }
}
