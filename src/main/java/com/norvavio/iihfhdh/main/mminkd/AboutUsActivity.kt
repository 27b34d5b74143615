/*
 * A plain about screen: initView pushes the top bar below the status bar, sets the title and shows
 * the version, and initData only wires the back button to finish.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.AppInfo
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initView() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.applyTopMargin(this, rlTop)
        // 设置状态栏图标颜色
        StatusBarUtils.setStatusBar(this, false)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "关于我们"

        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // With a version name of 1.2.0, the text reads V1.2.0.
        tvVersion.text = buildString {
            append("V")
            append(AppInfo.getVersionName())
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }
    }
}
