// Stand-in for the analytics SDK: the real one reports to its own servers, which can't be reached
// here. Its called members do nothing.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {

    @JvmStatic
    fun init(context: Context) {
    }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
    }
}
