/*
 * Shows the guide for one vendor chosen on the help screen. Launcher.start stores the vendor label
 * in a companion field and then starts the activity. initView maps that label to a guide image,
 * and initData builds the title from it and wires the back and feedback controls. The label
 * travels through shared static state rather than the Intent, so each new instance reads whatever
 * the most recent start call stored.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.common.view.StatusBarUtils
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R
class HelpDetailActivity() : BaseActivity() {

    companion object Launcher {
        // Vendor picked on the help screen; decides the title and the guide image shown here
        private var vendor: String = ""
        /**
         * vendor is assigned before startActivity so the new instance can read it during
         * initialisation. A later call replaces the value for every instance created after it.
         */
        fun start(activity: Activity, title: String) {
            vendor = title
            activity.startActivity(Intent(activity, HelpDetailActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help_detail
    }

    override fun initView() {
        // Matching is exact string equality against the labels HelpActivity passes. Every branch
        // feeds the same help_notes_details_image view a different mipmap through
        // StatusBarUtils.applyStyle. An unmatched label, including the initial empty value,
        // matches no branch and leaves the image as the layout defines it.
        when(vendor) {
            "vivo" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_vivo)
            }
            "oppo" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_oppo)
            }
            "小米" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_xiaomi)
            }
            "华为" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_huawei)
            }
            "360手机卫士" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_360)
            }
            "百度手机卫士" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_baidu)
            }
            "猎豹清理大师" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_cheetah)
            }
            "腾讯手机管家" ->{
                val image = findViewById<ImageView>(R.id.help_notes_details_image)
                StatusBarUtils.applyStyle(image, R.mipmap.help_guide_tencent)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val relativeLayout = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.applyTopMargin(this, relativeLayout!!)
        StatusBarUtils.setStatusBar(this, true)
        val titleText = findViewById<TextView>(R.id.tv_title)
        // The title is the fixed prefix, a dash, then the label. For example, vendor "oppo" gives
        // "帮助须知-oppo", and an unset vendor leaves the title ending in a bare dash.
        titleText.text ="帮助须知-$vendor"
        StatusBarUtils.applyStyle(findViewById(R.id.tv_right_title), R.mipmap.help_feedback)
        val backButton = findViewById<ImageView>(R.id.iv_back)
        backButton.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        // This lower back control and iv_back both just call finish, returning to whichever screen
        // launched this one.
        val backDetails = findViewById<TextView>(R.id.help_notes_details_back)
        backDetails.setOnClickListener { finish() }

    }
}
