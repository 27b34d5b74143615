// Stand-in for the analytics SDK: the real one reports to its own servers, which can't be reached
// here. Once started (after the user agrees), events are recorded locally in memory.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {

    private var started = false

    val events = mutableListOf<String>()

    @JvmStatic
    fun init(context: Context) {
        started = true
    }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        if (started) events.add(eventId)
    }
}
