/*
 * Shows a full-screen alarm that wakes the device, plays a looping sound with optional vibration,
 * and closes on a swipe, a tap or a three-minute timeout. initData drives the flow: it turns the
 * screen on, takes a wake lock, loads the alarm from the "alarm_id" extra, picks the layout
 * variant from AlarmTimeUtils.alarmStyle, then starts the timeout, listeners, sound and headset
 * routing. Every exit goes through updateAlarmState, snooze or dismiss, which reschedule through
 * AlarmTimeUtils before stopAlarm and finish. The fields hasAlarmId and alarm are the shared
 * state; without an id the screen runs as a plain timer ring with alarm left null.
 */
package com.norvavio.iihfhdh.main.aallof

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R

import app.model.AlarmConfig
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.TimeConverter

class AlarmRingActivity : BaseActivity() {

    /**
     * Set only after a source has prepared and started; null means nothing is playing, which lets
     * stopAlarm run more than once.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True when the launch intent carried a nonzero "alarm_id"; it selects the alarm layout over
     * the timer layout and decides which notification stopAlarm cancels.
     */
    private var hasAlarmId = false
    private var headsetReceiver: HeadsetPlugReceiver? = null
    private var vibrator: Vibrator? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var alarm: AlarmConfig? = null
    /**
     * Written by the touch listener of whichever panel got the event, 1 for ll_scroll_one and 2
     * for ll_scroll_two, so the shared fling handler knows which gesture to check.
     */
    private var swipeDirection = 0
    /**
     * Holds only the three-minute timeout, which onDestroy clears.
     */
    private val handler = Handler()

    /**
     * Minimum travel in pixels between the fling's down and up events; a swipe from x=100 to x=350
     * moves 250 and counts, one from x=100 to x=250 moves 150 and does not.
     */
    private val flingThreshold = 200F

    private val gestureDetector = GestureDetector(object : GestureDetector.OnGestureListener {
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {

        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {

        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Panel one needs a rightward swipe (e2.x beyond e1.x by more than 200), panel two an
            // upward one (e1.y beyond e2.y); the return value is ignored by the touch listeners.
            if (swipeDirection == 1 && e2.x - e1.x > flingThreshold) {
                updateAlarmState()
            }
            if (swipeDirection == 2 && e1.y - e2.y > flingThreshold) {
                updateAlarmState()
            }
            return false
        }
    })

    override fun getLayoutId(): Int = R.layout.activity_alarm_ring
    override fun initView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the pending timeout keeps it from calling updateAlarmState after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null)
        // headsetReceiver stays null when initData returned early for a missing alarm, so nothing
        // is unregistered then.
        headsetReceiver?.let { unregisterReceiver(it) }
        stopAlarm()
        vibrator?.cancel()
        // Releasing is limited to a held lock, since releasing an unheld one throws.
        if (wakeLock?.isHeld == true) wakeLock?.release()
    }

    private fun registerHeadsetReceiver() {
        headsetReceiver = HeadsetPlugReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(headsetReceiver, intentFilter)
    }

    @SuppressLint("InvalidWakeLockTag")
    override fun initData(savedInstanceState: Bundle?) {
        // These flags let the ring screen appear over the lock screen and switch the display on.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )

        if (wakeLock == null) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.FULL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                "DingDong_Alarm"
            )
        }
        // On a newly created lock nothing is held yet, so release throws; the empty catch swallows
        // that so acquire still runs.
        try {
            wakeLock?.release()
        } catch (e: Exception) {

        }
        // Acquired without a timeout, so the lock stays held until onDestroy releases it.
        wakeLock?.acquire()

        // 0 is both the default and the no-alarm marker, so an id of 0 is handled like a timer
        // launch.
        val intExtra = intent.getIntExtra("alarm_id", 0)
        hasAlarmId = intExtra != 0

        if (intExtra != 0) {
            val foundAlarm = AlarmRepository.getAlarmById(intExtra)
            // An id with no stored alarm (deleted since) closes the screen, so every later step runs
            // with alarm set whenever hasAlarmId is true; the alarm!! reads below rely on this.
            if (foundAlarm == null) {
                finish()
                return
            }
            alarm = foundAlarm
        }
        if (hasAlarmId){
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.ll_timer).visibility = View.GONE
            //hide and show left or right
            if (AlarmTimeUtils.alarmStyle == 0){
                findViewById<LinearLayout>(R.id.ll_scroll_one).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_scroll_two).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.ll_scroll_one).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_scroll_two).visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.tv_name).text = alarm!!.label
            // Displays the current clock time, not the alarm's configured time.
            findViewById<TextView>(R.id.tv_time).text = TimeConverter.formatHourMinute(TimeConverter.currentTimeInSeconds())
            alarm?.let {
                // Only type 1 shows snooze text built from delayTimeInMinutes; every other type
                // gets the close prompt, matching the click handler, where only type 1 snoozes.
                if (it.type == 1){
                    findViewById<TextView>(R.id.tv_delay_time).text = "${it.delayTimeInMinutes}分钟后再响"
                }else if (it.type == 2){
                    findViewById<TextView>(R.id.tv_delay_time).text = "点击关闭提示"
                }else{
                    findViewById<TextView>(R.id.tv_delay_time).text = "点击关闭提示"
                }
            }
        }else{
            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_time).visibility = View.GONE

            findViewById<LinearLayout>(R.id.ll_timer).visibility = View.VISIBLE
            // INVISIBLE keeps ll_scroll_one's layout space while hiding it; ll_scroll_two is
            // removed from layout entirely.
            findViewById<LinearLayout>(R.id.ll_scroll_one).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_scroll_two).visibility = View.GONE

            findViewById<TextView>(R.id.tv_delay_time).text = "点击关闭提示"
        }
        // The background image and button shape follow the same style flag as the panel choice, in
        // both modes.
        if (AlarmTimeUtils.alarmStyle == 0){
            findViewById<ImageView>(R.id.iv_alarm_bg).setImageResource(R.drawable.alarm_ring_bg)
            findViewById<TextView>(R.id.tv_delay_time).setBackgroundResource(R.drawable.shape_delay_time_bg)
        }else{
            findViewById<ImageView>(R.id.iv_alarm_bg).setImageResource(R.drawable.alarm_ring_bg_two)
            findViewById<TextView>(R.id.tv_delay_time).setBackgroundResource(R.drawable.shape_delay_bg)
        }

        //3分钟后自动关闭
        handler.postDelayed(object : Runnable {
            // 3 * 60 * 1000 = 180000 ms; the timeout takes the same path as a swipe, so the alarm
            // is updated and rescheduled as if dismissed, not snoozed.
            override fun run() {
                updateAlarmState()
            }
        }, 3 * 60 * 1000L)

        setupClickListeners()
        playAlarmSound()
        setHeadsetAudioRouting()
        // Registration comes last, after the early return for a missing alarm, so onDestroy's null
        // check covers that case.
        registerHeadsetReceiver()

    }

    /**
     * Can run repeatedly: after the first call mediaPlayer is null and the null-safe calls do
     * nothing, which matters because snooze, dismiss and onDestroy all reach it. Notification 9998
     * is cancelled for alarm launches and 9999 for timer launches.
     */
    private fun stopAlarm() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        if (hasAlarmId) {
            AlarmTimeUtils.cancelNotification(9998)
        } else {
            AlarmTimeUtils.cancelNotification(9999)
        }
        vibrator?.cancel()
    }

    /**
     * Volume is stored as a percentage, e.g. 60 becomes 0.6f on both channels; with no alarm the
     * player uses full volume and the default alarm tone, and does not vibrate.
     */
    private fun playAlarmSound() {
        var volumeFloat = 1.0f
        alarm?.let {
            if (it.isVibrate) {
                startVibration()
            }
        }
        alarm?.let {
            volumeFloat = it.volume.toFloat() / 100
        }
         var path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()
        alarm?.let {
            path = it.soundUri
        }
        // A stored sound that can't be played gives way to the default alarm tone.
        for (source in listOf(path, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()).distinct()) {
            // distinct() drops the second attempt when soundUri already equals the default URI, so
            // a timer launch tries the default tone only once.
            try {
                val player = MediaPlayer()
                player.setDataSource(this, Uri.parse(source))
                player.setVolume(volumeFloat, volumeFloat)
                // Looping keeps the sound going until stopAlarm; if every source throws, mediaPlayer
                // stays null and only vibration, if any, remains.
                player.isLooping = true
                // prepare is synchronous; an unreadable source throws here and the loop moves on
                // to the next one.
                player.prepare()
                player.start()
                mediaPlayer = player
                break
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Runs on a fling or the timeout. With no alarm it just dismisses. A type-1 alarm with days ==
     * -1 is disabled; any other type stays enabled only if some delay field is positive. For
     * example, a type-2 alarm with all four delay fields at 0 is disabled and saved, yet dismiss
     * still passes it to scheduleCommemorationAlarm.
     */
    private fun updateAlarmState() {
        if (alarm == null) {
            dismiss()
            return
        }
        if (alarm!!.type == 1){
            if (alarm != null && alarm!!.days == -1) {
                alarm?.isEnabled = false
            }
        }else{
            if (alarm!!.delayTimeMonth > 0
                || alarm!!.delayTimeDay > 0
                || alarm!!.delayTimeHour > 0
                || alarm!!.delayTimeMinutes > 0
            ){
            }else{
                alarm?.isEnabled = false
            }
        }

        // The saved object carries the isEnabled change before dismiss hands the same object to
        // the scheduler.
        AlarmRepository.updateAlarm(alarm!!)
        dismiss()
    }

    /**
     * Both panels feed one GestureDetector; returning true from onTouch keeps the MOVE and UP
     * events coming, which the detector needs in order to see a fling.
     */
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.ll_scroll_one).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                swipeDirection = 1
                gestureDetector.onTouchEvent(event)
                return true
            }
        })
        findViewById<LinearLayout>(R.id.ll_scroll_two).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                swipeDirection = 2
                gestureDetector.onTouchEvent(event)
                return true
            }
        })
        findViewById<TextView>(R.id.tv_delay_time).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // A tap snoozes only a type-1 alarm; every other alarm and every timer launch
                // dismisses with rescheduling.
                if (hasAlarmId) {
                    if (alarm != null && alarm!!.type == 1) {
                        snooze()
                    } else if (alarm != null && alarm!!.type == 2) {
                        dismiss()
                    } else {
                        dismiss()
                    }
                } else {
                    dismiss()
                }
            }
        })

    }

    /**
     * 监听耳机事件
     * android.intent.action.HEADSET_PLUG
     * 0 拔出
     * 1 连接
     */
    inner class HeadsetPlugReceiver : BroadcastReceiver() {
        /**
         * Acts only on state 1 (plugged in); an unplug or a missing extra is ignored, so the
         * routing set earlier stays as it was.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            val hasExtra = intent.hasExtra("state")
            if (hasExtra) {
                val headsetPlug = intent.getIntExtra("state", 0)
                if (headsetPlug != 0) {
                    if (headsetPlug == 1) {
                        //耳机被插入了
                        setHeadsetAudioRouting()
                    }
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun setHeadsetAudioRouting() {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (audioManager.isWiredHeadsetOn) {
            if (AlarmTimeUtils.alarmEarphone == 1) {
                audioManager.isMicrophoneMute = false
                audioManager.isSpeakerphoneOn = true
                volumeControlStream = AudioManager.STREAM_MUSIC
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            } else {
                audioManager.isSpeakerphoneOn = false
            }
        }
    }

    /**
     * Called only for a non-null type-1 alarm, so alarm!! holds. The next ring is scheduled with
     * delayTimeInMinutes * 60, e.g. 10 minutes gives 600. The alarm is not saved to the repository
     * here, and dismiss(false) skips the repeat scheduling.
     */
    private fun snooze() {
        stopAlarm()
        val alarm = alarm!!
        AlarmTimeUtils.scheduleAlarm(alarm, alarm.delayTimeInMinutes * 60)
        val toast = Toast.makeText(
            this,
            alarm.delayTimeInMinutes.toString() + "分钟后再次响铃",
            Toast.LENGTH_LONG
        )
        toast.show()
        dismiss(false)
    }

    /**
     * The default true lets repeat and commemoration scheduling advance; snooze passes false
     * because it has already scheduled the next ring.
     */
    private fun dismiss(rescheduleRepeating: Boolean  = true) {
        if (alarm != null) {
            if (alarm!!.type == 1) {
                // Type 1 is rescheduled only for days above zero, and not after a snooze; other
                // types are always passed to scheduleCommemorationAlarm.
                if (alarm!!.days > 0 && rescheduleRepeating) {
                    AlarmTimeUtils.scheduleRepeatAlarm(alarm!!, rescheduleRepeating)
                }
            } else if (alarm!!.type == 2) {
                AlarmTimeUtils.scheduleCommemorationAlarm(
                    alarm!!, rescheduleRepeating
                )
            } else  {
                AlarmTimeUtils.scheduleCommemorationAlarm(alarm!!, rescheduleRepeating)
            }
        }

        stopAlarm()
        finish()
        // Zero animations close the screen without a transition.
        overridePendingTransition(0,0)

    }

    /**
     * vibrate treats the array as wait, buzz durations, so this is 1 s off and 1 s on; repeat
     * index 0 loops the pattern until cancel is called in stopAlarm or onDestroy.
     */
    private fun startVibration() {
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        val pattern = longArrayOf(1000, 1000)
        vibrator?.vibrate(pattern, 0)
    }

}
