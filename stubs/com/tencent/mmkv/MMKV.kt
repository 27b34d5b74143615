// Stand-in for MMKV: the served library's native part cannot load here, so this keeps the same
// key-value calls in the default SharedPreferences file.
package com.tencent.mmkv

import android.content.Context
import com.gfghh.cnncn.pwppp.ApplicationHost

class MMKV private constructor() {

    private val prefs = ApplicationHost.context().getSharedPreferences("mmkv_default", Context.MODE_PRIVATE)

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    companion object {
        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV()
    }
}
