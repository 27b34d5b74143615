/*
 * Gives every screen the same startup order: the theme is set before super.onCreate, the subclass
 * layout is inflated, portrait is requested, the activity is registered with ActivityTracker until
 * onDestroy, dark status-bar icons are set, and then initContent runs initData before initView.
 */
package com.norvavio.iihfhdh.main.aasdde

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.common.view.ActivityTracker
import app.ui.ext.theme
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(theme())
        super.onCreate(savedInstanceState)
        // Inflating here, before initContent, lets subclass findViewById calls in initData and
        // initView find their views.
        setContentView(getLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            // 忽略设置方向时的异常
        }
        ActivityTracker.instance.register(this)
        setStatusBarDarkFont()
        initContent(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.instance.unregister(this)
    }

    // ========== 沉浸式状态栏统一设置 ==========
    
    /**
     * 设置状态栏图标为深色
     */
    open fun setStatusBarDarkFont() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)  // 状态栏字体和图标为深色
            .init()
    }

    abstract fun getLayoutId(): Int
    open fun initContent(savedInstanceState: Bundle?) {
        // Data setup comes first, so listeners bound in initData already exist when initView runs.
        initData(savedInstanceState)
        initView()
    }

    abstract fun initView()
    abstract fun initData(savedInstanceState: Bundle?)
}
