/*
 * Reads the saved theme style id from MMKV, falling back to AppTheme.
 */
package app.ui.ext

import com.tencent.mmkv.MMKV
import com.xy.alarm.satisfying.R

fun theme(): Int = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
