/*
 * Runs a countdown timer screen. The round dial sets minutes and seconds, and the buttons post
 * start, pause and stop commands over EventBus for the countdown service. The activity then
 * redraws the dial and buttons from the SpeedState events it receives back. A click goes through
 * publishState or stopTimer to the bus, and the replies come back through the onMessageEvent
 * handlers into setTime and updateButtons. The shown time is held both in the minutes and seconds
 * fields and in AlarmTimeUtils.timerSeconds, and showTime keeps the two in step. A popup grid
 * lists up to 16 saved timers from Timer, and the custom panel can save a new timer before
 * starting it.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.alarm.timer.AlarmTimeUtils
import app.ui.common.view.ClickThrottler
import app.ui.common.view.DensityUtils
import app.ui.ext.loadInter as runOnSettled
import com.umeng.analytics.MobclickAgent
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R


import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.adapter.TimeAdapter
import app.ui.common.view.StatusBarUtils
import app.popup.LayoutPopupWindow
import app.alarm.timer.TimeConverter
import app.alarm.timer.Timer
import app.speedtest.state.IdDescendingComparator
import app.speedtest.state.SpeedEntry
import app.speedtest.state.SpeedState
import timerpicker.ui.widget.circle.listener.TimerChangeListener

import com.calrera.fhdje.vbcnnc.circlepicker.CirclePickerView
import com.tallaria.fkkdde.vvvicd.TimerService

import java.util.ArrayList
import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 计时器管理界面
class AlarmEditActivity : BaseActivity(){
    /**
     * Whole minutes of the dial's current value, written only by showTime. The start actions treat
     * 0 minutes and 0 seconds as no time set.
     */
    var minutes:Int =0;
    /**
     * Seconds part of the dial value, forced to 0 whenever the user drags the dial, because
     * onTimeChanged calls showTime with keepSeconds false.
     */
    var seconds:Int =0;
    /**
     * Label for a custom timer saved by SaveStartClick. CustomPanelClick fills in a default, and
     * the name field's watcher replaces it with any non-empty text.
     */
    var name:String ="";
    var popup:LayoutPopupWindow?=null
    /**
     * Whether the custom panel saves the entry as a new timer before starting. It starts true and
     * IconClick flips it.
     */
    var saveAsTimer:Boolean=true
    /**
     * Stays null until the popup's view is created in initPopup, so every use goes through a safe
     * call.
     */
    var editButton: TextView? = null
    var timeAdapter: TimeAdapter? = null
    /**
     * True means the next tap on editButton turns remove mode on. Each tap flips it.
     */
    var editMode:Boolean=true;
    /**
     * Entries shown in the popup grid. refreshRecords either refills this list or points it at the
     * list Timer.getTimers returned.
     */
    var records=ArrayList<SpeedEntry>()
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData, so the bus drops its reference to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
      @Subscribe(threadMode = ThreadMode.MAIN)
      fun onMessageEvent(command: SpeedState.Idle) {
          // Idle means no countdown exists, so the dial goes back to 0:00 and the buttons to the
          // idle layout.
          setTime(0,0)
          updateButtons(command)
      }
    override fun initView() {
        // Restores the dial from the saved total. For example, 330 seconds gives setTime(5, 30).
        val timerSeconds = AlarmTimeUtils.timerSeconds
        setTime(timerSeconds / 60, timerSeconds % 60)
        updateButtons(AlarmTimeUtils.timerState)
    }
    fun publishState(){
        // Starts the countdown service, then starts or pauses the countdown.
        startService(Intent(this, TimerService::class.java))
        toggleTimer()
        AlarmTimeUtils.cancelNotification(9999)
    }
    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this,"SSPPJDDEKXT")
        StatusBarUtils.applyTopMargin(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtils.setStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).setText("计时器")
        EventBus.getDefault().register(this);
        // If the previous countdown reached its end, the stored state is reset to Idle with 0
        // seconds and the flag is cleared, so the screen opens idle instead of showing the
        // finished run.
        if(AlarmTimeUtils.isTimerEnd){
            AlarmTimeUtils.saveTimerState(SpeedState.Idle);
            AlarmTimeUtils.timerSeconds = 0
            AlarmTimeUtils.isTimerEnd = false

        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        ClickThrottler.throttleClicks(findViewById(R.id.tv_click_zdy), customPanelClick)

        ClickThrottler.throttleClicks(findViewById(R.id.tv_click_bj), myTimerClick)


        findViewById<TextView>(R.id.bt_zdy_cancel).setOnClickListener(AlarmEditCustomCancelListener(this))
        findViewById<TextView>(R.id.tv_zdy_select).setOnClickListener(iconClick)
         // This row is enabled only by setButtonsIdle and disabled in the running and paused
         // layouts.
         ClickThrottler.throttleClicks(findViewById(R.id.ll_selected_time), AlarmEditPickerAction(this))
         ClickThrottler.throttleClicks(findViewById(R.id.bt_start), startClick)
         ClickThrottler.throttleClicks(findViewById(R.id.bt_zdy_start), saveStartClick)
         ClickThrottler.throttleClicks(findViewById(R.id.bt_pause), AlarmEditPauseAction(this))
        ClickThrottler.throttleClicks(findViewById(R.id.bt_continue), continueClick)
        ClickThrottler.throttleClicks(findViewById(R.id.bt_stop), stopClick)
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Empty text is ignored. An untouched field keeps the default name from
                // CustomPanelClick, and clearing the field keeps the last non-empty value.
                if((s?.length ?: 0)>0){
                   name=s.toString()
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Builds the popup once; its list is filled when the popup's view gets created.
        initPopup()

    }
    /**
     * Converts a dial angle to time through a "minutes:seconds" string. If it yields "5:30",
     * keepSeconds true shows 05 and 30 and stores 330, while keepSeconds false shows 05 and 00 and
     * stores 300.
     */
    fun showTime(value:Float,keepSeconds:Boolean = true){
        val parts = TimeConverter.angleToCountTime(value).split(":")
        minutes=parts[0].toInt()
        seconds=if(keepSeconds) parts[1].toInt() else 0
        findViewById<TextView>(R.id.tv_minute).setText(if(minutes<10) "0"+minutes else  minutes.toString())
        if(keepSeconds){
            findViewById<TextView>(R.id.tv_secounds).setText(if(seconds<10) "0"+seconds else  seconds.toString())
        }else{
            findViewById<TextView>(R.id.tv_secounds).setText("00")
        }
        // Keeps the stored total in step with the dial, so toggleTimer's Idle and Reset branches
        // start from the time the user sees.
        AlarmTimeUtils.timerSeconds = minutes*60+seconds

    }
     fun setTime(minute:Int,seconds:Int){
        // Turns minutes and seconds into a dial angle, then installs a fresh listener that routes
        // the dial's callbacks into showTime.
        findViewById<CirclePickerView>(R.id.timer).setInitialTime(TimeConverter.timeToAngle360(minute,seconds))
        findViewById<CirclePickerView>(R.id.timer).setOnTimerChangeListener(object : TimerChangeListener {
            override fun onTimeEnd() {
            }

            override fun onTimeChanged(value: Float) {
                // A drag snaps to whole minutes, which resets seconds to 0.
                showTime(value,false)

            }

            override fun onInitialTime(value: Float) {
                // A value set programmatically, such as a tick from the service, keeps its
                // seconds.
                showTime(value,true)
            }
        })

    }

    /**
     * Seeds the two default timers if needed, trims and sorts the list, and hands it to the
     * adapter. It also resets the edit button to its non-editing look whenever the list is not
     * empty.
     */
    fun refreshRecords(){

        // Default entries use ids 1 and 2 with 30 * 60 = 1800 seconds each. They are recreated on
        // every refresh unless their deleted flag is set.
        if(Timer.getTimerById(1) == null &&!AlarmTimeUtils.isTimerDeleteRead){
            Timer.addTimer(SpeedEntry(1,"阅读",30*60))

        }
        if(Timer.getTimerById(2) == null&&!AlarmTimeUtils.isTimerDeleteRun){
            Timer.addTimer(SpeedEntry(2,"跑步",30*60))

        }
        records.clear()
        val timerList = Timer.getTimers()
        // The grid has 4 columns and no vertical scrolling, so 16 entries fill four rows. With 20
        // timers, subList(4, 20) keeps the last 16 in the order getTimers returned them.
        if( timerList.size>16){
            records.addAll(timerList.subList(timerList.size-16,timerList.size))
        }else{
            // In this branch records becomes the returned list object itself, so the sort below
            // reorders that same object.
            records = timerList
        }
        if(records.size==0){
            editButton?.visibility = View.GONE
        }else{
            editButton?.visibility = View.VISIBLE
            editButton?.text = "编辑"
            timeAdapter?.showRemove = false
        }
        // Sorting happens after trimming, so which 16 entries are kept depends on getTimers order,
        // not on the comparator.
        Collections.sort<SpeedEntry >(records, IdDescendingComparator())
        timeAdapter?.setNewInstance(records)
        timeAdapter?.notifyDataSetChanged()
        // Both listeners are reassigned on every refresh.
        timeAdapter?.setOnItemClickListener (AlarmEditItemClickListener(this))
        timeAdapter?.listener = AlarmEditDeleteListener(this)
    }

    /**
     * Posts a start command, or a pause command while the timer is running. The start command is
     * sticky, so the service started just before gets it once it registers.
     */
    fun toggleTimer() {
        val state = AlarmTimeUtils.timerState
        when (state) {
            is SpeedState.Idle -> {
                // Idle and Reset start from timerSeconds, which showTime last wrote.
                EventBus.getDefault().postSticky(SpeedState.Start(AlarmTimeUtils.timerSeconds))
            }
            is SpeedState.Paused -> {
                // Paused resumes from the tick at which the countdown was paused.
                EventBus.getDefault().postSticky(SpeedState.Start(state.tick))
            }
            is SpeedState.Running -> {
                // Pause is posted without sticky, so only subscribers registered at that moment
                // receive it.
                EventBus.getDefault().post(SpeedState.Pause(state.tick))
            }
            is SpeedState.Reset -> {
                EventBus.getDefault().postSticky(SpeedState.Start(AlarmTimeUtils.timerSeconds))
            }
            else -> {
            }
        }
    }

    /**
     * Posts the stop command; the service ends the countdown and posts Stopped.
     */
    fun stopTimer() {
        EventBus.getDefault().post(SpeedState.Finish(AlarmTimeUtils.timerSeconds))
    }

    /**
     * Stopped and Reset share the idle layout. Null or any other state leaves the buttons as they
     * are.
     */
    fun updateButtons(value: SpeedState?) {
        when (value) {
            is SpeedState.Idle, is SpeedState.Stopped, is SpeedState.Reset -> {
                setButtonsIdle()
            }
            is SpeedState.Running -> {
                setButtonsRunning()
            }
            is SpeedState.Paused -> {
                setButtonsPaused()
            }
            else -> {
            }
        }
    }
    /**
     * While a countdown runs, the start row and the time selector are disabled, and only pause and
     * stop are offered.
     */
    private fun setButtonsRunning() {
        findViewById<LinearLayout>(R.id.ll_selected_time).isEnabled=false
        findViewById<LinearLayout>(R.id.ll_start).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_stop).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bt_pause).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bt_continue).visibility = View.GONE
        findViewById<TextView>(R.id.bt_stop).visibility = View.VISIBLE
        // Locks the dial so its time can't be changed during a countdown.
        findViewById<CirclePickerView>(R.id.timer).setScrollBtn(false)
    }

    private fun setButtonsPaused() {
        findViewById<LinearLayout>(R.id.ll_selected_time).isEnabled=false
        findViewById<LinearLayout>(R.id.ll_start).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_stop).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bt_pause).visibility = View.GONE
        findViewById<TextView>(R.id.bt_continue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bt_stop).visibility = View.VISIBLE

        findViewById<CirclePickerView>(R.id.timer).setScrollBtn(false)
    }

    /**
     * Leaves the pause and continue buttons as they were; the next running or paused layout sets
     * them again.
     */
    private fun setButtonsIdle() {
        findViewById<LinearLayout>(R.id.ll_selected_time).isEnabled=true
        findViewById<LinearLayout>(R.id.ll_start).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stop).visibility = View.GONE
        findViewById<CirclePickerView>(R.id.timer).setScrollBtn(true)
    }

    fun showPopup(window: LayoutPopupWindow?) {
        // Dismisses the activity's popup first, since the window passed in is normally that same
        // popup.
        popup?.dismiss()
        var location = IntArray(2)
        findViewById<LinearLayout>(R.id.ll_start).getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        // Centres the window over ll_start, then places it its own height plus 158dp above. For
        // example, ll_start at x=100 with width 400 and a window 300 wide gives 100 + 200 - 150 =
        // 150.
        window?.showAtLocation(findViewById<LinearLayout>(R.id.ll_start), Gravity.NO_GRAVITY,
            x+findViewById<LinearLayout>(R.id.ll_start).getWidth()/2-window.getWidth()/2, y-window.getHeight()-DensityUtils.dp(158f))
    }

    /**
     * editButton and timeAdapter are assigned only inside onViewCreated, and the first
     * refreshRecords call happens there too.
     */
    fun initPopup() {
        popup= LayoutPopupWindow(
            this,
            object : LayoutPopupWindow.ViewCallback {
                override fun onViewCreated(inflatedView: View) {
                    val rv_data = inflatedView?.findViewById<RecyclerView>(R.id.rv_data)
                    editButton=inflatedView?.findViewById<TextView>(R.id.tv_edit)
                    // Four columns, with vertical scrolling turned off so the popup never scrolls.
                    // This is why refreshRecords caps the list at 16.
                    val manager = object : GridLayoutManager(this@AlarmEditActivity, 4, RecyclerView.VERTICAL, false) {
                        /**
                         * 是否允许垂直滚动
                         */
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    rv_data?.layoutManager = manager
                    timeAdapter = TimeAdapter()
                    rv_data?.adapter = timeAdapter
                    editButton?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // When editMode is true, the tap shows "取消" and turns on removal. The
                            // next tap restores "编辑" and turns it off.
                            if (editMode) {
                                editButton?.text = "取消"
                                timeAdapter?.showRemove = true
                            } else {
                                editButton?.text = "编辑"
                                timeAdapter?.showRemove = false
                            }
                            editMode = !editMode
                        }
                    })
                    refreshRecords()
                }
            },
            R.layout.alarm_edit_quick_pop_layout
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alarm_edit
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(command: SpeedState.Running) {
        // A tick is total seconds remaining. For example, 125 gives setTime(2, 5).
        val tick = command.tick
        setTime(tick / 60, tick % 60)
        updateButtons(command)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(command: SpeedState.Paused) {
        val tick = command.tick
        setTime(tick / 60, tick % 60)
        updateButtons(command)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(command: SpeedState.Stopped) {
        setTime(0, 0)
        updateButtons(command)
        // Reset is posted after the idle layout is set. This activity has no handler for Reset.
        EventBus.getDefault().post(SpeedState.Reset)
    }



    inner class CustomPanelClick:ClickThrottler.ClickAction{

        /**
         * The body runs through runOnSettled, as does the body of every click action below.
         */
        override fun perform() {
            runOnSettled {
                MobclickAgent.onEvent(this@AlarmEditActivity,"Add_Timer")
                // Swaps the choice panel for the custom panel and hides the plain start button
                // while it is open.
                findViewById<RelativeLayout>(R.id.rl_bj_or_zdy).visibility= View.GONE
                findViewById<LinearLayout>(R.id.ll_zdy).visibility= View.VISIBLE
                findViewById<TextView>(R.id.bt_start).visibility= View.GONE

                //名称
                val readCount =  if (AlarmTimeUtils.isTimerDeleteRead) 0 else 1
                val runCount =  if (AlarmTimeUtils.isTimerDeleteRun) 0 else 1
                // Counts only user-made timers. For example, 5 timers with neither default deleted
                // gives 5 - 1 - 1 + 1 = 4, which makes "计时器4".
                name = ("计时器"+(Timer.getTimers().size-readCount-runCount+1))
                var etName =  findViewById<EditText>(R.id.et_name)
                // The same default is stored in name and shown as the hint, so saving with an
                // empty field uses it.
                etName.setHint(name)
            }
        }
    }
    //自定义进入计时器界面
    private val customPanelClick = CustomPanelClick()

    inner class MyTimerClick: ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                MobclickAgent.onEvent(this@AlarmEditActivity,"My_Timer")
                showPopup(popup)
            }
        }
    }
    //进入我的计时器界面
    private val myTimerClick = MyTimerClick()

    inner class StartClick:ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                // minutes and seconds come from showTime. A 0:00 dial is refused with a toast and
                // nothing is posted.
                if(minutes==0&&seconds==0){
                    Toast.makeText(this@AlarmEditActivity,"请先设定计时时间！",Toast.LENGTH_LONG).show()
                    return@runOnSettled
                }
                MobclickAgent.onEvent(this@AlarmEditActivity,"Start_Timer")
                publishState()
            }
        }
    }
    //开始计时
    private val startClick = StartClick()

    /**
     * bt_continue is visible only in the paused layout, where publishState expects toggleTimer to
     * find Paused and resume from its tick.
     */
    inner class ContinueAction:ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                    publishState()
            }
        }
    }
    private val continueClick = ContinueAction()


    /**
     * Swaps the save checkbox icon. setBounds is needed because setCompoundDrawables draws a
     * drawable at its own bounds, unlike the intrinsic-bounds variant.
     */
    inner class IconClick:View.OnClickListener{
        override fun onClick(v: View?) {
            runOnSettled {
                if (saveAsTimer){
                    val drawable: Drawable = resources.getDrawable(R.mipmap.timer_save_off)
                    drawable.setBounds( 0, 0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight())
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawables(drawable, null, null, null)
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawablePadding(DensityUtils.dp(10f))
                }else{
                    val drawable: Drawable = resources.getDrawable(R.mipmap.timer_save_on)
                    drawable.setBounds( 0, 0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight())
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawables(drawable, null, null, null)
                    findViewById<TextView>(R.id.tv_zdy_select).setCompoundDrawablePadding(DensityUtils.dp(10f))
                }
                // Flipped after the icon swap. While saveAsTimer was true, the tap shows the off
                // icon and then becomes false.
                saveAsTimer=!saveAsTimer
            }

        }
    }
    //切换自定义的选中状态
    private val iconClick= IconClick()

    inner class StopAction : ClickThrottler.ClickAction {
        override fun perform() {
            runOnSettled {
                stopTimer()
            }
        }
    }
    private val stopClick = StopAction()

    inner class SaveStartClick:ClickThrottler.ClickAction{

        override fun perform() {
            runOnSettled {
                // Same 0:00 guard as StartClick, checked before anything is saved.
                if(minutes==0&&seconds==0){
                    Toast.makeText(this@AlarmEditActivity,"请先设定计时时间！",Toast.LENGTH_LONG).show()
                    return@runOnSettled
                }
                //选中自定义时先保存为新的计时器
                if (saveAsTimer){
                    // The counter is stored before addTimer, so each saved timer takes the next id
                    // after the last one issued.
                    val id = AlarmTimeUtils.timerLabelId+1
                    AlarmTimeUtils.timerLabelId = id
                    // Saves the total in seconds. For example, 5:30 is stored as 330.
                    Timer.addTimer(SpeedEntry(id, name, minutes*60+seconds))
                    // Refreshing after addTimer means the shown list includes the new entry.
                    refreshRecords()
                }
                MobclickAgent.onEvent(this@AlarmEditActivity,"Start_Timer")
                publishState()
            }
        }
    }
    private val saveStartClick = SaveStartClick()

    /**
     * JvmStatic accessors that let code outside the class read the activity's fields and call
     * setTime or publishState by class name.
     */
    companion object {
        @JvmStatic
        fun getEditButton(activity: AlarmEditActivity): View? = activity.editButton

        // The cast returns the same records object, so writes through it change the list the
        // adapter shows.
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun getRecords(activity: AlarmEditActivity): MutableList<Any> = activity.records as MutableList<Any>

        @JvmStatic
        fun getTimeAdapter(activity: AlarmEditActivity): TimeAdapter? = activity.timeAdapter

        @JvmStatic
        fun getPopup(activity: AlarmEditActivity): LayoutPopupWindow? = activity.popup

        @JvmStatic
        fun getMinutes(activity: AlarmEditActivity): Int = activity.minutes

        @JvmStatic
        fun getSeconds(activity: AlarmEditActivity): Int = activity.seconds

        @JvmStatic
        fun applyTime(activity: AlarmEditActivity, minute: Int, seconds: Int) = activity.setTime(minute, seconds)

        @JvmStatic
        fun publishStateStatic(activity: AlarmEditActivity) = activity.publishState()
    }
}
