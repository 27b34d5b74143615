/*
 * Holds registered activities in one shared list, newest last, until unregister removes them. Each
 * register needs a matching unregister, or the activity stays referenced.
 */
package app.ui.common.view

import android.app.Activity

/**
 * The activities alive now, in the order they were created.
 */
class ActivityTracker private constructor() {

    val activities = mutableListOf<Activity>()

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun unregister(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        val instance = ActivityTracker()
    }
}
