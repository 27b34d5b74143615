/*
 * Opens a time picker seeded with the current minutes and seconds and writes the chosen total back
 * through applyTime. The dialog is shown only after its listener and first wheel limit are set.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import app.ui.common.view.ClickThrottler
import app.ui.dialog.TimePickerDialog
import app.ui.ext.loadInter as runTask

/**
 * 自定义拾取：以当前分、秒计算初始秒数弹出时间选择框，选择后写回分、秒。
 */
class AlarmEditPickerAction(private val host: AlarmEditActivity) : ClickThrottler.ClickAction {

    override fun perform() {
        host.runTask {
            val mm: Int = AlarmEditActivity.getMinutes(host)
            val ss: Int = AlarmEditActivity.getSeconds(host)
            // The dialog takes one total in seconds, so 3 minutes 20 seconds gives 200.
            val param: Int = mm * 60 + ss
            val picker: TimePickerDialog = TimePickerDialog(host, param)

            val listener: TimePickerDialog.OnTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(total: Int) {
                    val minutes: Int = total / 60
                    val seconds: Int = total % 60
                    // The chosen total is split back the same way, so 200 gives 3 and 20.
                    AlarmEditActivity.applyTime(host, minutes, seconds)
                }
            }

            picker.listener = listener
            picker.firstWheelMax = 59
            picker.show()
        }
    }
}
