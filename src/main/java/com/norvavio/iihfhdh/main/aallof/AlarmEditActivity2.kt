/*
 * Sets up an alarm-editing screen. It builds a default alarm, shows its time on a circular picker
 * and a row of seven day toggles, and saves the alarm once the permission check has passed. The
 * alarm field is the shared state: the picker callbacks and each DayToggleListener write into it,
 * and saveAndFinish reads it. Because alarm is lateinit and assigned in initView, initView must
 * have run before any handler touches it. A first tap on the screen overlay switches the guide
 * layout, and saving schedules and stores the alarm before closing the activity.
 */
package com.norvavio.iihfhdh.main.aallof

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.calrera.fhdje.vbcnnc.circlepicker.CirclePickerView
import com.umeng.analytics.MobclickAgent
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.norvavio.iihfhdh.main.mminkd.PermissionActivity
import com.xy.alarm.satisfying.R
import app.model.Alarm
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.TimeConverter
import app.ui.ext.checkPermission
import app.ui.ext.checkStorage
import app.ui.ext.storagePermissions
import app.ui.common.view.ClickThrottler
import app.ui.common.view.StatusBarUtils
import timerpicker.ui.widget.circle.listener.TimerChangeListener as OnTimerChangeListener
import app.ui.dialog.PictureDialog as AlarmPermissionDialog
import app.ui.dialog.TimePickerDialog
import java.util.ArrayList
import kotlin.math.pow

class AlarmEditActivity2 : BaseActivity() {
    /**
     * Internal so that DayToggleListener can edit its days mask in place.
     */
    internal lateinit var alarm: Alarm
    private var timePicker: TimePickerDialog? = null
    /**
     * Set on the first overlay tap, so the guide layout switch runs at most once.
     */
    private var guideShown = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the permission request, checkStorage decides whether the pending save
        // goes ahead.
        if (requestCode == app.ui.ext.requestCode) {
            checkStorage { saveAndFinish() }
        }
    }

    override fun initView() {
        alarm = AlarmTimeUtils.createDefaultAlarm()
        alarm.id = 1
        alarm.label = "闹钟1"
        // days is a bit mask in which bit n matches day index n in addDayViews. The value 31 sets
        // bits 0 to 4, so five of the seven day buttons start checked.
        alarm.days = 31
        // Splits minutes of the day into hour and minute, so 425 gives 7 and 5.
        setTimerTime(alarm.timeInMinutes / 60, alarm.timeInMinutes % 60)
        // Must come after the days assignment, since each button's starting checked state is read
        // from alarm.days.
        addDayViews()
    }

    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "Guide")
        StatusBarUtils.applyTopMargin(this, findViewById<TextView>(R.id.tv_title2))
        StatusBarUtils.setStatusBar(this, true)
        
        ClickThrottler.throttleClicks(findViewById<LinearLayout>(R.id.ll_selected_time), object : ClickThrottler.ClickAction {
            override fun perform() {
                // Opens at the alarm's current minutes, so it reflects any earlier drag on the
                // circle picker.
                timePicker = TimePickerDialog(this@AlarmEditActivity2, alarm.timeInMinutes)
                timePicker?.listener = object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(time: Int) {
                        // Moves the circle picker and reinstalls its listener. The alarm's minutes
                        // are written only through updateTimeText, from the picker's callbacks.
                        setTimerTime(time / 60, time % 60)
                    }
                }
                timePicker?.show()
            }
        })

        ClickThrottler.throttleClicks(findViewById<TextView>(R.id.tv_later), object : ClickThrottler.ClickAction {
            override fun perform() {
                finish()
            }
        })

        ClickThrottler.throttleClicks(findViewById<TextView>(R.id.tv_add), object : ClickThrottler.ClickAction {
            override fun perform() {
                checkPermissionAndSave()
            }
        })

        // Shown every time initData runs, and confirming opens PermissionActivity.
        AlarmPermissionDialog(this).apply {
            listener = object : AlarmPermissionDialog.OnConfirmListener {
                override fun onConfirm() {
                    this@AlarmEditActivity2.startActivity(Intent(this@AlarmEditActivity2, PermissionActivity::class.java))
                }
            }
        }.show()

        findViewById<ImageView>(R.id.iv_screen).setOnClickListener { 
            if (!guideShown) {
                guideShown = true
                // 显示隐藏的标题
                findViewById<TextView>(R.id.tv_title2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title1).visibility = View.GONE
                findViewById<TextView>(R.id.tv_hour).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_colon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_minute).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_week_time).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_time_guide).visibility = View.GONE
                findViewById<LinearLayout>(R.id.edit_alarm_days_holder).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_add_alarm).setBackgroundColor(resources.getColor(R.color.xt_line))
                findViewById<ImageView>(R.id.iv_week_guide).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_guide_time).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_screen).visibility = View.GONE
                findViewById<CirclePickerView>(R.id.timer).animateIfEnabled(true)
                findViewById<TextView>(R.id.tv_guide_status).text = "滑动圆圈或点击数字设置闹钟"
                findViewById<TextView>(R.id.tv_guide_status).setTextColor(Color.parseColor("#999999"))
            }
        }
    }

    private fun setTimerTime(hour: Int, minute: Int) {
        // The picker works in angles, and updateTimeText turns the angles it reports back into
        // hour and minute.
        val degree = TimeConverter.timeToAngle720(hour, minute)
        findViewById<CirclePickerView>(R.id.timer).apply {
            setInitialTime(degree)
            setOnTimerChangeListener(object : OnTimerChangeListener {
                // No action when a drag ends, because the time was already stored on each change.
                override fun onTimeEnd() {
                }

                override fun onTimeChanged(time: Float) {
                    updateTimeText(time, true)
                }

                override fun onInitialTime(time: Float) {
                    // Initial placement uses minute precision because fiveMinuteStep keeps its
                    // false default.
                    updateTimeText(time)
                }
            })
        }
    }

    /**
     * fiveMinuteStep is true while the thumb is dragged, so a drag moves in five-minute steps.
     * The result is written back as minutes of the day: "07:05" gives 425.
     */
    private fun updateTimeText(degree: Float, fiveMinuteStep: Boolean = false) {
        // The result is split at the colon, with index 0 as the hour and index 1 as the minute.
        val time = TimeConverter.sweepToEndTime(degree, fiveMinuteStep).split(":")
        val hour = time[0].toInt()
        val minute = time[1].toInt()
        // Pads to two digits, so 7 becomes "07", matching the %02d form written to tv_week_time.
        findViewById<TextView>(R.id.tv_hour).text = if (hour < 10) "0$hour" else "$hour"
        findViewById<TextView>(R.id.tv_minute).text = if (minute < 10) "0$minute" else "$minute"
        findViewById<TextView>(R.id.tv_week_time).text = String.format("%02d:%02d", hour, minute)
        alarm.timeInMinutes = hour * 60 + minute
    }

    // Saves the alarm once the permission check has passed
    @SuppressLint("CheckResult")
    private fun checkPermissionAndSave() {
        // Passes request code 2 with storagePermissions and runs saveAndFinish from the callback.
        // onActivityResult offers a second path to the same save through checkStorage.
        checkPermission(storagePermissions, 2) { saveAndFinish() }
    }

    private fun saveAndFinish() {
        // 确保星期不为空
        if (alarm.days <= 0) {
            // A positive mask is kept. With no day chosen, a negative marker is stored by
            // comparing the alarm with the current minute of the day: 425 against a current 600
            // gives -2, and against 300 gives -1. An equal time also gives -2.
            alarm.days = if (alarm.timeInMinutes > AlarmTimeUtils.currentMinutesOfDay()) -1 else -2
        }
        // Id, enabled flag and days are all set before scheduleRepeatAlarm and addAlarm, so both
        // calls receive the final state.
        AlarmTimeUtils.alarmId = alarm.id
        alarm.isEnabled = true
        AlarmTimeUtils.scheduleRepeatAlarm(alarm, true)
        AlarmRepository.addAlarm(alarm)
        finish()
    }

    private fun addDayViews() {
        val weekDays: ArrayList<String> = AlarmTimeUtils.getWeekDays()
        Log.e("alarm day", weekDays.toString())
        listOf(0, 1, 2, 3, 4, 5, 6).forEach { dayIndex ->
            val alarmBit = 2.0.pow(dayIndex.toDouble()).toInt()
            Log.e("alarm pow", "$alarmBit")
            // Inflated with the holder as parent for layout params but not attached, so the
            // addView below adds it exactly once.
            val dayText = layoutInflater.inflate(R.layout.day_button,
                findViewById<LinearLayout>(R.id.edit_alarm_days_holder), false) as TextView

            Log.e("alarm dayText", "${weekDays[dayIndex]}")
            dayText.text = weekDays[dayIndex]
            var checked = false
            // A zero or negative mask leaves every button unchecked, so the -1 and -2 markers
            // never light a day.
            if (alarm.days > 0) {
                checked = alarm.days and alarmBit != 0
            }
            Log.e("alarm check", "$checked")
            dayText.background = AlarmTimeUtils.getAlarmIcon(this, checked)
            dayText.setTextColor(resources.getColor(if (checked) R.color.color_d73e4e else R.color.color_999999))
            // Each button gets its own listener holding its bit, and that listener edits
            // alarm.days directly.
            dayText.setOnClickListener(DayToggleListener(alarmBit, dayText, this@AlarmEditActivity2, weekDays))
            findViewById<LinearLayout>(R.id.edit_alarm_days_holder).addView(dayText)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_alarm_edit2
}
