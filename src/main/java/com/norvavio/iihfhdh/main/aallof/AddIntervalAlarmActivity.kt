/*
 * Edits one alarm, passed in through the companion's start(), and then saves it. The alarm repeats
 * after an interval built from month, day, hour and minute seek bars. initView fills the wheels,
 * seek bars, name, begin date and vibrate switch from the shared AlarmConfig, and picks defaults
 * when the alarm is new (id 0). initData attaches listeners that write the picker time and the
 * interval parts straight into that same object. Name, begin date, sound, volume and delay stay in
 * fields until saveAlarm copies them in. Pressing add goes through the storage permission check
 * and an optional tip dialog, then saveAlarm schedules and stores the alarm, calls the callback
 * and closes the screen.
 */
package com.norvavio.iihfhdh.main.aallof

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.shawnlin.numberpicker.NumberPicker
import com.umeng.analytics.MobclickAgent
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.norvavio.iihfhdh.main.mminkd.HelpActivity
import com.xy.alarm.satisfying.R
import java.util.Calendar
import app.callback.StringCallback
import app.model.AlarmConfig
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.RingtonePlayer
import app.ui.dialog.DatePickerDialog
import app.ui.dialog.EditTextDialog
import app.ui.dialog.TipDialog
import app.ui.common.view.ClickThrottler
import app.utils.LogUtils
import app.ui.common.view.PrefsStore as KeyValueStore
import app.ui.common.view.StatusBarUtils
import app.ui.ext.checkPermission
import app.ui.ext.checkStorage
import app.ui.ext.loadNativeAd
import app.ui.ext.storagePermissions

/**
 * 添加间隔闹钟
 */
class AddIntervalAlarmActivity : BaseActivity(), PopupWindow.OnDismissListener {

    /**
     * Days value written to alarm.days. A positive value is kept, while zero or less is recomputed
     * to -1 or -2 from the picker time wherever it is read. A new alarm sets it back to 0, so the
     * next read recomputes it.
     */
    private var repeatDays=0
/**
 * Delay and volume are taken in initView and copied into the alarm only by saveAlarm. No control
 * on this screen changes them.
 */
private var delayMinutes=0
    private var volume=0
    /**
     * Assigned only in updateShakeSwitch. While it is null, or the device reports no vibrator, the
     * vibrate switch cannot turn on.
     */
    var vibrator: Vibrator? = null

    /**
     * Each dialog field holds the last dialog of its kind that was created, so dismissDialogs can
     * close it. A new click replaces the dialog held there.
     */
    var nameDialog: EditTextDialog? = null

    /**
     * Name shown in the name view and passed to TipDialog, and written to alarm.label on save. A
     * new alarm starts as 闹钟 followed by its number.
     */
    var alarmName:String= ""

    private var soundTitle:String= ""

    private var ringtone:String= ""

    var pickerDialog: DatePickerDialog? = null

    /**
     * Picker time, filled from alarm.timeInMinutes in initData and from the wheels in their
     * listeners. hour*60+minute is the minute of day written to the alarm.
     */
    private var minute=0

    private var hour=0

    /**
     * Id given to the alarm on save. It is the alarm's existing id, or for a new alarm 1 when the
     * repository is empty and AlarmTimeUtils.alarmId + 1 otherwise.
     */
    private var alarmNumber=0

    /**
     * Begin date, written to the alarm on save. The default month is Calendar.MONTH + 1, so
     * January is 1.
     */
    var month=0

    var day=0

    var year=0


    private var tipDialog: TipDialog? = null

    /**
     * Captured once when the activity is created. The default begin date of a new alarm is read
     * from it.
     */
    private val calendar: Calendar = Calendar.getInstance()

        /**
         * start() puts the alarm and callback in static fields and then launches the screen, so
         * the activity must always be opened through start(). Opened any other way (or restored
         * after the process was killed) the lateinit alarm is unset, and the screen closes. The
         * screen edits that same AlarmConfig object in place.
         */
        companion object{
            lateinit var alarm: AlarmConfig
            private var callback: StringCallback?=null
            // The callback may be null, and saveAlarm then sends no result.
            fun start(activity: Activity, alarm: AlarmConfig, callback: StringCallback?) {
                this.alarm=alarm
                this.callback=callback
                activity.startActivity(Intent(activity, AddIntervalAlarmActivity::class.java))
            }

            private fun hasAlarm() = this::alarm.isInitialized
        }

    // Restored after the process was killed, the screen has no alarm to edit, so it closes.
    override fun initContent(savedInstanceState: Bundle?) {
        if (hasAlarm()) super.initContent(savedInstanceState) else finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_interval_alarm
    }

    @SuppressLint("CheckResult")
    private fun requestPermissionThen(event: String) {

        // Storage permissions are checked with the argument 2, and the block passed in carries the
        // save path on to showTipDialog. onActivityResult offers a second route into the same
        // step.
        checkPermission(storagePermissions, 2){

            showTipDialog()
        }

    }

    /**
     * Shows the tip dialog while the value stored under this key is missing or empty, and
     * otherwise saves at once. Only the dialog's confirm action saves. Its settings action opens
     * HelpActivity and leaves the alarm unsaved.
     */
    fun showTipDialog() {

        if (TextUtils.isEmpty(KeyValueStore.getString("ddnz_alarm_tip_switch"))) {

            tipDialog = TipDialog(this, alarmName)

            tipDialog?.listener = object : TipDialog.OnTipActionListener{

                override fun onConfirm() {

                    saveAlarm()
                }
                override fun onOpenSettings() {

                    HelpActivity.start(this@AddIntervalAlarmActivity)
                }
            }

            tipDialog?.show()

        } else saveAlarm()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Only a result carrying the request code from app.ui.ext continues the save.
        // checkStorage's block then runs showTipDialog, the same step the permission callback
        // takes.
        if (requestCode == app.ui.ext.requestCode) {

            checkStorage {
                showTipDialog()
            }
        }
    }

    /**
     * Stops the ringtone and cancels any vibration when the screen goes away.
     */
    override fun onDestroy() {

        super.onDestroy()
        RingtonePlayer.stop()
        vibrator?.cancel()
    }

    /**
     * As a popup window's dismiss listener, it also closes every dialog this screen opened.
     */
    override fun onDismiss() {
        LogUtils.logDebug("mMessageMenuPopupWindow Dismiss")
        RingtonePlayer.stop()
        dismissDialogs()
    }

    /**
     * Leaving the foreground stops the ringtone but leaves any dialogs open.
     */
    override fun onPause() {
        super.onPause()

        RingtonePlayer.stop()
    }

    /**
     * 关闭所有弹窗
     */
    fun dismissDialogs() {

        // A dialog that was never opened is null and is skipped.
        pickerDialog?.dismiss()
        nameDialog?.dismiss()
        tipDialog?.dismiss()

    }

    /**
     * 更新震动
     */
    fun updateShakeSwitch() {
        //1.判断用户设备是否支持震动
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

        if (vibrator == null || !vibrator!!.hasVibrator()) {

            // Turning isVibrate off on the shared alarm means it is stored off on save.
            alarm.isVibrate=false

            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = "关"

        } else {

            // On a device with a vibrator the alarm keeps its own setting.
            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = if (alarm.isVibrate) "开" else "关"

        }
    }

    /**
     * 根据当前闹钟初始化界面
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {

        // The minute of day is split across the wheels, so 510 gives hour 8 and minute 30.
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).value=alarm.timeInMinutes / 60
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).value=alarm.timeInMinutes % 60

        // Only values of zero or less are recalculated. The result is -1 when the chosen minute of
        // day is greater than AlarmTimeUtils.currentMinutesOfDay(), otherwise -2. A positive
        // repeatDays is kept as it is.
        if (repeatDays<=0){

        // For example, at 09:00 (540) a picked 08:30 gives 510, which is not greater, so the value
        // is -2. A picked 10:00 gives 600, so it is -1.
        repeatDays= if ((hour*60+minute > AlarmTimeUtils.currentMinutesOfDay()))
            -1
        else -2
    }
        // The days value and time written here come from the hour and minute fields, so the tip
        // below uses them.
        alarm.days=repeatDays
        alarm.timeInMinutes=hour*60+minute

        // An id of 0 marks a new alarm, and any other id means an existing alarm is being edited.
        if (alarm.id == 0) {
            alarmNumber=if ( AlarmRepository.getAlarms().size == 0) {
                1
            } else {
                // alarmId holds the last number handed out, and saveAlarm stores a new alarm's
                // number back there. Two new alarms saved in a row therefore get consecutive
                // numbers.
                AlarmTimeUtils.alarmId + 1
            }

            alarmName = "闹钟$alarmNumber"

            // This reset comes after alarm.days was set above, so the wheel listeners and
            // saveAlarm recompute the value from whatever time is chosen then.
            repeatDays = 0

            // 初始化默认值
            val lastConfig = AlarmTimeUtils.lastConfig

            // A new alarm takes its sound, volume and delay from the last config when there is
            // one, and from the passed alarm otherwise.
            if (lastConfig != null) {

                soundTitle=lastConfig.soundTitle

                ringtone=lastConfig.soundUri

                volume=lastConfig.volume

                delayMinutes=lastConfig.delayTimeInMinutes

            } else {

                //音乐
                soundTitle=alarm.soundTitle

                ringtone=alarm.soundUri

                volume=alarm.volume

                delayMinutes=alarm.delayTimeInMinutes

            }

            // 开始时间   默认今天
            day = calendar[Calendar.DAY_OF_MONTH]
            month = calendar[Calendar.MONTH] + 1
            year = calendar[Calendar.YEAR]

            // The default date goes onto the shared alarm now. saveAlarm writes these fields again
            // from the year, month and day fields, including any date picked later.
            alarm.beginDateYear=year
            alarm.beginDateMonth=month
            alarm.beginDateDay=day

        } else {

            //已经设置过了
            repeatDays=alarm.days

            alarmName=alarm.label
            soundTitle=alarm.soundTitle
            ringtone=alarm.soundUri

            year=alarm.beginDateYear
            month=alarm.beginDateMonth
            day=alarm.beginDateDay

            delayMinutes=alarm.delayTimeInMinutes
            volume=alarm.volume

            // An edited alarm keeps its own id, so saveAlarm leaves AlarmTimeUtils.alarmId
            // unchanged.
            alarmNumber=alarm.id

            // Restores the four stored interval parts onto their seek bars. The seek bar listeners
            // keep the same alarm fields in step afterwards.
            findViewById<SeekBar>(R.id.add_interval_alarm_minute_seekBar).progress=alarm.delayTimeMinutes

            findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress=alarm.delayTimeHour

            findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress=alarm.delayTimeDay

            findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress=alarm.delayTimeMonth

            findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text =

                 if(alarm.isVibrate) "开" else "关"

        }

        // Built after alarm.days and alarm.timeInMinutes were updated above, so the remaining time
        // matches the current picker values.
        findViewById<TextView>(R.id.add_interval_alarm_time_tip).text =

                "提示：距离响铃还有 ${AlarmTimeUtils.getNextIntervalAlarmText(alarm)}"

        // This runs after the branch above; only a device without a vibrator changes isVibrate.
        updateShakeSwitch()

        // There is no zero padding, so month 3 and day 7 show as year-3-7.
        findViewById<TextView>(R.id.add_interval_alarm_begin_date).text ="$year-$month-$day"

        findViewById<TextView>(R.id.add_interval_alarm_name).text =alarmName


    }
    /**
     * 初始化时间并设置各控件的监听
     */
    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {

        val mLinearLayout = findViewById<LinearLayout>(R.id.add_interval_alarm_top)

        StatusBarUtils.applyTopMargin(this, mLinearLayout)
        StatusBarUtils.setStatusBar(this, false)

        // Splits the stored minute of day into the fields the listeners and saveAlarm use, so 615
        // gives hour 10 and minute 15.
        minute = alarm.timeInMinutes % 60
        hour =alarm.timeInMinutes/60


        // Back closes without saving: addAlarm and the callback are not called. Changes the
        // listeners already wrote into the shared alarm remain on it.
        findViewById<ImageView>(R.id.add_interval_alarm_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                MobclickAgent.onEvent(this@AddIntervalAlarmActivity, "Back_Alarm")
                dismissDialogs()
                finish()
            }
        })

        // The help icon opens HelpActivity, the same target as the tip dialog's settings action.
        ClickThrottler.throttleClicks(findViewById<ImageView>(R.id.add_interval_alarm_explain_tip), object : ClickThrottler.ClickAction{
            override fun perform() {
                HelpActivity.start(this@AddIntervalAlarmActivity)
            }
        })

        // 响铃时间滚动
        val readWheels = object :NumberPicker.OnScrollListener{
            @SuppressLint("SetTextI18n")
            override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {

                // Both wheels are read on every event, so a change to either one updates the full
                // time.
                hour=findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).value
                minute=findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).value

                // This is the same rule as in initView. The remaining-time tip is refreshed only
                // when a wheel's value or its scroll state changes.
                if (repeatDays<=0){

                    repeatDays= if ((hour*60+minute > AlarmTimeUtils.currentMinutesOfDay()))
                        -1
                    else -2
                }
                alarm.days=repeatDays
                alarm.timeInMinutes=hour*60+minute
                findViewById<TextView>(R.id.add_interval_alarm_time_tip).text =

                    "提示：距离响铃还有 ${AlarmTimeUtils.getNextIntervalAlarmText(alarm)}"

            }

        }
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).setOnScrollListener(readWheels)
        // A tap moves a wheel by one without a scroll-state change, so each value change reads the wheels too.
        for (wheel in listOf(R.id.add_interval_alarm_picker_hours, R.id.add_interval_alarm_picker_minutes)) {
            findViewById<NumberPicker>(wheel).setOnValueChangedListener { picker, _, _ ->
                readWheels.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
            }
        }


        // Repeats readWheels' steps, attached here as the minutes wheel's scroll listener.
        findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).setOnScrollListener(object :NumberPicker.OnScrollListener{
            @SuppressLint("SetTextI18n")
            override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {

                hour=findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).value
                minute=findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).value

                if (repeatDays<=0){

                    repeatDays= if ((hour*60+minute >AlarmTimeUtils.currentMinutesOfDay()))
                        -1
                    else -2

                }
                alarm.days=repeatDays
                alarm.timeInMinutes=hour*60+minute
                findViewById<TextView>(R.id.add_interval_alarm_time_tip).text =

                    "提示：距离响铃还有 ${AlarmTimeUtils.getNextIntervalAlarmText(alarm)}"


            }

        })

        // 开始日期点击
        val mAddAlarmBeginDate =findViewById<TextView>(R.id.add_interval_alarm_begin_date)

        ClickThrottler.throttleClicks(mAddAlarmBeginDate, object : ClickThrottler.ClickAction{
            @SuppressLint("SetTextI18n")
            override fun perform() {
                // The dialog opens on the current begin date. A selection changes only the fields
                // and the label, and the alarm receives the date on save.
                pickerDialog = DatePickerDialog(this@AddIntervalAlarmActivity, year, month, day)
                pickerDialog?.listener = object : DatePickerDialog.OnDateSelectedListener{
                    override fun onDateSelected(selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                        year=selectedYear
                        month=selectedMonth
                        day=selectedDay
                        findViewById<TextView>(R.id.add_interval_alarm_begin_date).text ="$year-$month-$day"
                    }
                }
                pickerDialog?.show()
            }
        })

        val mAddAlarmName =findViewById<TextView>(R.id.add_interval_alarm_name)

        ClickThrottler.throttleClicks(mAddAlarmName, object : ClickThrottler.ClickAction{
            override fun perform() {
                // Opens filled with the current name. The confirmed text replaces alarmName and
                // reaches alarm.label on save.
                nameDialog = EditTextDialog(this@AddIntervalAlarmActivity, alarmName)
                nameDialog?.listener = object : EditTextDialog.OnTextConfirmListener{
                    override fun onConfirm(text: String) {
                        alarmName=text
                        findViewById<TextView>(R.id.add_interval_alarm_name).text =alarmName
                    }
                }
                nameDialog?.show()
            }
        })

        // 震动
        val mAddAlarmMusic =findViewById<TextView>(R.id.add_interval_alarm_shake_switch)
        mAddAlarmMusic.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Turning the switch on needs a vibrator. With one, off becomes on and on becomes
                // off. Without one, the switch always ends up off.
                val enabled = !alarm.isVibrate && vibrator?.hasVibrator() == true
                alarm.isVibrate=enabled
                findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text =
                    if (enabled) "开" else "关"
            }
        })

        // 添加闹钟
        ClickThrottler.throttleClicks(findViewById<TextView>(R.id.add_interval_alarm_add), object : ClickThrottler.ClickAction{
            override fun perform() {

                MobclickAgent.onEvent(this@AddIntervalAlarmActivity,"Add_Alarm")

                // Dialogs close first. The permission check then leads to showTipDialog and
                // finally to saveAlarm.
                dismissDialogs()

                requestPermissionThen("addAlarm")

            }

        })


          findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
              @SuppressLint("SetTextI18n")
              override fun onProgressChanged(
                  seekBar: SeekBar?,
                  progress: Int,
                  fromUser: Boolean
              ) {
                  // Minutes and hours may be combined, but a positive value clears day and month.
                  // setProgress on those bars fires their own listeners, which write 0 into the
                  // alarm's day and month parts.
                  if (progress > 0) {
                      findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress=0
                      findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress=0
                  }

                  alarm.delayTimeMinutes=findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress

                  // The label lists all four bars, for example 0 月 0 天 2 时 30 分 after setting 2
                  // hours and 30 minutes.
                  findViewById<TextView>(R.id.add_interval_alarm_every).text =
                      "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "
              }

              override fun onStartTrackingTouch(seekBar: SeekBar?) {

              }

              override fun onStopTrackingTouch(seekBar: SeekBar?) {


              }

          })

        findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (progress > 0) {
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress=0
                    findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress=0
                }

                // Each listener writes only its own part of the interval. The other parts change
                // only through their own listeners.
                alarm.delayTimeHour=findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress

                findViewById<TextView>(R.id.add_interval_alarm_every).text =
                    "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {


            }

        })
       findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
           @SuppressLint("SetTextI18n")
           override fun onProgressChanged(
               seekBar: SeekBar?,
               progress: Int,
               fromUser: Boolean
           ) {
               // Day stands alone, so a positive day clears minute, hour and month. Dragging it to
               // 3 after 2 hours 30 minutes leaves 0 月 3 天 0 时 0 分, and each cleared bar's
               // listener writes 0 into its alarm field.
               if (progress > 0) {
                   findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress=0
                   findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress=0
                   findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress=0
               }

               alarm.delayTimeDay=findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress

               findViewById<TextView>(R.id.add_interval_alarm_every).text =
                   "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "
           }

           override fun onStartTrackingTouch(seekBar: SeekBar?) {

           }

           override fun onStopTrackingTouch(seekBar: SeekBar?) {


           }

       })

        findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Month also stands alone and clears the other three bars, so at most one of day
                // and month is ever nonzero.
                if (progress > 0) {
                    findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress=0
                    findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress=0
                    findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress=0
                }

                alarm.delayTimeMonth=findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress

                findViewById<TextView>(R.id.add_interval_alarm_every).text =
                    "${findViewById<SeekBar>(R.id.add_interval_alarm_month_seekBar).progress} 月 ${findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress} 天 ${findViewById<SeekBar>(R.id.add_interval_alarm_hour_seekBar).progress} 时 ${findViewById<AppCompatSeekBar>(R.id.add_interval_alarm_minute_seekBar).progress} 分 "
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {


            }

        })

        // Tapping the page background closes any open dialog.
        this.findViewById<LinearLayout>(R.id.ll_add_interval_alarm).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {

                dismissDialogs()
            }

        })

        loadNativeAd(findViewById<FrameLayout>(R.id.fl_container))

    }


    /**
     * 将界面上的设置写入闹钟并保存
     */
    fun saveAlarm(){

        // This recalculates the days value for new alarms and for any value of zero or less,
        // using the current picker time.
        if (repeatDays<=0){

            // A positive repeatDays kept from an edited alarm passes through unchanged, while a
            // new alarm, reset to 0 in initView, always gets -1 or -2 here.
            repeatDays= if ((hour*60+minute> AlarmTimeUtils.currentMinutesOfDay()))
                -1
            else -2
        }

        if (alarm.id == 0) {
            // Only a new alarm advances the shared counter that initView read to choose
            // alarmNumber.
            AlarmTimeUtils.alarmId = alarmNumber
        }
        alarm.id = alarmNumber
        alarm.timeInMinutes=hour*60+minute
        alarm.days=repeatDays
        alarm.isEnabled=true

        alarm.label=alarmName
        alarm.soundTitle=soundTitle
        alarm.soundUri=ringtone
        alarm.volume=volume
        alarm.delayTimeInMinutes=delayMinutes

        // Every save from this screen sets type 2.
        alarm.type= 2

        // 开始时间
        alarm.beginDateYear=year
        alarm.beginDateMonth=month
        alarm.beginDateDay=day
        // The begin hour and minute repeat the picker time, so the begin fields hold a full date
        // and time.
        alarm.beginDateHour=hour
        alarm.beginDateMinute=minute


        LogUtils.logDebug("alarm $alarm")
        // Scheduling runs before the same object is added to the repository.
        AlarmTimeUtils.scheduleCommemorationAlarm(alarm, true)

        AlarmRepository.addAlarm(alarm)

        // The caller gets add_alarm only after scheduling and storing, and the screen then closes.
        callback?.onResult("add_alarm")
        finish()

    }

}
