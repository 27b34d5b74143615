package app.ui.ext

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

private val gson: Gson by lazy { Gson() }

// 2131820552 is the default theme style resource
fun theme(): Int = MMKV.defaultMMKV().getInt("theme", 2131820552)
