/*
 * Shows a help screen with a fixed title and a list of vendor rows, and each row opens
 * HelpDetailActivity with that row's vendor label. The top bar has a back button and a link to
 * FeedbackActivity. Callers open the screen through Launcher.start, all view setup happens in
 * initData, and initView does nothing.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ClickThrottler
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R
class HelpActivity() : BaseActivity() {

    companion object Launcher {
        /**
         * Builds an explicit Intent with no extras, so the caller has to supply nothing beyond the
         * launching activity.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HelpActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        val relativeLayout = findViewById<RelativeLayout>(R.id.rl_top)
        // The !! makes a layout without rl_top fail here with a NullPointerException. The top bar
        // gets its margin from StatusBarUtils before the status bar style is applied.
        StatusBarUtils.applyTopMargin(this, relativeLayout!!)
        StatusBarUtils.setStatusBar(this, true)
        val titleText = findViewById<TextView>(R.id.tv_title)
        titleText.text ="帮助须知"
        // tv_right_title receives the help_feedback mipmap through StatusBarUtils.applyStyle, and
        // below it opens FeedbackActivity on a plain, unthrottled click.
        StatusBarUtils.applyStyle(findViewById(R.id.tv_right_title), R.mipmap.help_feedback)
        val backButton = findViewById<ImageView>(R.id.iv_back)
        backButton.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        val helpNotesVivo= findViewById<TextView>(R.id.help_notes_vivo)
        // Each label passed here must equal a branch in HelpDetailActivity.initView character for
        // character. For example, help_notes_360 passes "360手机卫士", which selects help_guide_360
        // there. A label with no matching branch would still open the detail screen, but no guide
        // image would be applied.
        ClickThrottler.throttleClicks(helpNotesVivo) {
            HelpDetailActivity.start(this, "vivo")
        }
        val helpNotesOppo= findViewById<TextView>(R.id.help_notes_oppo)
        ClickThrottler.throttleClicks(helpNotesOppo) {
            HelpDetailActivity.start(this, "oppo")
        }
        val helpNotesXiaomi= findViewById<TextView>(R.id.help_notes_xiaomi)
        ClickThrottler.throttleClicks(helpNotesXiaomi) {
            HelpDetailActivity.start(this, "小米")
        }
        val helpNotesHuaWei= findViewById<TextView>(R.id.help_notes_huawei)
        ClickThrottler.throttleClicks(helpNotesHuaWei) {
            HelpDetailActivity.start(this, "华为")
        }
        val helpNotes360 = findViewById<TextView>(R.id.help_notes_360)
        ClickThrottler.throttleClicks(helpNotes360) {
            HelpDetailActivity.start(this, "360手机卫士")
        }
        val helpNotesBaidu = findViewById<TextView>(R.id.help_notes_baidu)
        ClickThrottler.throttleClicks(helpNotesBaidu) {
            HelpDetailActivity.start(this, "百度手机卫士")
        }
        val helpNotesLieBao = findViewById<TextView>(R.id.help_notes_liebao)
        ClickThrottler.throttleClicks(helpNotesLieBao) {
            HelpDetailActivity.start(this, "猎豹清理大师")
        }
        val helpNotesTencent = findViewById<TextView>(R.id.help_notes_tencent)
        ClickThrottler.throttleClicks(helpNotesTencent) {
            HelpDetailActivity.start(this, "腾讯手机管家")
        }

    }
}
