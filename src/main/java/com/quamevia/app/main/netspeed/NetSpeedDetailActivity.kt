/*
 * Shows the details of one speed test result. initData first pushes the top bar below the status
 * bar and switches to dark status bar icons. It then reads the result passed in the launching
 * Intent under the key "netspeetbean" and gives it to bindData, which copies each field into its
 * view. The back icon closes the screen.
 */
package com.quamevia.app.main.netspeed

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.netspeed.view.widget.NetSpeedTextView
import com.gyf.immersionbar.ImmersionBar
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R
import java.io.Serializable
import app.ui.common.view.StatusBarUtils
import speedtest.data.core.common.model.bean.NetSpeedBean

/**
 * 网速检测详情页面
 */
class NetSpeedDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_net_speed_detail
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val topLayout = findViewById<RelativeLayout>(R.id.rl_main_top)
        StatusBarUtils.applyTopMargin(this, topLayout)

        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        // This key must match, letter for letter, the one NetSpeedHistoryActivity uses with
        // putExtra, or the lookup returns null.
        val obj = intent.getSerializableExtra("netspeetbean")
        bindData(obj)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    fun bindData(obj: Serializable?) {

        // With no extra, every view keeps its layout default text.
        if (obj == null) {
            return
        }

        // This cast is unchecked, so any other Serializable type throws ClassCastException here.
        val bean = obj as NetSpeedBean

        findViewById<TextView>(R.id.tv_wifi_name).text = bean.wifiName

        findViewById<NetSpeedTextView>(R.id.tv_down_speed).text = bean.downSpeed

        findViewById<NetSpeedTextView>(R.id.tv_up_speed).text = bean.upSpeed

        findViewById<NetSpeedTextView>(R.id.tv_nds).text = bean.ping

        findViewById<TextView>(R.id.tv_create_time).text = bean.createTime

        findViewById<TextView>(R.id.tv_device_model).text = bean.deviceModel
    }
}
