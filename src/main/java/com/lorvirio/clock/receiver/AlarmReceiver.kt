/*
 * Starts an Activity from a broadcast. FLAG_ACTIVITY_NEW_TASK is required because a receiver's
 * context is not an Activity. A broadcast without alarm_id passes 0 on.
 */
package com.lorvirio.clock.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norvavio.iihfhdh.main.aallof.AlarmRingActivity

/**
 * Receives the AlarmManager broadcast of an alarm and opens the ringing screen for its alarm_id.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.startActivity(Intent(context, AlarmRingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("alarm_id", intent.getIntExtra("alarm_id", 0))
        })
    }
}
