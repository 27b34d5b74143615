/*
 * Inside the activity's loadInter block, creates a default alarm, stores it as currentAlarm,
 * passes it to AddAlarmActivity, then refreshes list visibility.
 */
package com.lorvirio.clock.ui.fragment

import app.alarm.timer.AlarmTimeUtils
import app.alarm.clock.ui.AlarmClockFragment as AlarmFragment
import app.ui.ext.loadInter
import com.norvavio.iihfhdh.main.aallof.AddAlarmActivity

internal fun AlarmFragment.initViewSuspendFunction() {
    requireActivity().loadInter {
        currentAlarm = AlarmTimeUtils.createDefaultAlarm()
        AddAlarmActivity.launch(activity!!, currentAlarm!!, this@initViewSuspendFunction)
        updateListVisibility()
    }
}
