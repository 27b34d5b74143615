/*
 * Marks the alarm guide as seen by storing true under the isGuideFirst key when its dialog is
 * dismissed.
 */
package com.lorvirio.clock.ui.fragment

import app.ui.common.view.PrefsStore
import app.alarm.guide.AlarmGuideDialog as GuideDialog

internal object GuideDismissListener : GuideDialog.DismissListener {
    override fun dismiss() {
        PrefsStore.put("isGuideFirst", true)
    }
}
