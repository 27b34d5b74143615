/*
 * The answer is stored at once through PrefsStore, which applies the write in the background.
 */
package app.core.common.state

import app.ui.common.view.PrefsStore

/**
 * The user's agreement, stored under "isAgreed", which SplashActivity reads: off asks again.
 */
object AgreementFlag {
    fun setAgreed(agreed: Boolean) {
        PrefsStore.putBoolean("isAgreed", agreed)
    }
}
