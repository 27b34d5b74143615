/*
 * Drives the timer screen, AlarmEditActivity opened through Drawer.open(6, ...), together with
 * TimerService under Robolectric. State is shared through AlarmTimeUtils (seconds, timer state,
 * end and delete flags, label id), through Timer's saved entries and through sticky EventBus
 * events. For that reason tearDown destroys the screen and the service and clears sticky events.
 * The screen only records the service intent, so startService builds the service by hand. The
 * countdown advances by idling the main looper in fake time.
 */
package com.norvavio.iihfhdh.main.ttimmsjd

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.timer.AlarmTimeUtils
import app.alarm.timer.Timer
import app.speedtest.state.SpeedEntry
import app.speedtest.state.SpeedState
import app.ui.dialog.TimePickerDialog
import com.calrera.fhdje.vbcnnc.circlepicker.CirclePickerView
import com.norvavio.iihfhdh.main.aallof.AlarmRingActivity
import com.norvavio.iihfhdh.shell.Drawer
import com.shawnlin.numberpicker.NumberPicker
import com.tallaria.fkkdde.vvvicd.TimerService
import com.xy.alarm.satisfying.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {

    /**
     * Kept so that tearDown can destroy what a test built. Each stays null when the test never
     * built it.
     */
    private var screen: ActivityController<AlarmEditActivity>? = null
    private var service: ServiceController<TimerService>? = null

    @After
    fun tearDown() {
        screen?.destroy()
        service?.destroy()
        // Sticky events stay in the default bus after a test ends, and clearing them keeps one
        // test's timer events from reaching the next.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * With 0 only the work due now runs; a larger value moves fake time on, so the per-second
     * ticks fire.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(seconds: Int = 0): AlarmEditActivity {
        // The screen reads timerSeconds when it opens, so the value must be set before it is
        // built.
        AlarmTimeUtils.timerSeconds = seconds
        screen = Drawer.open(6, AlarmEditActivity::class.java).setup()
        idle()
        return screen!!.get()
    }

    /** The service as the system makes it after the screen's startService. */
    private fun startService(): TimerService {
        service = Robolectric.buildService(TimerService::class.java).create().startCommand(0, 0)
        return service!!.get()
    }

    /**
     * Builds the MM:SS text from the minute and second labels.
     */
    private fun AlarmEditActivity.shown() =
        findViewById<TextView>(R.id.tv_minute).text.toString() + ":" + findViewById<TextView>(R.id.tv_secounds).text

    /** The save switch's icon: green timer_save_on saves the custom timer. */
    private fun AlarmEditActivity.saveIcon() =
        shadowOf(findViewById<TextView>(R.id.tv_zdy_select).compoundDrawables[0]).createdFromResId

    private fun AlarmEditActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun AlarmEditActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Sends a single-pointer event whose down time and event time are both now.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /**
     * The popup list has no activity layout pass, so an exact 1000 by 1000 measure and layout
     * creates its view holders.
     */
    private fun lay(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
    }

    @Test
    fun screenOpensWithStoredTimeAndSetsItByDialAndPicker() {
        val a = open(125)
        assertEquals("计时器", a.findViewById<TextView>(R.id.tv_title).text.toString())
        // 125 s is shown as 02:05.
        assertEquals("02:05", a.shown())
        assertTrue(a.visible(R.id.ll_start) && a.visible(R.id.bt_start))
        assertFalse(a.visible(R.id.ll_stop))

        // Drag the thumb a quarter turn: 15 minutes, whole minutes only while dragging.
        val dial = a.findViewById<CirclePickerView>(R.id.timer)
        // Puts the thumb at zero so that the quarter turn is measured from the start.
        dial.setInitialTime(0f)
        dial.draw(Canvas(Bitmap.createBitmap(dial.width, dial.height, Bitmap.Config.ARGB_8888)))
        // r is the radius of the thumb's path: half of size minus thumb size. Moving to the
        // right-hand point is a quarter turn, and a full turn is 60 minutes, so the result is
        // 15:00, or 900 s.
        val r = (dial.size - dial.btnSize) / 2f
        touch(dial, MotionEvent.ACTION_DOWN, dial.btnX, dial.btnY)
        touch(dial, MotionEvent.ACTION_MOVE, dial.centerX + r, dial.centerY.toFloat())
        touch(dial, MotionEvent.ACTION_UP, dial.centerX + r, dial.centerY.toFloat())
        assertEquals("15:00", a.shown())
        assertEquals(900, AlarmTimeUtils.timerSeconds)
        // On to half a turn: 30:00 opens the picker at 30 : 00, and confirming it keeps 30:00.
        touch(dial, MotionEvent.ACTION_DOWN, dial.btnX, dial.btnY)
        // The bottom point is half a turn, which gives 30:00, or 1800 s.
        touch(dial, MotionEvent.ACTION_MOVE, dial.centerX.toFloat(), dial.centerY + r)
        touch(dial, MotionEvent.ACTION_UP, dial.centerX.toFloat(), dial.centerY + r)
        a.click(R.id.ll_selected_time)
        val unchanged = ShadowDialog.getLatestDialog() as TimePickerDialog
        // picker_hour holds minutes and picker_minute holds seconds, so 5 and 30 give 05:30, or
        // 330 s.
        assertEquals(30, unchanged.findViewById<NumberPicker>(R.id.picker_hour).value)
        unchanged.findViewById<View>(R.id.btn_enter).performClick()
        assertEquals("30:00", a.shown())
        assertEquals(1800, AlarmTimeUtils.timerSeconds)

        // Tapping the time opens the picker (minutes, seconds).
        a.click(R.id.ll_selected_time)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.findViewById<NumberPicker>(R.id.picker_hour).value = 5
        picker.findViewById<NumberPicker>(R.id.picker_minute).value = 30
        picker.findViewById<View>(R.id.btn_enter).performClick()
        assertEquals("05:30", a.shown())
        assertEquals(330, AlarmTimeUtils.timerSeconds)
    }

    @Test
    fun dialEndsADragLeftOutsideTurnsScrollableLaterAndStopsBreathingWhenRemoved() {
        val dial = open(125).findViewById<CirclePickerView>(R.id.timer)
        dial.draw(Canvas(Bitmap.createBitmap(dial.width, dial.height, Bitmap.Config.ARGB_8888)))
        touch(dial, MotionEvent.ACTION_DOWN, dial.btnX, dial.btnY)
        // Releasing far outside the dial, at centerX plus size, ends the drag and starts the
        // animator again.
        touch(dial, MotionEvent.ACTION_UP, dial.centerX + dial.size.toFloat(), dial.centerY.toFloat())
        assertFalse(dial.dragging)
        assertTrue(dial.animator.isStarted)

        // A dial built without scrolling gets a thumb that drags once scrolling is turned on.
        val fixed = CirclePickerView(dial.context)
        fixed.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        fixed.layout(0, 0, 400, 400)
        // Turning scrolling on after construction is enough to make the thumb draggable.
        fixed.setScrollBtn(true)
        fixed.draw(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)))
        touch(fixed, MotionEvent.ACTION_DOWN, fixed.btnX, fixed.btnY)
        assertTrue(fixed.dragging)

        (dial.parent as ViewGroup).removeView(dial)
        // Removing the dial from its parent stops its animator.
        assertFalse(dial.animator.isStarted)
    }

    @Test
    fun zeroDurationToastsAndStartsNothing() {
        val a = open(0)
        a.click(R.id.bt_start)
        assertEquals("请先设定计时时间！", ShadowToast.getTextOfLatestToast())
        // A zero duration starts no service, posts no sticky Start event and keeps the start
        // layout.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertNull(EventBus.getDefault().getStickyEvent(SpeedState.Start::class.java))
        assertTrue(a.visible(R.id.ll_start))
    }

    @Test
    fun startPauseContinueRunToZeroAndRing() {
        val a = open(3)
        a.click(R.id.bt_start)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The click only records the service intent; the service itself is built on the next line.
        assertEquals(TimerService::class.java.name, app.nextStartedService.component!!.className)
        val s = startService()
        assertEquals("00:03", a.shown())
        assertTrue(a.visible(R.id.ll_stop) && a.visible(R.id.bt_pause))
        // One second of fake time moves the count from 3 to 2.
        idle(1000)
        assertEquals("00:02", a.shown())
        assertEquals(SpeedState.Running(2), AlarmTimeUtils.timerState)

        a.click(R.id.bt_pause)
        assertTrue(a.visible(R.id.bt_continue))
        assertFalse(a.visible(R.id.bt_pause))
        // While paused, three seconds of fake time leave both the label and the state at 2.
        idle(3000)
        assertEquals("00:02", a.shown())
        assertEquals(SpeedState.Paused(2), AlarmTimeUtils.timerState)

        a.click(R.id.bt_continue)
        assertTrue(a.visible(R.id.bt_pause))
        // Two more seconds reach zero: the end flag is set and the ring screen is started without
        // an alarm_id. The service also leaves the foreground.
        idle(2000)
        assertTrue(AlarmTimeUtils.isTimerEnd)
        val ring = app.nextStartedActivity
        assertEquals(AlarmRingActivity::class.java.name, ring.component!!.className)
        assertFalse(ring.hasExtra("alarm_id"))
        assertTrue(shadowOf(s).isForegroundStopped)
        assertEquals("00:00", a.shown())
        assertTrue(a.visible(R.id.ll_start))
        // The screen follows Stopped with Reset, so the next start begins from the set time.
        assertEquals(SpeedState.Reset, AlarmTimeUtils.timerState)
    }

    @Test
    fun stopEndsTheCountdownWithoutRinging() {
        val a = open(60)
        // Here the service exists before start is tapped, unlike in the previous test.
        startService()
        a.click(R.id.bt_start)
        idle(1000)
        assertEquals("00:59", a.shown())
        a.click(R.id.bt_stop)
        assertEquals("00:00", a.shown())
        assertTrue(a.visible(R.id.ll_start))
        // Five seconds after stop the label stays at zero, and nothing rings.
        idle(5000)
        assertEquals("00:00", a.shown())
        assertFalse(AlarmTimeUtils.isTimerEnd)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun myTimersShowDefaultsDeleteAndTapToStart() {
        Timer.addTimer(SpeedEntry(7, "泡茶", 125))
        val a = open(0)
        startService()
        a.click(R.id.tv_click_bj)
        val list = a.popup!!.contentView.findViewById<RecyclerView>(R.id.rv_data)
        lay(list)
        // The timer added by the test comes before the two defaults.
        assertEquals(listOf("泡茶", "跑步", "阅读"), a.records.map { it.label })

        // Edit mode shows the delete buttons; deleting the default 跑步 sets its flag.
        a.popup!!.contentView.findViewById<View>(R.id.tv_edit).performClick()
        assertTrue(a.timeAdapter!!.showRemove)
        lay(list)
        // Position 1 is the default stored with id 2, which is gone afterwards.
        a.timeAdapter!!.getViewByPosition(1, R.id.viewholder_speed_remove)!!.performClick()
        idle()
        assertEquals(listOf("泡茶", "阅读"), a.records.map { it.label })
        // Deleting a default sets isTimerDeleteRun, and refreshRecords does not bring that default
        // back.
        assertTrue(AlarmTimeUtils.isTimerDeleteRun)
        assertNull(Timer.getTimerById(2))
        a.refreshRecords()
        assertEquals(listOf("泡茶", "阅读"), a.records.map { it.label })

        // Tapping a timer sets its time and starts it.
        lay(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // Tapping a timer closes the popup, loads its 125 s and starts it running.
        assertFalse(a.popup!!.isShowing)
        assertEquals("02:05", a.shown())
        assertEquals(SpeedState.Running(125), AlarmTimeUtils.timerState)
    }

    @Test
    fun customTimerSavesWhenToggledOnThenStarts() {
        val a = open(90)
        startService()
        a.click(R.id.tv_click_zdy)
        assertTrue(a.visible(R.id.ll_zdy))
        assertFalse(a.visible(R.id.bt_start))
        // Two defaults are not counted, so the first own timer is 计时器1.
        assertEquals("计时器1", a.findViewById<EditText>(R.id.et_name).hint.toString())
        assertEquals(R.mipmap.timer_save_on, a.saveIcon())
        // With the save switch on, starting the custom timer stores it and then runs it.
        a.click(R.id.bt_zdy_start)
        // The saved timer gets id 4, which also becomes the running label id.
        val saved = Timer.getTimerById(4)!!
        assertEquals(SpeedEntry(4, "计时器1", 90), saved)
        assertEquals(4, AlarmTimeUtils.timerLabelId)
        assertEquals(SpeedState.Running(90), AlarmTimeUtils.timerState)
    }

    @Test
    fun customTimerWithToggleOffOrCancelSavesNothing() {
        val a = open(90)
        a.click(R.id.tv_click_zdy)
        a.findViewById<EditText>(R.id.et_name).setText("午睡")
        a.click(R.id.tv_zdy_select)
        // Tapping the switch clears saveAsTimer and shows the off icon.
        assertFalse(a.saveAsTimer)
        assertEquals(R.mipmap.timer_save_off, a.saveIcon())
        a.click(R.id.bt_zdy_start)
        // Only the two defaults remain, so nothing was saved.
        assertEquals(2, Timer.getTimers().size)
        a.click(R.id.bt_zdy_cancel)
        assertTrue(a.visible(R.id.rl_bj_or_zdy) && a.visible(R.id.bt_start))
        assertFalse(a.visible(R.id.ll_zdy))
        // Cancel hides the form, shows the start controls again and clears the name.
        assertEquals("", a.findViewById<EditText>(R.id.et_name).text.toString())
    }

    @Test
    fun endedTimerIsClearedOnOpen() {
        // A stale paused state with the end flag set is cleared on open to Idle and 00:00, even
        // though 40 s is stored.
        AlarmTimeUtils.saveTimerState(SpeedState.Paused(9))
        AlarmTimeUtils.isTimerEnd = true
        val a = open(40)
        assertEquals("00:00", a.shown())
        assertFalse(AlarmTimeUtils.isTimerEnd)
        assertEquals(SpeedState.Idle, AlarmTimeUtils.timerState)
    }
}
