/*
 * appTasks lists only this app's own tasks, so other apps are untouched; finishAndRemoveTask ends
 * each task's activities.
 */
package app.ui.common.view

import android.app.ActivityManager
import android.content.Context
import com.gfghh.cnncn.pwppp.ApplicationHost

/**
 * Closes the app: finishes every task of the app and removes it from recents.
 */
class ClearTask {
    fun execute() {
        val manager = ApplicationHost.context().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (task in manager.appTasks) {
            task.finishAndRemoveTask()
        }
    }
}
