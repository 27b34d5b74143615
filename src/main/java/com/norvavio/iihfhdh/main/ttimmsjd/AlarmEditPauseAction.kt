/*
 * A click action whose only work, done inside the runTask callback, is the static
 * publishStateStatic call for the activity.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import app.ui.common.view.ClickThrottler
import app.ui.ext.loadInter as runTask

/**
 * 暂停按钮：重新发布状态，运行中的计时就此暂停。
 */
class AlarmEditPauseAction(private val activity: AlarmEditActivity) : ClickThrottler.ClickAction {

    override fun perform() {
        activity.runTask {
            // Only republishes state. Records and the adapter are left untouched.
            AlarmEditActivity.publishStateStatic(activity)
        }
    }
}
