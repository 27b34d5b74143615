package app.core.common.state

import app.ui.common.view.PrefsStore

/**
 * The user's agreement, stored under "isAgreed", which SplashActivity reads: off asks again.
 */
object FeatureSwitch {
    fun setEnabled(enabled: Boolean) {
        PrefsStore.putBoolean("isAgreed", enabled)
    }
}
