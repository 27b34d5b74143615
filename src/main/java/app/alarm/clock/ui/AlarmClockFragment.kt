/*
 * Drives the alarm list screen: it loads alarms from AlarmRepository, sorts them, switches off
 * enabled alarms whose time has passed, and hands the list to AlarmAdapter. The add button reveals
 * two type buttons, and picking one builds a new enabled Alarm of type 1 or 2, stores it in
 * currentAlarm and opens the matching editor, which reports back through onResult. Toggles and
 * edits go through updateAlarm, which schedules enabled alarms by type and cancels disabled ones.
 * While resumed, a Handler chain ticks once a second and redraws the list on each whole minute,
 * and views are looked up through a cache that is cleared when the view is destroyed.
 */
package app.alarm.clock.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alarm.guide.AlarmGuideDialog
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.TimeConverter
import app.base.BaseFragment
import app.callback.ClickListener
import app.callback.StringCallback
import app.model.Alarm
import app.ui.adapter.AlarmAdapter
import app.ui.common.view.ClickThrottler
import app.common.util.data.DateUtils
import app.utils.LogUtils
import app.ui.common.view.PrefsStore
import app.ui.common.view.StatusBarUtils
import com.lorvirio.clock.ui.fragment.AlarmItemClickListener
import com.norvavio.iihfhdh.main.aallof.AddAlarmActivity
import com.norvavio.iihfhdh.main.aallof.AddIntervalAlarmActivity
import com.xy.alarm.satisfying.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AlarmClockFragment : BaseFragment(), ClickListener, StringCallback {

    /**
     * Built with no Looper argument, so every tick posted here runs on the thread that created the
     * fragment.
     */
    private val handler = Handler()
    private val tickInterval = 1000L
    /**
     * Read once when the fragment is built, and nothing shown here resets it, so the year, month
     * and date taken from it in updateListVisibility are those of that moment.
     */
    val calendar: Calendar = Calendar.getInstance()
    // 时间格式化器
    val dateFormat = SimpleDateFormat("HH:mm:ss")
    // 闹钟列表
    var alarms: ArrayList<Alarm> = ArrayList()
    var alarmAdapter: AlarmAdapter? = null

    /**
     * Seeded from TimeConverter.currentTimeInSeconds() on each resume and raised by one on every
     * tick; when it is a multiple of 60, the list is redrawn.
     */
    private var seconds: Int = 0
    /**
     * Set before openAlarmSetting and read with !! in onResult, so a result that arrives before
     * any alarm is chosen throws.
     */
    var currentAlarm: Alarm? = null
    /**
     * Filled by the swipe listener and only copied to the adapter's swipeHelper in onStop.
     */
    private var swipedAlarmId: String? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The drawer of the screen whose newInstance call made this fragment.
     */
    var drawerLayout: DrawerLayout? = null

    companion object {
        /**
         * The drawer is handed in here rather than restored, so a fragment the system rebuilds
         * with the plain constructor keeps it null, and the settings icon then opens nothing.
         */
        fun newInstance(layout: DrawerLayout): AlarmClockFragment {
            val fragment = AlarmClockFragment()
            fragment.drawerLayout = layout
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logDebug("SSPPJDDEKVZ onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.logDebug("SSPPJDDEKVZ onDestroyView")
        // Stops the tick chain before the cache is cleared, so no later tick redraws an adapter
        // whose views are gone and findView cannot return views from the old layout.
        handler.removeCallbacksAndMessages(null)
        onViewDestroyed()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_alarm_clock
    }

    override fun bindViews() {
        StatusBarUtils.applyTopMargin(requireActivity(), findView<RelativeLayout>(R.id.rl_alarm_clock_top)!!)
        StatusBarUtils.setStatusBar(requireActivity(), false)
        this.findView<RecyclerView>(R.id.rcv_alarm_list)!!.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        this.alarmAdapter = AlarmAdapter(requireActivity(), this)
        this.findView<RecyclerView>(R.id.rcv_alarm_list)!!.adapter = alarmAdapter
        calendar.firstDayOfWeek = Calendar.MONDAY

        ClickThrottler.throttleClicks(findView<ImageView>(R.id.iv_alarm_setting)!!) {
            drawerLayout?.openDrawer(GravityCompat.START)
        }

        // Besides revealing the type choices, this reloads the list from the repository.
        ClickThrottler.throttleClicks(findView<ImageView>(R.id.bt_alarm)!!) {
            showAlarmTypeViews()
            updateListVisibility()
        }

        ClickThrottler.throttleClicks(findView<ImageView>(R.id.iv_normal_alarm_clock_type)!!) {
            hideTypeViews()
            // Type 1 routes to AddAlarmActivity in openAlarmSetting; any other type goes to
            // AddIntervalAlarmActivity.
            currentAlarm = Alarm().apply {
                isEnabled = true
                type = 1
            }
            openAlarmSetting()
        }

        ClickThrottler.throttleClicks(findView<ImageView>(R.id.iv_interval_alarm_clock_type)!!) {
            hideTypeViews()
            currentAlarm = Alarm().apply {
                isEnabled = true
                type = 2
            }
            openAlarmSetting()
        }

        alarmAdapter?.addChildClickViewIds(R.id.iv_del)
        alarmAdapter?.addChildClickViewIds(R.id.tv_edit)
        alarmAdapter?.setOnItemChildClickListener(AlarmItemClickListener(this))
        alarmAdapter?.setItemClickListener(object : AlarmAdapter.OnAlarmClickListener {

            // Saves the new state first, then schedules or cancels it through updateAlarm, then
            // redraws.
            override fun onAlarmToggled(alarm: Alarm, isEnabled: Boolean) {
                alarm.isEnabled = isEnabled
                AlarmRepository.updateAlarm(alarm)
                updateAlarm(alarm)
                alarmAdapter?.notifyDataSetChanged()
            }

            override fun onAlarmSettingsClicked(alarm: Alarm) {
                currentAlarm = alarm
                openAlarmSetting()
            }
        })

        alarmAdapter?.setSwipeDeleteListener(object : AlarmAdapter.OnSwipeDeleteListener {
            override fun onSwipeDelete(id: Int?) {
                // A null id is stored as the text "null".
                swipedAlarmId = id.toString()
            }
        })

        showGuideIfNeeded()
    }

    fun showGuideIfNeeded() {
        // Runs only while isGuideFirst reads false, which is also the default when the key is
        // absent; nothing shown here writes that key.
        if (!PrefsStore.getBoolean("isGuideFirst", false)) {

            val guideDialog = AlarmGuideDialog(activity)
            guideDialog.setContent(R.id.guide_content, View.VISIBLE)
            guideDialog.show()
            guideDialog.setOnDismissListener {
            }
            guideDialog.dismiss()
        }
    }

    override fun loadData() {}

    override fun onStop() {
        super.onStop()
        // Copies the swiped id out and collapses the add menu, so the screen reopens with the type
        // buttons hidden.
        saveSwipedAlarmId()
        hideTypeViews()
    }

    override fun onResume() {
        super.onResume()
        // Reseeding lines the minute boundary up with the clock again after a pause, when no ticks
        // ran.
        seconds = TimeConverter.currentTimeInSeconds()

        updateListVisibility()
        // A chain left from before a pause is dropped, so only one chain ticks.
        handler.removeCallbacksAndMessages(null)
        scheduleTick()
    }

    // Ticks once per interval and refreshes the list at every full minute
    fun scheduleTick() {
        // With a seed of 125, this first redraws 55 ticks later at 180; a seed that is already a
        // multiple of 60 redraws on the first call.
        if (seconds % 60 == 0) {
            alarmAdapter?.notifyDataSetChanged()
        }
        handler.postDelayed({
            seconds++
            scheduleTick()
        }, tickInterval)
    }

    override fun onClick(alarm: Alarm) {
        AlarmRepository.updateAlarm(alarm)
        // 更新闹钟并重新调度
        updateAlarm(alarm)
        // 更新UI
        alarmAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the two status strings below are handled; any other status does nothing.
     */
    override fun onResult(status: String) {
        LogUtils.logDebug("edit alarm $currentAlarm")
        // For delete_alarm, the alarm is only marked disabled in memory and cancelled; no
        // AlarmRepository call is made here.
        when (status) {
            "add_alarm" -> {
                updateListVisibility()
                // 重新调度闹钟
                updateAlarm(currentAlarm!!)
            }

            "delete_alarm" -> {
                // 设置alarm关闭
                currentAlarm!!.isEnabled = false

                updateListVisibility()
                updateAlarm(currentAlarm!!)
            }
        }
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    fun showAlarmTypeViews() {
        findView<TextView>(R.id.tv_normal_alarm_clock_type)!!.visibility = View.VISIBLE
        findView<ImageView>(R.id.iv_normal_alarm_clock_type)!!.visibility = View.VISIBLE
        findView<TextView>(R.id.tv_interval_alarm_clock_type)!!.visibility = View.VISIBLE
        findView<ImageView>(R.id.iv_interval_alarm_clock_type)!!.visibility = View.VISIBLE

        findView<ImageView>(R.id.bt_alarm)!!.setImageDrawable(resources.getDrawable(R.mipmap.alarm_add_close, null))
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun hideTypeViews() {
        findView<TextView>(R.id.tv_normal_alarm_clock_type)!!.visibility = View.GONE
        findView<ImageView>(R.id.iv_normal_alarm_clock_type)!!.visibility = View.GONE
        findView<TextView>(R.id.tv_interval_alarm_clock_type)!!.visibility = View.GONE
        findView<ImageView>(R.id.iv_interval_alarm_clock_type)!!.visibility = View.GONE

        findView<ImageView>(R.id.bt_alarm)!!.setImageDrawable(resources.getDrawable(R.mipmap.alarm_add, null))
    }

    /**
     * Type 1 uses scheduleRepeatAlarm; every other type, type 2 included, uses
     * scheduleCommemorationAlarm, and both are passed false.
     */
    fun updateAlarm(alarm: Alarm) {
        if (alarm.isEnabled) {
            // 启用闹钟
            if (alarm.type == 1) {
                AlarmTimeUtils.scheduleRepeatAlarm(alarm, false)
            } else {
                AlarmTimeUtils.scheduleCommemorationAlarm(alarm, false)
            }
        } else {
            // 禁用闹钟
            AlarmTimeUtils.cancelAlarm(alarm)
        }
    }

    fun saveSwipedAlarmId() {
        if (!TextUtils.isEmpty(swipedAlarmId)) {
            alarmAdapter?.swipeHelper!!.text = swipedAlarmId
        }
    }

    fun updateListVisibility() {
        // Replaces the field with a fresh copy from the repository on every call, so changes made
        // to the previous list are not carried over.
        alarms = AlarmRepository.getAlarms()
        if (alarms.size <= 0) {
            findView<RecyclerView>(R.id.rcv_alarm_list)!!.visibility = View.GONE
            findView<LinearLayout>(R.id.ll_alarm_empty)!!.visibility = View.VISIBLE
        } else {
            findView<RecyclerView>(R.id.rcv_alarm_list)!!.visibility = View.VISIBLE
            findView<LinearLayout>(R.id.ll_alarm_empty)!!.visibility = View.GONE

            // Uses Alarm's natural ordering, so Alarm must be Comparable.
            alarms.sort()

            // Past alarms are switched off only while AlarmTimeUtils.getLabel() is empty.
            if (AlarmTimeUtils.getLabel().isEmpty()) {
                for (alarm in alarms) {
                    if (alarm.type == 1) {
                        if (alarm.days == -1 && alarm.isEnabled) {
                            // An enabled type 1 alarm with days of -1 is switched off and saved
                            // once its minute of day is at or before now, so an alarm at 480 is
                            // disabled when the current minute of day is 600.
                            if (alarm.timeInMinutes <= AlarmTimeUtils.currentMinutesOfDay()) {
                                // 关闭闹钟
                                alarm.isEnabled = false
                                AlarmRepository.updateAlarm(alarm)
                            }
                        }
                    } else if (alarm.type == 2) {
                        // Calendar months count from 0 and beginDateMonth from 1, hence the minus
                        // 1; both Dates use the constructor that takes the year minus 1900.
                        val diff =  DateUtils.daysBetween(Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)), Date(alarm.beginDateYear - 1900, alarm.beginDateMonth - 1, alarm.beginDateDay))
                        // Adds 1440 minutes for each day of diff, so an alarm at 480 with the
                        // current minute at 600 and a diff of 1 gives 480 − 600 + 1440 = 1320.
                        val totalMinutes = alarm.timeInMinutes - AlarmTimeUtils.currentMinutesOfDay() + 24 * 60 * diff
                        // Only enabled alarms whose four delay fields are all zero or below can be
                        // switched off, and only when totalMinutes has reached zero or less.
                        if (alarm.delayTimeDay <= 0 && alarm.delayTimeHour <= 0 && alarm.delayTimeMonth <= 0 && alarm.delayTimeMinutes <= 0 && alarm.isEnabled) {
                            if (totalMinutes <= 0) {
                                alarm.isEnabled = false
                                AlarmRepository.updateAlarm(alarm)
                            }
                        }
                    }
                }
            }

            alarmAdapter?.setData(alarms)
            alarmAdapter?.notifyDataSetChanged()

        }
    }

    fun openAlarmSetting() {
        if (currentAlarm!!.type == 1) {
            // activity!! throws if the fragment is not attached when a type button or an edit is
            // tapped.
            AddAlarmActivity.launch(activity!!, currentAlarm!!, this)
        } else {
            AddIntervalAlarmActivity.start(activity!!, currentAlarm!!, this)
        }
    }

    override fun onViewDestroyed() {
        viewCache?.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            val root = getView() ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached as T?
    }
}
