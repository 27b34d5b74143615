package com.lorvirio.clock.ui.fragment

import com.ui.common.view.GuidePrefs
import com.norvavio.iihfhdh.bvbcbcb.jjhdhde.GuideDialog

internal object GuideDismissListener : GuideDialog.DismissListener {
    override fun dismiss() {
        // Every dismissal stores true under "isGuideFirst"; nothing here resets it.
        GuidePrefs.get().put("isGuideFirst", true)
    }
}
