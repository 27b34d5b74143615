/*
 * Toggles vibration for the alarm being edited inside a loadInter callback, treating the switch
 * label's text as the current state and writing the result to the shared static alarm's isVibrate
 * flag.
 */
package com.norvavio.iihfhdh.main.aallof

import android.view.View
import android.widget.TextView
import app.ui.ext.loadInter
import com.xy.alarm.satisfying.R

class ShakeSwitchClickListener(private val activity: AddIntervalAlarmActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadInter {
            val vibrator = activity.vibrator
            // Without a usable vibrator the switch always stays off
            if (vibrator == null || !vibrator.hasVibrator()) {
                AddIntervalAlarmActivity.alarm.isVibrate = false
                activity.findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
            } else {
                // The label text, not isVibrate, decides which way to toggle, so each branch must
                // update the text and the flag together.
                if (activity.findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text == "开") {
                    AddIntervalAlarmActivity.alarm.isVibrate = false
                    activity.findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"
                } else {
                    AddIntervalAlarmActivity.alarm.isVibrate = true
                    activity.findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "开"
                }
            }
        }
    }
}
