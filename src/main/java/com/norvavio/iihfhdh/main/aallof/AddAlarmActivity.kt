/*
 * Edits one AlarmConfig, either a new one (id 0) or an existing one, handed in through launch and
 * held in the companion object, then schedules and stores it. initView copies the alarm into the
 * screen's fields and builds the weekday toggles. initData wires up the pickers, name dialog,
 * vibrate switch and save button. Every change to the time or days writes them back to the alarm
 * and redraws the time-until-ringing tip. Saving goes through a storage permission check and an
 * optional tip dialog to saveAlarm, which schedules the alarm, adds it to AlarmRepository,
 * notifies the callback and closes the screen.
 */
package com.norvavio.iihfhdh.main.aallof

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import com.umeng.analytics.MobclickAgent
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.norvavio.iihfhdh.main.mminkd.HelpActivity
import com.xy.alarm.satisfying.R
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.RingtonePlayer
import app.callback.StringCallback
import app.model.AlarmConfig
import app.ui.common.view.ClickThrottler
import app.utils.LogUtils
import app.ui.common.view.PrefsStore as KeyValueStore
import app.ui.common.view.StatusBarUtils
import app.ui.dialog.EditTextDialog
import app.ui.dialog.TipDialog
import app.ui.ext.checkPermission
import app.ui.ext.checkStorage
import app.ui.ext.loadNativeAd
import app.ui.ext.loadInter
import app.ui.ext.storagePermissions
import kotlin.math.pow

/**
 * As a PopupWindow dismiss listener, it stops ringtone playback and closes both dialogs whenever a
 * popup closes.
 */
class AddAlarmActivity : BaseActivity(), PopupWindow.OnDismissListener {
    /**
     * Hour and minute read from the wheels. Together they give the alarm time as hour * 60 +
     * minute, so 7 and 30 give 450.
     */
    private var hour = 0
    private var minute = 0

    /**
     * Weekday bitmask when positive, with bit i standing for the i-th entry of getWeekDays. When
     * no day is picked it holds -1 or -2 instead, so every read of the bits checks the sign first.
     */
    private var repeatDays = 0
    private var alarmName = ""
    private var ringtone = ""
    private var volume = 0
    private var soundTitle = ""
    private var nameDialog: EditTextDialog? = null
    private var tipDialog: TipDialog? = null
    /**
     * Becomes the alarm's id on save. For a new alarm it is also the number in its default name.
     */
    private var labelIndex = 0
    private var vibrator: Vibrator? = null

    companion object {
        /**
         * Shared between launch and the activity instance. The screen changes this same object in
         * place, so the caller's AlarmConfig carries the edits. It stays uninitialized after the
         * process is restarted, which hasAlarm detects.
         */
        private lateinit var alarm: AlarmConfig
        private var eventListener: StringCallback? = null

        /**
         * The alarm and callback must be set before the activity starts, since initView and
         * initData read them from here rather than from Intent extras.
         */
        fun launch(activity: Activity, alarm: AlarmConfig, callback: StringCallback?) {
            this.alarm = alarm
            eventListener = callback
            activity.startActivity(Intent(activity, AddAlarmActivity::class.java))
        }

        private fun hasAlarm() = this::alarm.isInitialized
    }

    // Restored after the process was killed, the screen has no alarm to edit, so it closes.
    override fun initContent(savedInstanceState: Bundle?) {
        if (hasAlarm()) super.initContent(savedInstanceState) else finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When returning from the tip request, the save check is run again once storage access is
        // granted.
        if (requestCode == app.ui.ext.requestCode) {
            checkStorage { checkTipAndSave() }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_normal_alarm
    }

    override fun initView() {
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).value =
            alarm.timeInMinutes / 60
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).value =
            alarm.timeInMinutes % 60
        // Id 0 marks a new alarm. Its number is the stored alarmId plus one, or 1 when the
        // repository is empty. Its sound settings come from the last used config when there is
        // one, otherwise from the alarm passed in.
        if (alarm.id == 0) {
            val alarms = AlarmRepository.getAlarms()
            labelIndex = if (alarms.size == 0) {
                1
            } else {
                AlarmTimeUtils.alarmId + 1
            }
            alarmName = "闹钟$labelIndex"
            repeatDays = 0
            val lastConfig = AlarmTimeUtils.lastConfig
            if (lastConfig != null) {
                soundTitle = lastConfig.soundTitle
                ringtone = lastConfig.soundUri
                volume = lastConfig.volume
            } else {
                soundTitle = alarm.soundTitle
                ringtone = alarm.soundUri
                volume = alarm.volume
            }
        } else {
            labelIndex = alarm.id
            repeatDays = alarm.days
            alarmName = alarm.label
            soundTitle = alarm.soundTitle
            ringtone = alarm.soundUri
            volume = alarm.volume
            val findViewById = findViewById<TextView>(R.id.add_normal_alarm_shake_switch)
            var str = "关"
            // The switch text doubles as the vibrate state: the click handler reads it back to
            // decide which way to toggle.
            if (alarm.isVibrate) {
                str = "开"
            }
            findViewById.text = str
        }
        // Runs after the branch above: with a vibrator the switch shows the alarm's own setting,
        // without one isVibrate is turned off.
        updateVibrateSwitch()

        // No weekday picked: -1 if the time is still ahead today, otherwise -2
        if (repeatDays <= 0) {
            // Both sentinels are at most 0, so this runs again whenever the time moves. For
            // example, at 09:00 (540) a time of 08:30 (510) is not ahead and gives -2.
            repeatDays =
                if ((hour * 60) + minute > AlarmTimeUtils.currentMinutesOfDay()) -1 else -2
        }
        // Written back at once so getNextAlarmText sees the current days and time.
        alarm.days = repeatDays
        alarm.timeInMinutes = (hour * 60) + minute
        findViewById<TextView>(R.id.add_normal_alarm_time_tip).text =
            "提示：距离响铃还有 " + AlarmTimeUtils.getNextAlarmText(alarm)

        findViewById<TextView>(R.id.add_normal_alarm_name).text = alarmName
        addDayViews()
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        val findViewById = findViewById<LinearLayout>(R.id.add_normal_alarm_top)
        StatusBarUtils.applyTopMargin(this, findViewById)
        StatusBarUtils.setStatusBar(this, false)
        // Refresh, day clicks and save all build the time from these two fields, so they must be
        // set from the alarm before any of those runs.
        hour = alarm.timeInMinutes / 60
        minute = alarm.timeInMinutes % 60
        findViewById<ImageView>(R.id.add_normal_alarm_back).setOnClickListener {
            MobclickAgent.onEvent(this, "Back_Alarm")
            dismissDialogs()
            finish()
        }
        ClickThrottler.throttleClicks(findViewById<ImageView>(R.id.add_normal_alarm_explain_tip),
            object : ClickThrottler.ClickAction {
                override fun perform() {
                    HelpActivity.start(this@AddAlarmActivity)
                }
            })
        // Rereads both wheels, recomputes the one-off sentinel and the alarm time, and redraws the
        // tip. All four picker listeners share it.
        val refresh: () -> Unit = {
            hour = findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).value
            minute = findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).value
            if (repeatDays <= 0) {
                repeatDays =
                    if ((hour * 60) + minute > AlarmTimeUtils.currentMinutesOfDay()) -1 else -2
            }
            alarm.days = repeatDays
            alarm.timeInMinutes = (hour * 60) + minute
            findViewById<TextView>(R.id.add_normal_alarm_time_tip).text =
                "提示：距离响铃还有 " + AlarmTimeUtils.getNextAlarmText(alarm)
        }
        // Fires on every scroll-state change, so the tip is redrawn when a drag starts as well as
        // when the wheel stops.
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).setOnScrollListener(
            object : NumberPicker.OnScrollListener {
                override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
                    refresh()
                }
            })
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).setOnScrollListener(
            object : NumberPicker.OnScrollListener {
                override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
                    refresh()
                }
            })
        // A tap moves a wheel by one without a scroll-state change, so each value change rereads too.
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).setOnValueChangedListener { _, _, _ -> refresh() }
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).setOnValueChangedListener { _, _, _ -> refresh() }
        ClickThrottler.throttleClicks(findViewById<TextView>(R.id.add_normal_alarm_name),
            object : ClickThrottler.ClickAction {
                override fun perform() {
                    // The dialog is built inside loadInter's callback. Any open dialog is
                    // dismissed first, so only one is shown at a time.
                    loadInter {
                        MobclickAgent.onEvent(this@AddAlarmActivity, "Select_Alarm_Label")
                        dismissDialogs()
                        nameDialog = EditTextDialog(this@AddAlarmActivity, alarmName)
                        // An empty entry keeps the previous name, but the label is redrawn either
                        // way.
                        nameDialog?.listener = object : EditTextDialog.OnTextConfirmListener {
                            override fun onConfirm(text: String) {
                                if (!TextUtils.isEmpty(text)) {
                                    alarmName = text
                                }
                                findViewById<TextView>(R.id.add_normal_alarm_name).text = alarmName
                            }
                        }
                        nameDialog?.show()
                    }
                }
            })
        findViewById<TextView>(R.id.add_normal_alarm_shake_switch).setOnClickListener {
            loadInter {
                // Toggling is only possible on a device with a vibrator. Without one, each tap
                // forces the switch off, as updateVibrateSwitch does.
                if (vibrator != null && vibrator!!.hasVibrator()) {
                    if (findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text == "开") {
                        alarm.isVibrate = false
                        findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "关"
                    } else {
                        alarm.isVibrate = true
                        findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "开"
                    }
                } else {
                    alarm.isVibrate = false
                    findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "关"
                }
            }
        }
        val findViewById3 = findViewById<TextView>(R.id.add_normal_alarm_add)
        // Saving starts with the storage permission check. Only its callback goes on to
        // checkTipAndSave.
        ClickThrottler.throttleClicks(findViewById3, object : ClickThrottler.ClickAction {
            override fun perform() {
                MobclickAgent.onEvent(this@AddAlarmActivity, "Add_Alarm")
                dismissDialogs()
                requestPermission("addAlarm")
            }
        })
        // Tapping the background closes any open name or tip dialog.
        findViewById<LinearLayout>(R.id.ll_add_normal_alarm)
            .setOnClickListener { dismissDialogs() }

        loadNativeAd(findViewById<FrameLayout>(R.id.fl_container))
    }

    override fun onDismiss() {
        LogUtils.logDebug("mMessageMenuPopupWindow Dismiss")
        // Playback is also stopped in onPause and onDestroy, so preview sound does not outlive the
        // visible screen.
        RingtonePlayer.stop()
        dismissDialogs()
    }

    override fun onPause() {
        super.onPause()
        RingtonePlayer.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        RingtonePlayer.stop()
        if (null != vibrator) {
            vibrator?.cancel()
        }
    }

    private fun dismissDialogs() {
        nameDialog?.dismiss()
        tipDialog?.dismiss()
    }

    private fun addDayViews() {
        val allDays = AlarmTimeUtils.getWeekDays()
        Log.e("alarm day", allDays.toString())

        for (i in listOf(0, 1, 2, 3, 4, 5, 6)) {
            // Each weekday is one bit of repeatDays
            val pow = 2.0.pow(i).toInt()
            Log.e("alarm pow", pow.toString())
            val inflate = this.layoutInflater
            val findViewById = findViewById<LinearLayout?>(R.id.add_normal_alarm_days_holder)
            // The view is inflated against the holder to get its layout params but not attached;
            // it is added to the holder at the end of each pass.
            val textView = inflate.inflate(R.layout.day_name_item, findViewById, false) as TextView
            Log.e("alarm dayText", allDays[i])
            textView.text = allDays[i]
            // The sign guard matters here. -1 has every bit set and -2 every bit but the lowest,
            // so without it nearly every day would show as checked.
            val isChecked = repeatDays > 0 && repeatDays.and(pow) != 0
            Log.e("alarm check", isChecked.toString())
            textView.setBackground(AlarmTimeUtils.getAlarmIcon(this, isChecked))
            textView.setTextColor(resources.getColor(R.color.mask_color))
            textView.setOnClickListener {
                // Resetting a sentinel to 0 first keeps its set bits out of the mask. For example,
                // -2 & 2 is 2, so otherwise the first tap on index 1 would remove a day instead of
                // adding it.
                if (repeatDays < 0) {
                    repeatDays = 0
                }
                val nowChecked = repeatDays.and(pow) == 0
                repeatDays = if (nowChecked) {
                    AlarmTimeUtils.bitOr(repeatDays, pow)
                } else {
                    AlarmTimeUtils.removedBits(repeatDays, pow)
                }
                textView.setBackground(AlarmTimeUtils.getAlarmIcon(this, nowChecked))
                textView.setTextColor(resources.getColor(R.color.mask_color))
                // Unchecking the last day leaves 0, which falls back to -1 or -2 like an alarm
                // with no repeat.
                if (repeatDays <= 0) {
                    repeatDays =
                        if ((hour * 60) + minute > AlarmTimeUtils.currentMinutesOfDay()) -1 else -2
                }
                alarm.days = repeatDays
                alarm.timeInMinutes = (hour * 60) + minute
                findViewById<TextView>(R.id.add_normal_alarm_time_tip).text =
                    "提示：距离响铃还有 " + AlarmTimeUtils.getNextAlarmText(alarm)
            }
            findViewById<LinearLayout>(R.id.add_normal_alarm_days_holder).addView(textView)
        }
    }

    private fun updateVibrateSwitch() {
        // Kept for the switch handler and for the cancel call in onDestroy.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (null != vibrator && vibrator!!.hasVibrator()) {
            findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = if (alarm.isVibrate) "开" else "关"
        } else {
            alarm.isVibrate = false
            findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "关"
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermission(label: String) {
        checkPermission(storagePermissions, 2) {
            checkTipAndSave()
        }
    }

    private fun checkTipAndSave() {
        // The dialog appears only when nothing is stored under this key. Confirming saves the
        // alarm, while the settings action opens HelpActivity without saving.
        if (TextUtils.isEmpty(KeyValueStore.getString("ddnz_alarm_tip_switch"))) {
            // Show the tip dialog before saving while no tip preference is stored
            tipDialog = TipDialog(this@AddAlarmActivity, alarmName)
            tipDialog?.listener = object : TipDialog.OnTipActionListener {
                override fun onConfirm() {
                    saveAlarm()
                }

                override fun onOpenSettings() {
                    HelpActivity.start(this@AddAlarmActivity)
                }
            }
            tipDialog?.show()
        } else {
            saveAlarm()
        }
    }

    private fun saveAlarm() {
        // Recomputed at save time, so a one-off alarm gets -1 or -2 relative to the moment of
        // saving rather than when the time was picked.
        if (repeatDays <= 0) {
            repeatDays =
                if ((hour * 60) + minute > AlarmTimeUtils.currentMinutesOfDay()) -1 else -2
        }
        // Only new alarms advance the stored alarmId, so the next new alarm's labelIndex is one
        // higher. Edited alarms keep their id.
        if (alarm.id == 0) {
            AlarmTimeUtils.alarmId = labelIndex
        }
        alarm.id = labelIndex
        alarm.timeInMinutes = (hour * 60) + minute
        alarm.days = repeatDays
        alarm.isEnabled = true
        alarm.label = alarmName
        alarm.soundTitle = soundTitle
        alarm.soundUri = ringtone
        alarm.volume = volume
        alarm.type = 1
        LogUtils.logDebug("alarm " + alarm)
        // The alarm is scheduled first and then stored. The callback hears add_alarm only after
        // both, and then the screen closes.
        AlarmTimeUtils.scheduleRepeatAlarm(alarm, true)
        AlarmRepository.addAlarm(alarm)
        eventListener?.onResult("add_alarm")
        finish()
    }
}
