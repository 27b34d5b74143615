/*
 * Reads the app's version name from its own package info, giving empty text when none is set, and
 * the device's make and model from Build constants.
 */
package app.ui.common.view

import android.os.Build
import com.gfghh.cnncn.pwppp.ApplicationHost

object AppInfo {
    fun getVersionName(): String {
        val context = ApplicationHost.context()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}

object DeviceInfo {
    fun getManufacturer(): String = Build.MANUFACTURER

    fun getBrand(): String = Build.BRAND

    fun getModel(): String = Build.MODEL
}
