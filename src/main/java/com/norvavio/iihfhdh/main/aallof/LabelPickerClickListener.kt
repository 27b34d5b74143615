/*
 * Lets the user rename an interval alarm inside a loadInter callback: it logs an analytics event,
 * closes the activity's other dialogs, then opens a text dialog seeded with the current name and
 * stores that dialog in the activity's nameDialog field.
 */
package com.norvavio.iihfhdh.main.aallof

import android.text.TextUtils
import android.widget.TextView
import app.ui.common.view.ClickThrottler
import app.ui.dialog.EditTextDialog
import app.ui.ext.loadInter
import com.umeng.analytics.MobclickAgent
import com.xy.alarm.satisfying.R

class LabelPickerClickListener(private val activity: AddIntervalAlarmActivity) : ClickThrottler.ClickAction {
    override fun perform() {
        activity.loadInter {
            MobclickAgent.onEvent(activity, "Select_Alarm_Label")
            activity.dismissDialogs()
            activity.nameDialog = EditTextDialog(activity, activity.alarmName)
            activity.nameDialog?.listener = object : EditTextDialog.OnTextConfirmListener {
                override fun onConfirm(text: String) {
                    // Blank input keeps the previous name, but the label below is still refreshed
                    // either way.
                    if (!TextUtils.isEmpty(text)) {
                        activity.alarmName = text
                    }
                    activity.findViewById<TextView>(R.id.add_interval_alarm_name).text = activity.alarmName
                }
            }
            activity.nameDialog?.show()
        }
    }
}
