/*
 * Runs a one-second countdown on the main thread, driven entirely by EventBus commands. A
 * SpeedState.Start sets the seconds and schedules the tick runnable, and Pause and Finish remove
 * it. Every state change goes through publish, which saves it through AlarmTimeUtils and posts it
 * for the screen. When the count reaches zero, the service opens AlarmRingActivity. onStartCommand
 * puts the service in the foreground on Android O and later, and each TimerStoppedEvent the
 * service posts on stop or finish takes it out again.
 */
package com.tallaria.fkkdde.vvvicd

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.event.dialog.confirm.TimerStoppedEvent
import app.alarm.timer.AlarmTimeUtils
import app.speedtest.state.SpeedState
import com.norvavio.iihfhdh.main.aallof.AlarmRingActivity

class TimerService : Service() {
    @JvmField
    val eventBus = EventBus.getDefault()

    /** Seconds left in the countdown. */
    private var remaining = 0
    /**
     * The tick and every subscriber run on the main looper, so remaining is only touched from one
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // Example: Start with 3 publishes Running(3). The ticks then publish Running(2) and
            // Running(1), and the third tick reaches 0 and calls finishCountdown three seconds
            // after the start.
            remaining--
            if (remaining <= 0) {
                finishCountdown()
            } else {
                publish(SpeedState.Running(remaining))
                // The runnable reschedules itself, so only one tick stays pending as long as every
                // start removes callbacks first.
                handler.postDelayed(this, 1000)
            }
        }
    }
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Because the Start subscription is sticky, registering here delivers a Start that was
        // posted before the service was created.
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(tick)
        eventBus.unregister(this)
    }

    /**
     * Start command (posted sticky by the timer screen): counts down from its duration, once a
     * second.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(command: SpeedState.Start) {
        // Removing the sticky event keeps the same Start from being delivered again on the next
        // registration.
        eventBus.removeStickyEvent(command)
        // Clearing any pending tick keeps a restart from counting down at double rate.
        handler.removeCallbacks(tick)
        // A zero or negative duration leaves the timer idle and publishes nothing.
        if (command.duration <= 0) {
            return
        }
        remaining = command.duration
        publish(SpeedState.Running(remaining))
        handler.postDelayed(tick, 1000)
    }

    /**
     * Pause command: holds the countdown at the seconds left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(command: SpeedState.Pause) {
        handler.removeCallbacks(tick)
        publish(SpeedState.Paused(remaining))
    }

    /**
     * Stop command: ends the countdown without ringing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(command: SpeedState.Finish) {
        handler.removeCallbacks(tick)
        remaining = 0
        publish(SpeedState.Stopped)
        eventBus.post(TimerStoppedEvent())
    }

    /**
     * The screen follows Stopped with Reset; storing it lets the next start begin from the set time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(command: SpeedState.Reset) {
        AlarmTimeUtils.saveTimerState(command)
    }

    /**
     * Saving before posting means the stored state is already updated when subscribers handle the
     * event.
     */
    private fun publish(state: SpeedState) {
        AlarmTimeUtils.saveTimerState(state)
        eventBus.post(state)
    }

    /**
     * At zero: marks the timer as ended, opens the ring screen (no alarm id: its timer layout) and
     * leaves the foreground state.
     */
    private fun finishCountdown() {
        remaining = 0
        AlarmTimeUtils.isTimerEnd = true
        publish(SpeedState.Running(0))
        startActivity(Intent(this, AlarmRingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        publish(SpeedState.Stopped)
        eventBus.post(TimerStoppedEvent())
    }


    /**
     * Delivered on the main thread. A TimerStoppedEvent drops the foreground state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerStoppedEvent) {
        stopForegroundCompat()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Example: a start at a time ending in 12345 ms gives id 2345. Ids range from 0 to
            // 9999.
            val notificationId = (System.currentTimeMillis() % 10000).toInt()
            val channel = NotificationChannel("Notifa", "timer_news", NotificationManager.IMPORTANCE_HIGH)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A repeat call with the same channel id does not create a second channel.
            notificationManager.createNotificationChannel(channel)
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(application, "Notifa")
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            val notification: Notification = builder.build()
            startForeground(notificationId, notification)
        }
        // If the process is killed, the system does not recreate the service on its own.
        return Service.START_NOT_STICKY
    }

    fun stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the notification. The service itself keeps running.
            stopForeground(true)
        } else {
            // Below O the service never entered the foreground, so it ends itself instead.
            stopSelf()
        }
    }

}
