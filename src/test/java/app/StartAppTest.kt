/*
 * Runs the launch path end to end under Robolectric. Four local servers are started and their
 * ports are written into PrefsStore as the app's hosts. SplashActivity is then driven through the
 * agreement dialog and the guide screen into MainActivity, whose tabs are clicked in turn. Screen
 * texts are printed for reading; the asserts check only which activity follows the splash and that
 * every tab shows some text.
 */
package app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.common.view.PrefsStore
import com.norvavio.iihfhdh.R
import com.norvavio.iihfhdh.bvbcbcb.splash.SplashActivity
import com.norvavio.iihfhdh.main.MainActivity
import com.norvavio.iihfhdh.main.aallof.AlarmEditActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppBackendServer
import stubs.server.PetServer
import stubs.server.RingtoneServer
import stubs.server.SpeedServer

/**
 * Starts the app the way the launcher does, with the stand-in servers on this machine, and prints
 * what each screen shows: `mvn -B test -Dtest=StartAppTest`.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    /**
     * Collects text depth-first in child order; a view that is not VISIBLE hides its whole
     * subtree, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(name: String, activity: Activity): List<String> {
        // Idles the main looper 30 times with 50 ms sleeps, about 1.5 s, so work the server
        // responses post to the main thread is handled before the texts are read.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val shown = texts(activity.window.decorView)
        println("[$name] " + shown.joinToString(" | "))
        return shown
    }

    @Test
    fun startsFromTheLauncherThroughAgreementAndGuideToTheTabs() {
        val servers = listOf(AppBackendServer.start(), PetServer.start(), RingtoneServer.start(), SpeedServer.start())
        try {
            // ports follows the order of servers: backend, pet, ringtone, speed, matching the
            // preference keys below.
            val ports = servers.map { it.address.port }
            PrefsStore.putString("host_url_1", "http://127.0.0.1:${ports[0]}/")
            PrefsStore.putString("host_url_2", "http://127.0.0.1:${ports[1]}/")
            PrefsStore.putString("host_url_4", "http://127.0.0.1:${ports[2]}/")
            PrefsStore.putString("speed_server_url", "http://127.0.0.1:${ports[3]}/")
            PrefsStore.putString("key_sdk_jishu", "3f2a9c1d7e5b4a60")

            // The preferences are written before the splash is built, so the hosts are in place
            // when it starts.
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val agreement = ShadowDialog.getLatestDialog()
            println("[agreement] " + texts(agreement.window!!.decorView).joinToString(" | "))
            agreement.findViewById<View>(R.id.tv_agree).performClick()

            val guideIntent = shadowOf(splash).nextStartedActivityForResult
            assertEquals(AlarmEditActivity2::class.java.name, guideIntent.intent.component!!.className)
            val guide = Robolectric.buildActivity(AlarmEditActivity2::class.java, guideIntent.intent).setup().get()
            show("guide", guide)
            // Returning RESULT_CANCELED from the guide lets the splash go on; the MainActivity
            // intent it starts is read next from its shadow.
            shadowOf(splash).receiveResult(guideIntent.intent, Activity.RESULT_CANCELED, null)

            val mainIntent: Intent = shadowOf(splash).nextStartedActivity
            val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
            show("alarms", main)
            for ((tab, name) in listOf(R.id.ll_two to "pets", R.id.ll_three to "notes", R.id.ll_four to "speed")) {
                main.findViewById<View>(tab).performClick()
                assertTrue(show(name, main).isNotEmpty())
            }
        } finally {
            // The servers stop in finally, so a failing assertion does not leave them running.
            servers.forEach { it.stop(0) }
        }
    }
}
