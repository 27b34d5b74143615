package com.tallaria.fkkdde.vvvicd

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.event.dialog.confirm.CancelConfirmDialog

class TimerService : Service() {
    @JvmField
    val eventBus = EventBus.getDefault()
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Registered here and unregistered in onDestroy, so the bus never holds a destroyed
        // service.
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }


    /**
     * Delivered on the main thread. A CancelConfirmDialog event drops the foreground state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CancelConfirmDialog) {
        stopForegroundCompat()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Id is the clock's millisecond value mod 10000, so it falls in 0..9999; e.g.
            // 1700000012345 gives 2345. A new id is picked on every start command.
            val notificationId = (System.currentTimeMillis() % 10000).toInt()
            val channel = NotificationChannel("Notifa", "timer_news", NotificationManager.IMPORTANCE_HIGH)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(application, "Notifa")
            val notification: Notification = builder.build()
            startForeground(notificationId, notification)
        }
        // The system does not recreate the service after killing it unless a new start command
        // arrives.
        return Service.START_NOT_STICKY
    }

    fun stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, true also removes the foreground notification. Below O,
            // startForeground was never called, so the service stops itself instead.
            stopForeground(true)
        } else {
            stopSelf()
        }
    }

}
