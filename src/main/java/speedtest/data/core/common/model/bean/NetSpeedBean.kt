package speedtest.data.core.common.model.bean

import java.io.Serializable

/**
 * One speed result as the detail screen shows it.
 */
data class NetSpeedBean(
    val wifiName: String?,
    val downSpeed: String?,
    val upSpeed: String?,
    val ping: String?,
    val createTime: String?,
    val deviceModel: String?
) : Serializable
