package com.norvavio.iihfhdh.main.ttimmsjd

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.timer.list.TimeAdapter
import app.ui.common.view.ClickThrottler
import app.ui.common.view.DensityUtils
import app.base.common.utils.StatusBarUtils
import app.popup.LayoutPopupWindow
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.TimeConverter
import app.alarm.timer.Timer
import app.speedtest.state.PauseDurationComparator
import app.speedtest.state.SpeedEntry
import app.speedtest.state.SpeedState
import app.widget.circle.picker.listener.TimerChangeListener

import com.calrera.fhdje.vbcnnc.circlepicker.CirclePickerView
import com.umeng.analytics.MobclickAgent
import com.norvavio.iihfhdh.main.aasdde.BaseActivity
import com.xy.alarm.satisfying.R

import java.util.ArrayList
import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AlarmEditActivity : BaseActivity() {
    var minutes:Int =0;
    var seconds:Int =0;
    var name:String ="";
    var popup:LayoutPopupWindow?=null
    var ready:Boolean=true
    var editButton: TextView? = null
    var timeAdapter: TimeAdapter? = null
    var editMode:Boolean=true;
    var records=ArrayList<SpeedEntry>()
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
      @Subscribe(threadMode = ThreadMode.MAIN)
      fun onMessageEvent(command: SpeedState.Idle) {
          setTime(0,0)
          updateButtons(command)
      }
    override fun initView() {
        val timerSeconds = AlarmTimeUtils.getTimerSeconds()
        setTime(timerSeconds / 60, timerSeconds % 60)
        updateButtons(AlarmTimeUtils.getTimerState())
    }
    fun publishState(){
        // Idle is also delivered to this activity, which resets the dial to 00:00 and restores the
        // idle buttons.
        EventBus.getDefault().post(SpeedState.Idle)
        AlarmTimeUtils.cancelNotification(9999)
    }
    override fun initData(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this,"SSPPJDDEKXT")
        StatusBarUtils.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtils.setLightMode(this, true)
        findViewById<TextView>(R.id.tv_title).setText("计时器")
        // Registered in initData and unregistered in onDestroy, so the subscribers below get
        // events only while this activity exists.
        EventBus.getDefault().register(this);
        // A finished timer is cleared to 0 s and its end flag is reset before the view shows the
        // stored time.
        if(AlarmTimeUtils.isTimerEnd()){
            AlarmTimeUtils.registerTick(SpeedState.Idle);
            AlarmTimeUtils.setTimerSeconds(0)
            AlarmTimeUtils.setTimerEnd(false)

        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        ClickThrottler.throttleClicks(findViewById(R.id.tv_click_zdy), AlarmEditCustomTimeAction(this))

        ClickThrottler.throttleClicks(findViewById(R.id.tv_click_bj), AlarmEditBjClickAction(this))


        findViewById<TextView>(R.id.bt_zdy_cancel).setOnClickListener(AlarmEditCustomClickListener(this))
        findViewById<TextView>(R.id.tv_zdy_select).setOnClickListener(AlarmEditCustomSelectListener(this))
         ClickThrottler.throttleClicks(findViewById(R.id.ll_selected_time), AlarmEditPickerAction(this))
         ClickThrottler.throttleClicks(findViewById(R.id.bt_start), AlarmEditStartAction(this))
         ClickThrottler.throttleClicks(findViewById(R.id.bt_zdy_start), AlarmEditClearAction(this))
         ClickThrottler.throttleClicks(findViewById(R.id.bt_pause), AlarmEditRefreshAction(this))
        ClickThrottler.throttleClicks(findViewById(R.id.bt_continue), AlarmEditContinueAction(this))
        ClickThrottler.throttleClicks(findViewById(R.id.bt_stop), AlarmEditStopAction(this))
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // An empty field leaves name unchanged, so clearing the text keeps the last
                // non-empty name.
                if((s?.length ?: 0)>0){
                   name=s.toString()
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        initPopup()

    }
    fun showTime(value:Float,minuteChanged:Boolean = true){
        val parts = TimeConverter.formatSeconds(value).split(":")
        minutes=parts[0].toInt()
        // During a drag tick the seconds are forced to 0, so only whole minutes are stored. For a
        // value formatted as "05:30", a tick stores 300 while a refresh stores 330.
        seconds=if(minuteChanged) parts[1].toInt() else 0
        findViewById<TextView>(R.id.tv_minute).setText(if(minutes<10) "0"+minutes else  minutes.toString())
        if(minuteChanged){
            findViewById<TextView>(R.id.tv_secounds).setText(if(seconds<10) "0"+seconds else  seconds.toString())
        }else{
            findViewById<TextView>(R.id.tv_secounds).setText("00")
        }
        // Persists the picked duration. toggleTimer reads this value when starting from Idle or
        // Reset.
        AlarmTimeUtils.setTimerSeconds( minutes*60+seconds)

    }
     fun setTime(minute:Int,seconds:Int){
        // Sets the dial again and replaces its listener each time, so only the latest listener
        // drives showTime.
        findViewById<CirclePickerView>(R.id.timer).setInitialTime(TimeConverter.toSeconds(minute,seconds))
        findViewById<CirclePickerView>(R.id.timer).setOnTimerChangeListener(object : TimerChangeListener {
            override fun onStart() {
            }

            override fun tick(value: Float) {
                showTime(value,false)

            }

            override fun triggerRefresh(value: Float) {
                showTime(value,true)
            }
        })

    }

    fun refreshRecords(){

        // The two default entries (1800 s each) are re-added on every refresh unless their delete
        // flag is set, so deleting one without setting the flag brings it back.
        if(Timer.getTimer(1) == null &&!AlarmTimeUtils.isTimerDeleteRead()){
            Timer.addTimer(SpeedEntry(1,"阅读",30*60))

        }
        if(Timer.getTimer(2) == null&&!AlarmTimeUtils.isTimerDeleteRun()){
            Timer.addTimer(SpeedEntry(2,"跑步",30*60))

        }
        records.clear()
        val timerList = Timer.getList()
        // Keeps at most the last 16 stored entries; with 20 stored, entries 4 to 19 are kept. The
        // cut follows storage order because sorting only happens afterwards.
        if( timerList.size>16){
            records.addAll(timerList.subList(timerList.size-16,timerList.size))
        }else{
            records = timerList
        }
        val recordSize = records.size
        if(recordSize==0){
            editButton?.visibility = View.GONE
        }else{
            editButton?.visibility = View.VISIBLE
            editButton?.text = "编辑"
            timeAdapter?.setEditMode(false)
        }
        // Sorting runs after the cut, so the comparator orders the shown entries but never decides
        // which ones are dropped.
        Collections.sort<SpeedEntry >(records, PauseDurationComparator())
        timeAdapter?.setData(records)
        timeAdapter?.notifyDataSetChanged()
        timeAdapter?.setOnItemClickListener (AlarmEditItemClickListener(this))
        timeAdapter?.setOnDeleteListener( AlarmEditDeleteListener(this))
    }

    /**
     * Posts a start command, or a pause command while the timer is running.
     */
    fun toggleTimer() {
        val state = AlarmTimeUtils.getTimerState()
        // Paused resumes from its own tick, and Running pauses at its tick. Idle and Reset start
        // from the stored seconds. Any other state posts nothing.
        when (state) {
            is SpeedState.Idle -> {
                EventBus.getDefault().post(SpeedState.StartCommand(AlarmTimeUtils.getTimerSeconds()))
            }
            is SpeedState.Paused -> {
                EventBus.getDefault().post(SpeedState.StartCommand(state.tick))
            }
            is SpeedState.Running -> {
                EventBus.getDefault().post(SpeedState.PauseCommand(state.tick))
            }
            is SpeedState.Reset -> {
                EventBus.getDefault().post(SpeedState.StartCommand(AlarmTimeUtils.getTimerSeconds()))
            }
        }
    }

    fun updateButtons(value: SpeedState?) {
        // Stopped and Reset use the same layout as Idle. A null or unlisted state leaves the
        // buttons as they are.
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
    private fun setButtonsRunning() {
        // While a timer runs or is paused, both the quick-select row and the dial are locked, so
        // the duration cannot change mid-count.
        findViewById<LinearLayout>(R.id.ll_selected_time).isEnabled=false
        findViewById<LinearLayout>(R.id.ll_start).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_stop).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bt_pause).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bt_continue).visibility = View.GONE
        findViewById<TextView>(R.id.bt_stop).visibility = View.VISIBLE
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

    private fun setButtonsIdle() {
        findViewById<LinearLayout>(R.id.ll_selected_time).isEnabled=true
        findViewById<LinearLayout>(R.id.ll_start).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_stop).visibility = View.GONE
        findViewById<CirclePickerView>(R.id.timer).setScrollBtn(true)
    }

    /**
     * Dismisses this activity's own popup first, then centres the given popup over ll_start with
     * its bottom 158 dp above ll_start's top. With ll_start at x=100 and 300 px wide, and a 200 px
     * popup, the popup's x is 150.
     */
    fun showPopup(showPopup: LayoutPopupWindow?) {
        popup?.dismiss()
        var location = IntArray(2)
        findViewById<LinearLayout>(R.id.ll_start).getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        showPopup?.showAtLocation(findViewById<LinearLayout>(R.id.ll_start), Gravity.NO_GRAVITY,
            x+findViewById<LinearLayout>(R.id.ll_start).getWidth()/2-showPopup.getWidth()/2, y-showPopup.getHeight()-DensityUtils.dp2px(158f))
    }

    fun initPopup() {
        popup= LayoutPopupWindow(
            this,
            object : LayoutPopupWindow.ViewCallback {
                override fun onViewCreated(inflatedView: View?) {
                    val rv_data = inflatedView?.findViewById<RecyclerView>(R.id.rv_data)
                    editButton=inflatedView?.findViewById<TextView>(R.id.tv_edit)
                    val manager = object : GridLayoutManager(this@AlarmEditActivity, 4, RecyclerView.VERTICAL, false) {
                        /**
                         * 是否允许垂直滚动
                         */
                        override fun canScrollVertically(): Boolean {
                            // Scrolling is disabled, so every row must fit on screen. The 16-entry
                            // cap in refreshRecords gives at most 4 rows of 4.
                            return false
                        }
                    }
                    rv_data?.layoutManager = manager
                    timeAdapter = TimeAdapter()
                    rv_data?.adapter = timeAdapter
                    editButton?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // editMode true means the next click enters edit mode; the flag is
                            // flipped after the text and adapter change.
                            if (editMode) {
                                editButton?.text = "取消"
                                timeAdapter?.setEditMode(true)
                            } else {
                                editButton?.text = "编辑"
                                timeAdapter?.setEditMode(false)
                            }
                            editMode = !editMode
                        }
                    })
                    // The first fill of the grid happens once the popup view has been inflated,
                    // because the adapter and the edit button only exist from this point.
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
        val tick = command.tick
        // Splits the tick into minutes and seconds; 125 gives 2 and 5.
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
        // Follows Stopped with Reset. This class has no Reset subscriber, so the post cannot loop
        // back here.
        EventBus.getDefault().post(SpeedState.Reset)
    }

}
