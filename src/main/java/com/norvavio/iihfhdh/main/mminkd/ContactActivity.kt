/*
 * A contact screen whose copy text, through throttled clicks, puts a fixed number on the clipboard
 * and shows a confirmation toast. initData pushes the top bar below the status bar and wires the
 * back button to finish.
 */
package com.norvavio.iihfhdh.main.mminkd

import android.content.ClipboardManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.ui.common.view.StatusBarUtils
import app.ui.common.view.ClickThrottler
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R

class ContactActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_contact

    override fun initView() {
        ClickThrottler.throttleClicks(findViewById<TextView>(R.id.qqfz)) {
            // Each accepted click replaces the current primary clip. "Label" is only the clip's
            // description, and pasting yields the number text.
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = android.content.ClipData.newPlainText("Label", "1234567890")
            clipboard.setPrimaryClip(clip)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val rl_top = findViewById<RelativeLayout>(R.id.rl_contact_top)
        // Unlike the about and theme screens, this one passes true to setStatusBar.
        StatusBarUtils.applyTopMargin(this, rl_top)
        // 设置状态栏图标颜色
        StatusBarUtils.setStatusBar(this, true)
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }
    }
}
