/*
 * Implements every DrawerLayout.DrawerListener callback with an empty body, so the drawer's slide,
 * open, close and state events reach it and are ignored.
 */
package com.norvavio.iihfhdh.main

import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

class MainDrawerListener : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        //侧边栏滑动时会触发此方法，slideOffset表示滑动的幅度（0到1之间）
    }

    override fun onDrawerOpened(drawerView: View) {
        //侧边栏完全打开时调用
    }

    override fun onDrawerClosed(drawerView: View) {
        //侧边栏关闭时触发
    }

    override fun onDrawerStateChanged(newState: Int) {
        //侧边栏状态改变时触发，比如 STATE_IDLE、STATE_DRAGGING、STATE_SETTLING
    }
}
