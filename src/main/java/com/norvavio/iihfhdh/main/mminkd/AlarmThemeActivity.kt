/*
 * Lets the user pick one of two alarm styles, stored in AlarmTimeUtils.alarmStyle as 0 or 1.
 * initView copies the stored value into selectedStyle and gives the matching row the selected icon
 * and the other row the unselected one. initData binds preview images that open full-screen
 * dialogs through throttled clicks. It also binds row taps that swap the icons and write the new
 * value back.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.alarm.timer.AlarmTimeUtils
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ClickThrottler
import app.ui.common.view.FullscreenImageDialog
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R

class AlarmThemeActivity : BaseActivity() {

    /**
     * Mirrors the stored style so a tap on the row already chosen can return early. A value other
     * than 0 or 1 leaves both indicators at their layout defaults.
     */
    private var selectedStyle: Int = 0 // 0=样式1, 1=样式2

    override fun getLayoutId(): Int = R.layout.activity_alarm_theme

    override fun initView() {
        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "闹钟主题"
        // Runs after initData, so the row listeners are already bound. They read selectedStyle
        // only when tapped, so they see this stored value.
        selectedStyle = AlarmTimeUtils.alarmStyle
        when (selectedStyle) {
            0 -> {
                // 样式1
                findViewById<ImageView>(R.id.iv_style_status_one).setImageResource(R.mipmap.ic_alarm_style_s)
                findViewById<ImageView>(R.id.iv_style_status_two).setImageResource(R.mipmap.ic_alarm_style_n)
            }
            1 -> {
                // 样式2
                findViewById<ImageView>(R.id.iv_style_status_one).setImageResource(R.mipmap.ic_alarm_style_n)
                findViewById<ImageView>(R.id.iv_style_status_two).setImageResource(R.mipmap.ic_alarm_style_s)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 设置状态栏内边距
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.applyTopMargin(this, rlTop)
        // 设置状态栏图标颜色
        StatusBarUtils.setStatusBar(this, false)

        // 绑定返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // 设置图片点击事件（放大）
        findViewById<ImageView>(R.id.iv_style_one).let { ivImage ->
            ClickThrottler.throttleClicks(ivImage, object : ClickThrottler.ClickAction {
                override fun perform() {
                    // Each accepted tap builds a new dialog with the full-size preview of style
                    // one.
                    val dialog = FullscreenImageDialog(this@AlarmThemeActivity, R.mipmap.ic_alarm_style_one)
                    dialog.show()
                }
            })
        }

        findViewById<ImageView>(R.id.iv_style_two).let { ivImage ->
            ClickThrottler.throttleClicks(ivImage, object : ClickThrottler.ClickAction {
                override fun perform() {
                    val dialog = FullscreenImageDialog(this@AlarmThemeActivity, R.mipmap.ic_alarm_style_two)
                    dialog.show()
                }
            })
        }

        // 设置样式选择点击事件
        findViewById<LinearLayout>(R.id.ll_style_one).setOnClickListener {
            // Tapping the chosen row does nothing. Otherwise, for example from 1, the icons swap,
            // selectedStyle becomes 0 and 0 is saved.
            if (selectedStyle == 0) return@setOnClickListener
            findViewById<ImageView>(R.id.iv_style_status_one).setImageResource(R.mipmap.ic_alarm_style_s).also {
                selectedStyle = 0
            }
            findViewById<ImageView>(R.id.iv_style_status_two).setImageResource(R.mipmap.ic_alarm_style_n)
            AlarmTimeUtils.alarmStyle = selectedStyle
        }

        findViewById<LinearLayout>(R.id.ll_style_two).setOnClickListener {
            // Same as the first row with the roles reversed: from 0, style two gets the selected
            // icon and 1 is saved.
            if (selectedStyle == 1) return@setOnClickListener
            findViewById<ImageView>(R.id.iv_style_status_one).setImageResource(R.mipmap.ic_alarm_style_n)
            findViewById<ImageView>(R.id.iv_style_status_two).setImageResource(R.mipmap.ic_alarm_style_s).also {
                selectedStyle = 1
            }
            AlarmTimeUtils.alarmStyle = selectedStyle
        }
    }
}
