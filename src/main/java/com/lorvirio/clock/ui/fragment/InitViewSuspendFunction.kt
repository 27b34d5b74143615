package com.lorvirio.clock.ui.fragment

import app.alarm.timer.AlarmTimeUtils
import com.util.ui.ext.showActionDialog
import com.norvavio.iihfhdh.main.aallof.AddAlarmActivity

internal fun AlarmFragment.initViewSuspendFunction() {
    showActionDialog(requireActivity()) {
        // Assigned just before launch, so the currentAlarm!! below cannot fail.
        currentAlarm = AlarmTimeUtils.createDefaultAlarm()
        AddAlarmActivity.launch(activity!!, currentAlarm!!, this@initViewSuspendFunction)
        refreshAlarmList()
    }
}
