/*
 * Callback that receives the AlarmConfig of a clicked alarm.
 */
package app.callback

import app.model.AlarmConfig

/**
 * Note: 点击监听
 */
interface ClickListener {

    fun onClick(alarm: AlarmConfig)
}
