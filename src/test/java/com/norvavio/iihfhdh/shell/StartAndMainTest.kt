/*
 * Robolectric tests for the start path and the main screen: the splash with its agreement dialog
 * and page fetch, the guide and main screens it opens, tab switching, double back to exit, and the
 * drawer rows. Every test starts its own stub backend and stores its address under host_url_1
 * before any screen is built; a test that needs the fetch to fail stops it first. Background
 * replies are awaited with Waits, and timed starts are checked by advancing the main looper on
 * both sides of the deadline.
 */
package com.norvavio.iihfhdh.shell

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.alarm.clock.ui.AlarmClockFragment
import app.dialog.AgreementDialog
import app.ui.common.view.PrefsStore
import com.draritor.add.NotebookFragment
import com.norvavio.iihfhdh.bvbcbcb.splash.SplashActivity
import com.norvavio.iihfhdh.main.MainActivity
import com.norvavio.iihfhdh.main.aallof.AlarmEditActivity as RingtoneChooserActivity
import com.norvavio.iihfhdh.main.mminkd.ContactActivity
import com.norvavio.iihfhdh.main.ttimmsjd.AlarmEditActivity as TimerActivity
import com.norvavio.iihfhdh.main.aallof.AlarmEditActivity2
import com.norvavio.iihfhdh.main.mminkd.AlarmThemeActivity
import com.norvavio.iihfhdh.main.result.ResultActivity
import com.sun.net.httpserver.HttpServer
import com.xy.alarm.satisfying.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
class StartAndMainTest {

    /**
     * One stub server per test; host is its base address with a trailing slash, to which fetched
     * page paths are appended.
     */
    private lateinit var server: HttpServer
    private lateinit var host: String

    @Before
    fun setUp() {
        server = AppBackendServer.start()
        host = "http://127.0.0.1:${server.address.port}/"
        PrefsStore.putString("host_url_1", host)
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Replaces the app's meta-data with only the channel entry name, in the package info the
     * shadow package manager hands out, so code reading the channel sees it.
     */
    private fun channel(name: String) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("UMENG_CHANNEL", name) }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Finds the clickable span over the first occurrence of text in the agreement text; single
     * fails if no span or more than one covers it.
     */
    private fun link(dialog: AgreementDialog, text: String): ClickableSpan {
        val shown = dialog.findViewById<TextView>(R.id.tv_agreement).text as Spanned
        val start = shown.indexOf(text)
        return shown.getSpans(start, start + text.length, ClickableSpan::class.java).single()
    }

    @Test
    fun firstStartShowsAgreementFetchesPagesAndAgreeOpensGuideThenMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        // the non-baidu channel takes the agreement URLs from the backend
        Waits.until { PrefsStore.getString("privacy_agreement").isNotEmpty() }
        // Each stored page is host with a path appended, which ties it to this test's server.
        assertEquals(host + "pages/privacy.html", PrefsStore.getString("privacy_agreement"))
        assertEquals(host + "pages/user.html", PrefsStore.getString("user_agreement"))
        assertEquals(host + "pages/detailed.html", PrefsStore.getString("detailed_list_agreement"))
        // back does nothing on the splash
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)

        // Agreeing stores isAgreed, dismisses the dialog and starts the guide screen for a result
        // with request code 4097.
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(PrefsStore.getBoolean("isAgreed"))
        assertFalse(dialog.isShowing)
        val guide = shadowOf(splash).nextStartedActivityForResult
        assertEquals(AlarmEditActivity2::class.java.name, guide.intent.component!!.className)
        assertEquals(4097, guide.requestCode)
        // The same start is also recorded as a plain started intent; consuming both leaves nothing
        // queued, so the peek below sees only later starts.
        assertEquals(guide.intent, shadowOf(splash).nextStartedActivity)
        idle(5000)
        assertNull(shadowOf(splash).peekNextStartedActivity()) // nothing else until the guide ends

        // Even a cancelled guide result leads on to main, marked isFromFirstAlarm, and the splash
        // finishes.
        shadowOf(splash).receiveResult(guide.intent, Activity.RESULT_CANCELED, null)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("isFromFirstAlarm", false))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun agreementLinksOpenTheirPagesAndRejectClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        Waits.until { PrefsStore.getString("user_agreement").isNotEmpty() }

        // The span is clicked directly with the text view as its widget; it starts ResultActivity
        // with the preference key, not the address, in url.
        link(dialog, "《用户服务协议》").onClick(dialog.findViewById(R.id.tv_agreement))
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, page.component!!.className)
        assertEquals("user_agreement", page.getStringExtra("url"))
        // The result screen resolves that key from preferences, titles itself and loads the
        // fetched user page into its WebView.
        val result = Robolectric.buildActivity(ResultActivity::class.java, page).setup().get()
        assertEquals("用户协议", result.findViewById<TextView>(R.id.tv_result_title).text.toString())
        assertEquals(host + "pages/user.html", shadowOf(result.findViewById<WebView>(R.id.wv_result)).lastLoadedUrl)
        result.findViewById<View>(R.id.iv_result_back).performClick()
        assertTrue(result.isFinishing)

        link(dialog, "《隐私政策》").onClick(dialog.findViewById(R.id.tv_agreement))
        assertEquals("privacy_agreement", shadowOf(splash).nextStartedActivity.getStringExtra("url"))

        // Declining finishes the splash without storing agreement or starting any screen.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(PrefsStore.getBoolean("isAgreed"))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun agreedStartOnBaiduUsesFixedPagesAndOpensMainAfterThreeSeconds() {
        // On this channel with agreement already given there is no dialog, the stored privacy page
        // is overwritten at once with a fixed address, and main starts between 2900 and 3100 ms.
        channel("baidu")
        PrefsStore.putBoolean("isAgreed", true)
        PrefsStore.putString("privacy_agreement", "old")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(PrefsStore.getString("privacy_agreement").startsWith("https://h5.protocol.example/"))
        idle(2900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(200)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The default passed is true, so reading false proves the extra is present and false.
        assertFalse(main.getBooleanExtra("isFromFirstAlarm", true))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedConfigFetchKeepsStoredPages() {
        // With the server stopped before the splash starts the fetch fails; settle gives it time,
        // since no change can be waited for, and the stored page must survive.
        server.stop(0)
        PrefsStore.putString("privacy_agreement", "http://kept/")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Waits.settle()
        assertEquals("http://kept/", PrefsStore.getString("privacy_agreement"))
    }

    @Test
    fun mainTabsSwitchByHidingAndBackTwiceExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = main.supportFragmentManager
        // Tabs share one fragment manager: switching hides the other fragment rather than removing
        // it, so switching back reuses the same instance.
        val alarms = fm.fragments.filterIsInstance<AlarmClockFragment>().single()
        assertEquals(main.getColor(R.color.tab_selected), main.findViewById<TextView>(R.id.tv_one).currentTextColor)

        // A tab click repaints its label in the selected colour, the others in the normal colour,
        // and swaps its icon; the idle lets the fragment transaction run.
        main.findViewById<View>(R.id.ll_three).performClick()
        idle(100)
        val notes = fm.fragments.filterIsInstance<NotebookFragment>().single()
        assertTrue(alarms.isHidden)
        assertFalse(notes.isHidden)
        assertEquals(main.getColor(R.color.tab_selected), main.findViewById<TextView>(R.id.tv_three).currentTextColor)
        assertEquals(main.getColor(R.color.tab_normal), main.findViewById<TextView>(R.id.tv_one).currentTextColor)
        assertEquals(R.mipmap.tab_notebook_selected, shadowOf(main.findViewById<android.widget.ImageView>(R.id.iv_three).drawable).createdFromResId)

        main.findViewById<View>(R.id.ll_one).performClick()
        idle(100)
        assertFalse(alarms.isHidden)
        assertTrue(notes.isHidden)
        assertEquals(notes, fm.fragments.filterIsInstance<NotebookFragment>().single()) // kept, not recreated

        // The first back only toasts a press-again hint; the second finishes the screen.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun settingsMenuRowsOpenTheirScreensAndCloseTheirOwnDrawer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A main screen made later and gone since takes no part.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        val drawer = main.findViewById<DrawerLayout>(R.id.main_drawer_layout)
        // Opened without animation before the listener is added, so recorded states come only from
        // the row clicks.
        drawer.openDrawer(GravityCompat.START, false)
        val states = mutableListOf<Int>()
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { states += newState }
        })
        val menu = Drawer.menu(main)
        // Drawer.menu has laid out all nine rows, so no holder read here is null.
        val titles = (0 until menu.adapter!!.itemCount).map {
            menu.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.viewholder_menu_title).text.toString()
        }
        assertEquals(listOf("闹钟主题", "权限设置", "意见反馈", "隐私政策", "用户协议", "关于我们", "计时器", "闹钟铃声", "联系我们"), titles)
        // Each click is followed at once by reading its intent, pairing opened[i] with row i.
        val opened = (0 until 9).map {
            menu.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            shadowOf(main).nextStartedActivity
        }
        assertEquals(AlarmThemeActivity::class.java.name, opened[0].component!!.className)
        // A settling state shows a row click moves the drawer with animation.
        assertTrue(DrawerLayout.STATE_SETTLING in states)
        // Rows 3 and 4 both open ResultActivity and differ only in the preference key they pass.
        assertEquals(listOf("PermissionActivity", "FeedbackActivity", "ResultActivity", "ResultActivity", "AboutUsActivity"),
            opened.drop(1).take(5).map { it.component!!.shortClassName.substringAfterLast('.') })
        // TimerActivity and RingtoneChooserActivity are import aliases for two different classes
        // both named AlarmEditActivity.
        assertEquals(listOf(TimerActivity::class.java.name, RingtoneChooserActivity::class.java.name, ContactActivity::class.java.name),
            opened.drop(6).map { it.component!!.className })
        assertEquals("privacy_agreement", opened[3].getStringExtra("url"))
        assertEquals("user_agreement", opened[4].getStringExtra("url"))
    }
}
