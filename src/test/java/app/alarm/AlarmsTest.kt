/*
 * Robolectric tests cover the alarm features end to end: the list tab, adding and editing normal
 * and interval alarms, deletion, the ring screen, the first-alarm guide and the ringtone chooser.
 * Tests seed alarms through AlarmRepository and drive activities built by Robolectric. Screens a
 * click starts are read from the shadow's next started activity and then built from that intent.
 * Results are checked in the repository and in the shadow AlarmManager, whose pending intents
 * carry each alarm's "alarm_id" extra. setUp makes storage, media playback and vibration
 * available, so no screen takes its failure path unless a test arranges it.
 */
package app.alarm

import android.Manifest
import android.app.AlarmManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import app.model.Alarm
import app.ui.common.view.PrefsStore
import app.ui.dialog.TipDialog
import app.ui.dialog.DatePickerDialog
import app.ui.dialog.EditTextDialog
import app.ui.dialog.MessageDialog
import app.ui.dialog.TimePickerDialog
import com.gyf.immersionbar.ImmersionBar
import com.norvavio.iihfhdh.shell.Drawer
import com.norvavio.iihfhdh.shell.Waits
import com.norvavio.iihfhdh.main.MainActivity
import com.norvavio.iihfhdh.main.aallof.AddAlarmActivity
import com.norvavio.iihfhdh.main.aallof.AddIntervalAlarmActivity
import com.norvavio.iihfhdh.main.aallof.AlarmEditActivity
import com.norvavio.iihfhdh.main.aallof.AlarmEditActivity2
import com.norvavio.iihfhdh.main.aallof.AlarmRingActivity
import com.norvavio.iihfhdh.main.mminkd.HelpActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.shawnlin.numberpicker.NumberPicker
import com.xy.alarm.satisfying.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import stubs.server.RingtoneServer
import java.io.IOException
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmsTest {

    /**
     * Getters rather than stored values, so each use reads the current test's application and its
     * AlarmManager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)

    @Before
    fun setUp() {
        // Storage access granted, and every sound source plays.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        // Every data source reports a 600000 ms duration with no preparation delay, so any sound
        // prepares and starts at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        shadowOf(app.getSystemService(Vibrator::class.java)).setHasVibrator(true)
    }

    /**
     * Advancing the main looper's clock runs posted and delayed work; 10 ms covers work posted
     * during setup.
     */
    private fun idle(ms: Long = 10) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fixed fields come from the constructor's positional arguments. The 80 shows up later as the
     * player's 0.8 volume, and the 5 as the five-minute snooze text. days is a bit mask with
     * Monday at bit 0 and -1 for no weekdays; type 1 is a normal alarm and 2 an interval alarm.
     */
    private fun alarm(id: Int, minutes: Int, days: Int, label: String, type: Int = 1) =
        Alarm(id, minutes, days, true, "默认铃声", "content://settings/system/alarm_alert", label, 80, 5, true, type)

    private fun scheduledIds() = shadowOf(alarmManager).scheduledAlarms
        .map { shadowOf(it.operation).savedIntent.getIntExtra("alarm_id", 0) }

    private fun openList(): MainActivity = listController().get()

    /**
     * Each call builds a fresh MainActivity, so it reloads whatever the repository holds at that
     * moment.
     */
    private fun listController() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    private fun RecyclerView.laidOut() = apply {
        // The list is measured and laid out at 1080 by 1920, because view holders are only bound
        // after a layout pass.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun MainActivity.rows() = findViewById<RecyclerView>(R.id.rcv_alarm_list).laidOut()

    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Unchecked cast: a different latest dialog fails only where its views are used.
     */
    private fun <T> latestDialog() = ShadowDialog.getLatestDialog() as T

    /**
     * Types into the name dialog and confirms it, which is how every name in these tests is set.
     */
    private fun enterName(name: String) {
        val dialog = latestDialog<EditTextDialog>()
        dialog.findViewById<EditText>(R.id.et).setText(name)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
    }

    /** A tap below the wheel's centre moves it to the next number, with no drag. */
    private fun tapNext(wheel: NumberPicker) {
        val t = SystemClock.uptimeMillis()
        val x = wheel.width / 2f
        // Two pixels above the bottom edge is below the centre, which the wheel treats as a tap on
        // the next number.
        val y = wheel.height - 2f
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0))
        // Twenty 20 ms steps give the wheel's scroller 400 ms to finish, settling the new value.
        repeat(20) { idle(20); wheel.computeScroll() }
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call checks a different start.
     */
    private fun startedFrom(activity: android.app.Activity, type: Class<*>): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    @Test
    fun listShowsSortedRowsSwitchesOffPassedOneShotAndToggles() {
        val empty = openList()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.ll_alarm_empty).visibility)
        // The tab's bar sits below the status bar, with its settings button whole inside it.
        val bar = empty.findViewById<View>(R.id.rl_alarm_clock_top)
        val setting = empty.findViewById<View>(R.id.iv_alarm_setting)
        // The bar must start at or below the status bar height, and the settings button must fit
        // within the bar's padding.
        assertTrue(bar.top >= ImmersionBar.getStatusBarHeight(empty) && setting.top >= bar.paddingTop && setting.bottom <= bar.height - bar.paddingBottom)
        // The guide ran and its dismissal was recorded.
        assertTrue(PrefsStore.getBoolean("isGuideFirst"))

        // Alarm 1 rings at 08:00 Monday to Friday (31 = bits 0 to 4), alarm 2 is a one-shot at
        // midnight, and alarm 3 is an interval alarm every 1 day 2 hours.
        AlarmRepository.saveAlarms(listOf(
            alarm(1, 8 * 60, 31, "上班"),
            alarm(2, 0, -1, "午夜"),
            alarm(3, 23 * 60 + 59, -1, "间隔", 2).apply { delayTimeDay = 1; delayTimeHour = 2 }))
        val controller = listController()
        val main = controller.get()
        val rows = main.rows()
        assertEquals(3, rows.adapter!!.itemCount)
        // Rows are sorted by time, so midnight comes first; as a one-shot already passed, opening
        // the list switched it off in both the row and the store.
        assertEquals("00:00", rows.row(0).text(R.id.tv_time))
        assertFalse(rows.row(0).findViewById<CheckBox>(R.id.box_enabled).isChecked)
        assertFalse(AlarmRepository.getAlarmById(2)!!.isEnabled)
        assertEquals("上班", rows.row(1).text(R.id.tv_label))
        assertEquals("周一到周五", rows.row(1).text(R.id.tv_repeat))
        assertTrue(rows.row(1).text(R.id.tv_wake_lock_warn).endsWith("后响铃"))
        assertEquals("间隔1天2时", rows.row(2).text(R.id.tv_repeat))

        // The enable box stores the change and cancels, then reschedules, the alarm.
        rows.row(1).findViewById<CheckBox>(R.id.box_enabled).performClick()
        assertFalse(AlarmRepository.getAlarmById(1)!!.isEnabled)
        assertFalse(1 in scheduledIds())
        // The row is looked up again after the first toggle instead of reusing the earlier view.
        main.rows().row(1).findViewById<CheckBox>(R.id.box_enabled).performClick()
        assertTrue(1 in scheduledIds())

        // The rows are rebound once on every whole minute, so their next-ring texts follow the clock.
        var refreshes = 0
        // onChanged counts whole-list rebinds only, which is what the minute tick triggers.
        rows.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { refreshes++ }
        })
        // A full minute of looper time must produce exactly one rebind.
        idle(60_000)
        assertEquals(1, refreshes)
        // Leaving the screen and coming back keeps a single tick chain.
        controller.pause().resume()
        // Counting restarts after pause and resume; a second tick chain left running would make
        // this 2.
        refreshes = 0
        idle(60_000)
        assertEquals(1, refreshes)
    }

    @Test
    fun addNormalAlarmThroughTypeButtonTipAndSchedule() {
        val main = openList()
        // The add button opens a type chooser, and its normal-type icon starts AddAlarmActivity.
        main.findViewById<View>(R.id.bt_alarm).performClick()
        main.findViewById<View>(R.id.iv_normal_alarm_clock_type).performClick()
        val add = Robolectric.buildActivity(AddAlarmActivity::class.java, startedFrom(main, AddAlarmActivity::class.java)).setup().get()

        // Monday and Friday: bits 0 and 4.
        val days = add.findViewById<LinearLayout>(R.id.add_normal_alarm_days_holder)
        days.getChildAt(0).performClick()
        days.getChildAt(4).performClick()
        add.findViewById<View>(R.id.add_normal_alarm_name).performClick()
        enterName("早起")
        val shake = add.findViewById<TextView>(R.id.add_normal_alarm_shake_switch)
        // New alarms start with vibration on; one click turns it off, and that is what is saved.
        assertEquals("开", shake.text.toString())
        shake.performClick()
        assertEquals("关", shake.text.toString())

        // With no stored tip setting, adding first shows the tip dialog. Checking its box and
        // pressing cancel stores "close" and goes on to save.
        add.findViewById<View>(R.id.add_normal_alarm_add).performClick()
        val tip = latestDialog<TipDialog>()
        tip.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        tip.findViewById<View>(R.id.button_cancel).performClick()
        assertEquals("close", PrefsStore.getString("ddnz_alarm_tip_switch"))

        val saved = AlarmRepository.getAlarms().single()
        // Monday and Friday give 1 + 16 = 17.
        assertEquals(17, saved.days)
        assertEquals("早起", saved.label)
        assertFalse(saved.isVibrate)
        assertTrue(saved.id in scheduledIds())
        // A non-null next alarm clock shows the alarm was also registered as an alarm clock, not
        // only as a pending intent.
        assertTrue(alarmManager.nextAlarmClock != null)
        assertTrue(add.isFinishing)
        assertEquals("早起", main.rows().row(0).text(R.id.tv_label))
    }

    @Test
    fun editViewAndRowClickOpenTheFilledEditorAndSavingKeepsTheIdAndVibrationOff() {
        // 96 = bits 5 and 6, Saturday and Sunday, with vibration stored off.
        AlarmRepository.saveAlarms(listOf(alarm(7, 6 * 60 + 45, 96, "周末").apply { isVibrate = false }))
        val main = openList()
        main.rows().row(0).findViewById<View>(R.id.tv_edit).performClick()
        val edit = Robolectric.buildActivity(AddAlarmActivity::class.java, startedFrom(main, AddAlarmActivity::class.java)).setup().get()
        assertEquals("周末", edit.findViewById<TextView>(R.id.add_normal_alarm_name).text.toString())
        // 6 * 60 + 45 minutes is split back into 6 on the hour wheel and 45 on the minute wheel.
        assertEquals(6, edit.findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).value)
        assertEquals(45, edit.findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).value)
        assertEquals("关", edit.findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text.toString())
        // An empty name keeps the old one.
        edit.findViewById<View>(R.id.add_normal_alarm_name).performClick()
        enterName("")
        assertEquals("周末", edit.findViewById<TextView>(R.id.add_normal_alarm_name).text.toString())
        // The tip's other button opens the help screen and saves nothing.
        edit.findViewById<View>(R.id.add_normal_alarm_add).performClick()
        latestDialog<TipDialog>().findViewById<View>(R.id.button_do).performClick()
        startedFrom(edit, HelpActivity::class.java)

        main.rows().row(0).performClick()
        val again = Robolectric.buildActivity(AddAlarmActivity::class.java, startedFrom(main, AddAlarmActivity::class.java)).setup().get()
        // A tap on the minute wheel's next number is what is stored.
        val minutes = again.findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes)
        // The value is changed by a real tap, so the wheel's own scroll path feeds what is saved.
        tapNext(minutes)
        assertEquals(46, minutes.value)
        again.findViewById<View>(R.id.add_normal_alarm_add).performClick()
        latestDialog<TipDialog>().findViewById<View>(R.id.button_cancel).performClick()
        val saved = AlarmRepository.getAlarms().single()
        // Saving an edited alarm keeps its id, so the stored alarm is replaced rather than a
        // second one added.
        assertEquals(7, saved.id)
        assertEquals(6 * 60 + 46, saved.timeInMinutes)
        assertEquals(96, saved.days)
        assertFalse(saved.isVibrate)

        // An interval alarm keeps its vibration off through its editor too.
        PrefsStore.putString("ddnz_alarm_tip_switch", "close")
        AlarmRepository.saveAlarms(listOf(alarm(8, 23 * 60, -1, "间隔", 2).apply { isVibrate = false; delayTimeDay = 1 }))
        val list = openList()
        list.rows().row(0).performClick()
        val interval = Robolectric.buildActivity(AddIntervalAlarmActivity::class.java, startedFrom(list, AddIntervalAlarmActivity::class.java)).setup().get()
        assertEquals("关", interval.findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text.toString())
        tapNext(interval.findViewById(R.id.add_interval_alarm_picker_minutes))
        interval.findViewById<View>(R.id.add_interval_alarm_add).performClick()
        assertFalse(AlarmRepository.getAlarmById(8)!!.isVibrate)
        // The minute wheel moved from 0 to 1, giving 23 * 60 + 1.
        assertEquals(23 * 60 + 1, AlarmRepository.getAlarmById(8)!!.timeInMinutes)
    }

    @Test
    fun editorsRestoredWithoutTheirAlarmClose() {
        // After the process was killed the static alarm the editors edit is gone.
        for (editor in listOf(AddAlarmActivity::class.java, AddIntervalAlarmActivity::class.java)) {
            // Clears the static field through reflection, then starts the editor with no intent;
            // it must finish on its own.
            editor.getDeclaredField("alarm").apply { isAccessible = true }.set(null, null)
            assertTrue(Robolectric.buildActivity(editor).setup().get().isFinishing)
        }
    }

    @Test
    fun deleteViewConfirmsAndRemovesFromListStoreAndSchedule() {
        // 127 sets all seven day bits, and opening the list schedules the alarm.
        AlarmRepository.saveAlarms(listOf(alarm(9, 9 * 60, 127, "删我")))
        val main = openList()
        val rows = main.rows()
        assertTrue(9 in scheduledIds())
        // Deleting asks for confirmation first; only the confirm button removes the alarm from the
        // store, the schedule and the list.
        rows.row(0).findViewById<View>(R.id.iv_del).performClick()
        val dialog = latestDialog<MessageDialog>()
        assertEquals("是否删除该闹钟", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(AlarmRepository.getAlarms().isEmpty())
        assertFalse(9 in scheduledIds())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_alarm_empty).visibility)
    }

    @Test
    fun addIntervalAlarmWithBeginDateBarsAndName() {
        PrefsStore.putString("ddnz_alarm_tip_switch", "close")
        val main = openList()
        main.findViewById<View>(R.id.bt_alarm).performClick()
        main.findViewById<View>(R.id.iv_interval_alarm_clock_type).performClick()
        val add = Robolectric.buildActivity(AddIntervalAlarmActivity::class.java, startedFrom(main, AddIntervalAlarmActivity::class.java)).setup().get()
        val now = Calendar.getInstance()
        // Matches the screen's date format: month is 1-based and nothing is zero-padded.
        val today = "${now[Calendar.YEAR]}-${now[Calendar.MONTH] + 1}-${now[Calendar.DAY_OF_MONTH]}"
        val begin = add.findViewById<TextView>(R.id.add_interval_alarm_begin_date)
        assertEquals(today, begin.text.toString())

        // A begin date before today is refused with a toast.
        begin.performClick()
        val picker = latestDialog<DatePickerDialog>()
        val year = picker.findViewById<NumberPicker>(R.id.npYear)
        // The year wheel's text field shows the current year when the picker opens.
        assertEquals(now[Calendar.YEAR].toString(), year.findViewById<EditText>(com.shawnlin.numberpicker.R.id.np__numberpicker_input).text.toString())
        year.value = now[Calendar.YEAR] - 1
        picker.findViewById<View>(R.id.rlConfirm).performClick()
        assertEquals("起始日期不能早于当前日期", ShadowToast.getTextOfLatestToast())
        assertEquals(today, begin.text.toString())

        // Days clear the minute bar, months clear the day bar, minutes clear the month bar.
        fun bar(id: Int) = add.findViewById<SeekBar>(id)
        bar(R.id.add_interval_alarm_minute_seekBar).progress = 10
        bar(R.id.add_interval_alarm_day_seekBar).progress = 2
        assertEquals(0, bar(R.id.add_interval_alarm_minute_seekBar).progress)
        bar(R.id.add_interval_alarm_month_seekBar).progress = 1
        assertEquals(0, bar(R.id.add_interval_alarm_day_seekBar).progress)
        bar(R.id.add_interval_alarm_minute_seekBar).progress = 30
        assertEquals(0, bar(R.id.add_interval_alarm_month_seekBar).progress)
        // The summary keeps a trailing space after 分.
        assertEquals("0 月 0 天 0 时 30 分 ", add.findViewById<TextView>(R.id.add_interval_alarm_every).text.toString())

        add.findViewById<View>(R.id.add_interval_alarm_name).performClick()
        enterName("喝水")
        add.findViewById<View>(R.id.add_interval_alarm_add).performClick()
        val saved = AlarmRepository.getAlarms().single()
        assertEquals(2, saved.type)
        assertEquals(30, saved.delayTimeMinutes)
        assertEquals("喝水", saved.label)
        // Every 30 minutes from today 00:00: the next ring is within the day, so it is scheduled.
        assertTrue(saved.id in scheduledIds())
        assertEquals("间隔30分", main.rows().row(0).text(R.id.tv_repeat))

        // Days to the first ring count the real months: 28 February to 1 March is one day.
        fun daysTo(month: Int, day: Int) = Regex("(\\d+)天").find(AlarmTimeUtils.getNextIntervalAlarmText(
            alarm(4, 12 * 60, -1, "起", 2).apply { beginDateYear = 2030; beginDateMonth = month; beginDateDay = day }))!!.groupValues[1].toInt()
        assertEquals(1, daysTo(3, 1) - daysTo(2, 28))
    }

    private fun fling(view: View, dx: Float, dy: Float) {
        // Down, halfway move and up within 40 ms make a fast swipe of dx by dy starting at 300,
        // 600.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 600f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300f + dx / 2, 600f + dy / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300f + dx, 600f + dy, 0))
    }

    /**
     * Builds the ring screen straight from an alarm id, skipping the broadcast path.
     */
    private fun ring(id: Int) = Robolectric.buildActivity(AlarmRingActivity::class.java,
        Intent(app, AlarmRingActivity::class.java).putExtra("alarm_id", id)).setup().get()

    @Test
    fun scheduledBroadcastOpensRingScreenThatPlaysVibratesAndSwipeSwitchesOneShotOff() {
        // A one-shot at 23:59 always has its next ring in the future, so scheduling yields exactly
        // one pending intent.
        val oneShot = alarm(5, 23 * 60 + 59, -1, "吃药")
        AlarmRepository.addAlarm(oneShot)
        AlarmTimeUtils.scheduleRepeatAlarm(oneShot, false)
        // Sending the pending intent does what AlarmManager would at trigger time; the idle lets
        // the receiver start the ring screen.
        shadowOf(alarmManager).scheduledAlarms.single().operation!!.send()
        idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AlarmRingActivity::class.java.name, intent.component!!.className)
        assertEquals(5, intent.getIntExtra("alarm_id", 0))

        val ringing = Robolectric.buildActivity(AlarmRingActivity::class.java, intent).setup()
        val screen = ringing.get()
        assertEquals("吃药", screen.findViewById<TextView>(R.id.tv_name).text.toString())
        // The screen holds a wake lock while ringing, and destroying it must release the lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_scroll_one).visibility)
        // The 5 stored on the alarm becomes the five-minute snooze text.
        assertEquals("5分钟后再响", screen.findViewById<TextView>(R.id.tv_delay_time).text.toString())
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        val player = AlarmRingActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(screen) as MediaPlayer
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        // The stored volume of 80 becomes 0.8 on the player.
        assertEquals(0.8f, shadowOf(player).leftVolume, 0.001f)

        // A 400 px swipe to the right on the first style's slider dismisses the alarm and switches
        // this one-shot off.
        fling(screen.findViewById(R.id.ll_scroll_one), 400f, 0f)
        assertTrue(screen.isFinishing)
        assertFalse(AlarmRepository.getAlarmById(5)!!.isEnabled)
        ringing.destroy()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun secondStyleSnoozesLaterAndTimeoutReschedulesARepeatingAlarm() {
        // Style 1 shows the second ring layout, whose snooze is a plain tap on the delay text.
        AlarmTimeUtils.alarmStyle = 1
        // Its sound can't be opened, so the default alarm tone plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("content://media/gone/1")), IOException("gone"))
        AlarmRepository.addAlarm(alarm(6, 7 * 60, 127, "晨跑").apply { soundUri = "content://media/gone/1" })
        val snoozed = ring(6)
        val player = AlarmRingActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(snoozed) as MediaPlayer
        // The stored sound fails to open, so the player falls back to the system's default alarm
        // tone.
        assertEquals(DataSource.toDataSource(snoozed, android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM)), shadowOf(player).dataSource)
        assertEquals(View.VISIBLE, snoozed.findViewById<View>(R.id.ll_scroll_two).visibility)
        snoozed.findViewById<View>(R.id.tv_delay_time).performClick()
        assertEquals("5分钟后再次响铃", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(alarmManager).scheduledAlarms.single()
        // The snooze is scheduled 300000 ms (five minutes) ahead, within 5 s of tolerance.
        assertTrue(Math.abs(next.triggerAtMs - System.currentTimeMillis() - 300_000) < 5_000)
        assertTrue(snoozed.isFinishing)

        // All schedules are cleared, so the one found after the timeout can only come from the
        // ring screen's reschedule.
        shadowOf(alarmManager).scheduledAlarms.toList().forEach { alarmManager.cancel(it.operation) }
        val unanswered = ring(6)
        // Three minutes with no answer close the screen. A repeating alarm stays enabled and is
        // scheduled again for its next day.
        idle(3 * 60 * 1000L)
        assertTrue(unanswered.isFinishing)
        assertTrue(AlarmRepository.getAlarmById(6)!!.isEnabled)
        assertTrue(6 in scheduledIds())
    }

    @Test
    fun firstAlarmGuideSetsTimeAndDaysThenStoresAndSchedules() {
        val guide = Robolectric.buildActivity(AlarmEditActivity2::class.java).setup().get()
        // The guide opens with a dialog that must be dismissed before its views can be used.
        ShadowDialog.getLatestDialog().dismiss()
        guide.findViewById<View>(R.id.iv_screen).performClick()
        guide.findViewById<View>(R.id.ll_selected_time).performClick()
        val time = latestDialog<TimePickerDialog>()
        // The guide's left wheel holds hours, 0 to 23.
        assertEquals(23, time.findViewById<NumberPicker>(R.id.picker_hour).maxValue)
        time.findViewById<NumberPicker>(R.id.picker_hour).value = 6
        time.findViewById<NumberPicker>(R.id.picker_minute).value = 30
        time.findViewById<View>(R.id.btn_enter).performClick()
        assertEquals("06:30", guide.findViewById<TextView>(R.id.tv_week_time).text.toString())
        // Starts Monday to Friday; Saturday on, Monday off.
        val days = guide.findViewById<LinearLayout>(R.id.edit_alarm_days_holder)
        // Monday to Friday is 31; adding Saturday (bit 5) and removing Monday (bit 0) gives 31 +
        // 32 - 1 = 62.
        days.getChildAt(5).performClick()
        days.getChildAt(0).performClick()
        guide.findViewById<View>(R.id.tv_add).performClick()
        val saved = AlarmRepository.getAlarms().single()
        // The guide names the first alarm 闹钟1 without asking.
        assertEquals("闹钟1", saved.label)
        assertEquals(6 * 60 + 30, saved.timeInMinutes)
        assertEquals(62, saved.days)
        assertTrue(saved.id in scheduledIds())
        assertTrue(guide.isFinishing)

        val later = Robolectric.buildActivity(AlarmEditActivity2::class.java).setup().get()
        later.findViewById<View>(R.id.tv_later).performClick()
        assertTrue(later.isFinishing)
    }

    /** The media provider's alarm ringtones. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // With no projection, a default set of three columns is returned.
            val columns = projection ?: arrayOf("_id", "title", "title_key")
            val cursor = MatrixCursor(columns)
            // Only URIs containing "internal" get the two tones; any other query returns an empty
            // cursor.
            if (uri.toString().contains("internal")) listOf("Alarm Beep", "Cuckoo").forEachIndexed { i, title ->
                cursor.addRow(columns.map { c -> if (c == "_id") i + 1 else if (c.startsWith("\"")) c.trim('"') else title }.toTypedArray())
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun ringtoneChooserListsDeviceAndOnlineRingtonesPagesAndShowsOffline() {
        // Registering under the "media" authority makes the media provider's ringtone queries
        // reach this stub.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val server = RingtoneServer.start(0)
        PrefsStore.putString("host_url_4", "http://127.0.0.1:${server.address.port}/")
        Waits.network(true)
        // The finally block stops the ringtone server even when an assertion fails.
        try {
            val chooser = Drawer.open(7, AlarmEditActivity::class.java).setup().get()
            idle()
            // The chooser opens its popup on start; the first list shows the provider's two
            // internal tones.
            val popup = shadowOf(app).latestPopupWindow.contentView
            val local = popup.findViewById<RecyclerView>(R.id.ring_list)
            assertEquals(2, local.adapter!!.itemCount)

            // This tab loads songs from the server, 20 on the first page.
            popup.findViewById<View>(R.id.btn_local).performClick()
            val songs = popup.findViewById<RecyclerView>(R.id.ring_recycler)
            Waits.until { songs.adapter!!.itemCount == 20 }
            val smart = popup.findViewById<SmartRefreshLayout>(R.id.smart_ring)
            (SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
                .get(smart) as OnLoadMoreListener).onLoadMore(smart)
            Waits.until { songs.adapter!!.itemCount == 25 }

            // Choosing a song makes it the sound new alarms take.
            val first = songs.laidOut().row(0)
            assertEquals("晨光", first.text(R.id.tv_label))
            // The description joins artist, duration and play count with " | ".
            assertEquals("林夕 | 20s | 2万", first.text(R.id.tv_song_desc))
            // Tapping this part of the row chooses the song; it is kept in
            // AlarmTimeUtils.lastConfig and shown on the chooser screen.
            first.findViewById<View>(R.id.tv_ranking).performClick()
            assertEquals("晨光", AlarmTimeUtils.lastConfig!!.soundTitle)
            assertEquals("晨光", chooser.findViewById<TextView>(R.id.tv_ring_current).text.toString())
            // The next alarm added takes it.
            val main = openList()
            main.findViewById<View>(R.id.bt_alarm).performClick()
            main.findViewById<View>(R.id.iv_normal_alarm_clock_type).performClick()
            val add = Robolectric.buildActivity(AddAlarmActivity::class.java, startedFrom(main, AddAlarmActivity::class.java)).setup().get()
            add.findViewById<View>(R.id.add_normal_alarm_add).performClick()
            latestDialog<TipDialog>().findViewById<View>(R.id.button_cancel).performClick()
            // A normal alarm saved with no sound change takes the chosen song.
            assertEquals("晨光", AlarmRepository.getAlarms().single().soundTitle)

            // Opened again, the popup starts from the first tab and the first page.
            chooser.findViewById<View>(R.id.tv_ring_current).performClick()
            val again = shadowOf(app).latestPopupWindow.contentView
            again.findViewById<View>(R.id.btn_local).performClick()
            Waits.until { again.findViewById<RecyclerView>(R.id.ring_recycler).adapter!!.itemCount == 20 }

            // Offline the second tab shows the download layout; retry toasts.
            again.findViewById<View>(R.id.btn_alarm).performClick()
            // The network goes down only after leaving the song tab, so coming back to it must
            // load again and fail.
            Waits.network(false)
            again.findViewById<View>(R.id.btn_local).performClick()
            assertEquals(View.VISIBLE, again.findViewById<View>(R.id.download_layout).visibility)
            assertEquals(View.GONE, again.findViewById<View>(R.id.smart_ring).visibility)
            // Retry checks the network first and toasts while still offline.
            again.findViewById<View>(R.id.btn_retry).performClick()
            assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop(0)
        }
    }
}
