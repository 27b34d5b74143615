/*
 * initView fills in the title and the web view, and initData fits the top bar under the status bar
 * and makes the back arrow finish. The "url" extra is not the address itself but a key into
 * PrefsStore, and the page loads whatever was stored under that key.
 */
package com.norvavio.iihfhdh.main.result

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.common.view.PrefsStore
import app.ui.common.view.StatusBarUtils
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R

/**
 * An agreement page: "title" is shown on top and the URL stored under the PrefsStore key "url"
 * is loaded in the web view.
 */
class ResultActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_result_web

    override fun initView() {
        findViewById<TextView>(R.id.tv_result_title).text = intent.getStringExtra("title") ?: ""
        val webView = findViewById<WebView>(R.id.wv_result)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(PrefsStore.getString(intent.getStringExtra("url") ?: ""))
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.applyTopMargin(this, findViewById<RelativeLayout>(R.id.rl_result_top))
        StatusBarUtils.setStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_result_back).setOnClickListener { finish() }
    }
}
