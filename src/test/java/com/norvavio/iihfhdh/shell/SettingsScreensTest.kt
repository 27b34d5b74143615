/*
 * Robolectric tests for the screens reached from the settings drawer: theme choice, permissions
 * with account deletion and agreement revocation, feedback, about, help, contact and the timer
 * splash. Screens are built directly or through Drawer.open, driven by clicks, and checked through
 * preferences, the latest dialog and toast, the clipboard and the next started intent. Delays are
 * passed by advancing the main looper's virtual clock, while replies from the stub backend, which
 * arrive on another thread, are awaited with Waits.until.
 */
package com.norvavio.iihfhdh.shell

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.alarm.timer.AlarmRepository
import app.alarm.timer.AlarmTimeUtils
import app.model.Alarm as AlarmItem
import app.ui.common.view.PrefsStore
import app.dialog.AgreementDialog
import app.ui.dialog.AccountCancelDialog
import app.ui.dialog.PictureDialog
import com.norvavio.iihfhdh.bvbcbcb.splash.SplashActivity
import com.norvavio.iihfhdh.bvbcbcb.splash.SplashTimerActivity
import com.norvavio.iihfhdh.main.mminkd.AboutUsActivity
import com.norvavio.iihfhdh.main.mminkd.AlarmThemeActivity
import com.norvavio.iihfhdh.main.mminkd.ContactActivity
import com.norvavio.iihfhdh.main.mminkd.FeedbackActivity
import com.norvavio.iihfhdh.main.mminkd.HelpActivity
import com.norvavio.iihfhdh.main.mminkd.HelpDetailActivity
import com.norvavio.iihfhdh.main.mminkd.PermissionActivity
import com.xy.alarm.satisfying.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, so a posted
     * delay can be passed on either side.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The resource id the view's drawable was created from, so images are compared by id.
     */
    private fun image(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * Text of the clipboard's first item; fails with a null-pointer error if nothing was copied.
     */
    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun themeStyleIsStoredAndPreviewOpensFullScreen() {
        val theme = Robolectric.buildActivity(AlarmThemeActivity::class.java).setup().get()
        assertEquals(R.mipmap.ic_alarm_style_s, image(theme.findViewById(R.id.iv_style_status_one)))
        // Picking a style row stores its index in alarmStyle (row two gives 1) and moves the
        // selected marker to that row; row one stores 0 again.
        theme.findViewById<View>(R.id.ll_style_two).performClick()
        assertEquals(1, AlarmTimeUtils.alarmStyle)
        assertEquals(R.mipmap.ic_alarm_style_s, image(theme.findViewById(R.id.iv_style_status_two)))
        assertEquals(R.mipmap.ic_alarm_style_n, image(theme.findViewById(R.id.iv_style_status_one)))
        theme.findViewById<View>(R.id.ll_style_one).performClick()
        assertEquals(0, AlarmTimeUtils.alarmStyle)

        theme.findViewById<View>(R.id.iv_style_two).performClick()
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        // The dialog's content view holds the picture as its first child; tapping the picture
        // dismisses the dialog.
        val picture = preview.window!!.decorView.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as ImageView }
        assertEquals(R.mipmap.ic_alarm_style_two, image(picture))
        picture.performClick()
        assertFalse(preview.isShowing)
    }

    @Test
    fun deleteAccountTakesTwoConfirmsThenClearsDataAndRevokeDoesTheSame() {
        // A posted notification, a stored alarm, a timer list, a non-default style and agreement
        // are seeded so each can be seen cleared after deletion.
        val nm = app.getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT))
        nm.notify(7, Notification.Builder(app, "c").setSmallIcon(R.mipmap.tab_alarm_normal).build())
        AlarmRepository.addAlarm(AlarmItem(3, 480, 0, true, "铃声", "", "上班", 100, 10))
        PrefsStore.putString("ddnz_timer", "[{\"id\":1}]")
        AlarmTimeUtils.alarmStyle = 1
        PrefsStore.putBoolean("isAgreed", true)

        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // Toggling the switch stores isCheck; the short idle lets any work the click posted run
        // before the check.
        screen.findViewById<CheckBox>(R.id.cb_switch).performClick()
        idle(10)
        assertTrue(PrefsStore.getBoolean("isCheck"))

        // Deletion needs two dialogs: the first has type 0 and its confirm opens a second of type
        // 1, whose confirm starts the delayed clearing.
        screen.findViewById<View>(R.id.ll_delete).performClick()
        val first = ShadowDialog.getLatestDialog() as AccountCancelDialog
        assertEquals(0, first.type)
        first.findViewById<View>(R.id.tv_sure).performClick()
        val second = ShadowDialog.getLatestDialog() as AccountCancelDialog
        assertEquals(1, second.type)
        second.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The clearing waits on the toast's delay: after 2900 ms the alarm is still stored, 200 ms
        // later (3100 in all) alarms, timer list, style, agreement flag and notifications are all
        // gone.
        idle(2900)
        assertEquals(1, AlarmRepository.getAlarms().size)
        idle(200)
        assertTrue(AlarmRepository.getAlarms().isEmpty())
        assertEquals("", PrefsStore.getString("ddnz_timer"))
        assertEquals(0, AlarmTimeUtils.alarmStyle)
        assertFalse(PrefsStore.getBoolean("isAgreed"))
        assertTrue(shadowOf(nm).allNotifications.isEmpty())

        // Style and agreement are seeded again so the revoke path's own reset can be seen; its
        // style is back to 0 after 3100 ms.
        AlarmTimeUtils.alarmStyle = 1
        PrefsStore.putBoolean("isAgreed", true)
        screen.findViewById<View>(R.id.ll_delete_user).performClick()
        val revoke = ShadowDialog.getLatestDialog() as PictureDialog
        revoke.findViewById<View>(R.id.dialog_confirm_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        idle(3100)
        assertEquals(0, AlarmTimeUtils.alarmStyle)
        // The next start asks for the agreement again.
        val server = AppBackendServer.start()
        // The splash fetches from host_url_1, so it is pointed at the stub backend; finally stops
        // the server even when the assertion fails.
        PrefsStore.putString("host_url_1", "http://127.0.0.1:${server.address.port}/")
        try {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            assertTrue(ShadowDialog.getLatestDialog() is AgreementDialog)
        } finally {
            server.stop(0)
        }
    }

    /**
     * Types both fields, overwriting any earlier text, then submits.
     */
    private fun fill(screen: FeedbackActivity, content: String, phone: String) {
        screen.findViewById<EditText>(R.id.et_idea).setText(content)
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun feedbackChecksTheFormSendsItAndToastsTheReply() {
        val server = AppBackendServer.start()
        PrefsStore.putString("host_url_1", "http://127.0.0.1:${server.address.port}/")
        try {
            val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
            // This number fails the phone check before any request; whitespace-only content then
            // counts as empty even with an accepted number.
            fill(screen, "闹钟不响", "12345678901")
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
            fill(screen, "   ", "13812345678")
            assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
            // Setting 200 characters alone raises the limit toast, so that check runs as text
            // changes, not on submit.
            screen.findViewById<EditText>(R.id.et_idea).setText("字".repeat(200))
            assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())

            screen.findViewById<View>(R.id.rb_ts).performClick()
            // feedbacks lives on AppBackendServer itself, not on one started server, so the new
            // post is found at the size read before submitting.
            val before = AppBackendServer.feedbacks.size
            fill(screen, "  闹钟不响\n", "13812345678")
            // Success finishes the screen, and the posted content is trimmed: the leading spaces
            // and trailing newline are dropped; this type button makes the post carry feedbackType
            // 2.
            Waits.until { screen.isFinishing }
            assertEquals("反馈成功，感谢您的建议", ShadowToast.getTextOfLatestToast())
            val post = AppBackendServer.feedbacks[before]
            assertEquals("闹钟不响", post.get("content").asString)
            assertEquals("13812345678", post.get("contactInformation").asString)
            assertEquals(2, post.get("feedbackType").asInt)
            assertEquals("kxnz", post.get("appSource").asString)
        } finally {
            server.stop(0)
        }

        // the backend is gone: the error is toasted and the screen closes the same way
        val offline = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // host_url_1 still names the stopped server's port, so the request fails; the screen
        // toasts some error and finishes all the same.
        fill(offline, "闹钟不响", "13812345678")
        Waits.until { offline.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())

        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_copy).performClick()
        assertEquals("123456789", clip())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutHelpContactAndTimerScreens() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())

        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // Each help row starts HelpDetailActivity, which takes its title and image from that
        // intent, so building it from the captured intent is enough to check them.
        help.findViewById<View>(R.id.help_notes_oppo).performClick()
        val detailIntent = shadowOf(help).nextStartedActivity
        assertEquals(HelpDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = Robolectric.buildActivity(HelpDetailActivity::class.java, detailIntent).setup().get()
        assertEquals("帮助须知-oppo", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(R.mipmap.help_guide_oppo, image(detail.findViewById(R.id.help_notes_details_image)))
        detail.findViewById<View>(R.id.tv_right_title).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        help.findViewById<View>(R.id.help_notes_tencent).performClick()
        // nextStartedActivity consumed the earlier intent, so this reads the one fired by the
        // second row.
        val tencent = Robolectric.buildActivity(HelpDetailActivity::class.java, shadowOf(help).nextStartedActivity).setup().get()
        assertEquals(R.mipmap.help_guide_tencent, image(tencent.findViewById(R.id.help_notes_details_image)))

        // Row 8, the last of the nine menu rows, opens the contact screen.
        val contact = Drawer.open(8, ContactActivity::class.java).setup().get()
        contact.findViewById<View>(R.id.qqfz).performClick()
        assertEquals("1234567890", clip())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        val timer = Robolectric.buildActivity(SplashTimerActivity::class.java).setup().get()
        // The timer splash finishes between 900 and 1100 ms after setup, so it is checked just
        // before and just after.
        idle(900)
        assertFalse(timer.isFinishing)
        idle(200)
        assertTrue(timer.isFinishing)
    }
}
