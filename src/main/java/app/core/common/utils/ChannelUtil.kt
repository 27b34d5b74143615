/*
 * Reads the channel name from the app's own manifest meta-data; a value of any type is turned into
 * text with toString.
 */
package app.core.common.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel, read from the manifest's UMENG_CHANNEL meta-data ("" when absent).
 */
object ChannelUtil {
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
    }
}
