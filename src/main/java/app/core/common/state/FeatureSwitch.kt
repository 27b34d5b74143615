package app.core.common.state

import app.ui.common.view.PrefsStore

/**
 * The permission screen's switch, stored under "isCheck".
 */
object FeatureSwitch {
    fun setEnabled(enabled: Boolean) {
        PrefsStore.putBoolean("isCheck", enabled)
    }
}
