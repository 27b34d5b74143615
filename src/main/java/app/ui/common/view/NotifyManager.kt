/*
 * One shared instance clears every notification this app has posted, through the system
 * NotificationManager taken from the application context.
 */
package app.ui.common.view

import android.app.NotificationManager
import android.content.Context
import com.gfghh.cnncn.pwppp.ApplicationHost

/**
 * The app's notifications.
 */
class NotifyManager private constructor() {
    companion object {
        private val instance = NotifyManager()
        fun getInstance(): NotifyManager = instance
    }

    fun cancelAll() {
        val manager = ApplicationHost.context().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
    }
}
