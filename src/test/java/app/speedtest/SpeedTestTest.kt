/*
 * Drives the speed tab of MainActivity under Robolectric against a local HTTP server that each
 * test starts on a free port and points the app at through the speed_server_url preference. The
 * file-level helpers open the tab by clicking its tab view. They run a measurement by tapping
 * start and pumping the main looper until HistoryStore grows by one entry, and they seed history
 * through SpeedRecorder. Tests then check the labels, the needle rotation and the stored entries.
 * The history and detail screens are built from the intents the app started, because nothing
 * launches them in a unit test.
 */
package app.speedtest

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.record.common.view.SpeedRecorder
import app.ui.common.view.PrefsStore
import com.norvavio.iihfhdh.main.MainActivity
import com.quamevia.app.main.netspeed.NetSpeedDetailActivity
import com.quamevia.app.main.netspeed.NetSpeedHistoryActivity
import com.sun.net.httpserver.HttpServer
import com.xy.alarm.satisfying.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.SpeedServer
import java.time.Duration

// Helpers stay outside the test class: JUnit reads the class's method signatures outside the
// Robolectric sandbox, where Android classes can't be loaded.
private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** The speed tab, opened the way the user does: the fourth tab of MainActivity. */
private fun openTab(): MainActivity {
    // setup() runs create, start and resume, so the tab's views exist before the click.
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(R.id.ll_four).performClick()
    // The tab switch can post work to the main looper, and idling runs that work before the caller
    // reads any views.
    idle()
    return main
}

/**
 * Returns the text as a String so that assertions can compare it with string literals.
 */
private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps start and lets the test run until it is recorded and the button offers a new test. */
private fun runTest(main: MainActivity) {
    // The measurement runs off the main thread, so its end is detected by the history count
    // growing past this starting value.
    val recorded = HistoryStore.loadHistory().size
    main.findViewById<View>(R.id.tv_start).performClick()
    var waited = 0
    // Each round sleeps in real time so the background network work can progress, then idles the
    // looper so posted UI updates run. The assertion fails the test after 2000 rounds, which is at
    // least 20 s of real sleep.
    while (HistoryStore.loadHistory().size == recorded) {
        assertTrue("test did not end", waited++ < 2000)
        Thread.sleep(10)
        idle()
    }
    // Once the entry is saved, label and button updates may still be queued; six more 100 ms idles
    // let them land before the button text is checked.
    repeat(6) { idle() }
    assertEquals("重新测速", main.text(R.id.tv_start))
}

/**
 * The upload column of the entry comes from the value saved by saveSpeed, formatted to two
 * decimals: 3.5f later shows as 3.50MB/s and 4.25f as 4.25MB/s.
 */
private fun record(down: String, up: Float, ping: String) {
    SpeedRecorder.getInstance().saveSpeed(up)
    SpeedRecorder.getInstance().saveHistory(down, ping)
}

private fun openHistory(): NetSpeedHistoryActivity {
    val main = openTab()
    main.findViewById<View>(R.id.iv_history).performClick()
    idle()
    // The tap only records an intent. The activity is built from that intent so that it receives
    // whatever the tab put in it.
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(NetSpeedHistoryActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(NetSpeedHistoryActivity::class.java, intent).setup().get()
}

private fun NetSpeedHistoryActivity.rows() = findViewById<RecyclerView>(R.id.recycler_view)

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {

    // lateinit because startServer gives every test a fresh server.
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and the real port is read back from
        // server.address.
        server = SpeedServer.start(0)
        // The base URL ends in a slash; the server answers under it on paths such as /ping and
        // /download, which delayAndDownloadAreMeasured replaces.
        PrefsStore.putString("speed_server_url", "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun speedTabShowsDeviceAndUntestedValues() {
        val main = openTab()
        // The device label joins Build.BRAND and Build.MODEL with a hyphen, using the values
        // Robolectric reports.
        assertEquals("${android.os.Build.BRAND}-${android.os.Build.MODEL}", main.text(R.id.tv_jx))
        for (id in listOf(R.id.tv_down_speed, R.id.tv_up_speed, R.id.tv_nds)) assertEquals("未测", main.text(id))
        assertEquals("开始测速", main.text(R.id.tv_start))
    }

    @Test
    fun startWithoutNetworkOnlyToasts() {
        val main = openTab()
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info the tab only shows a toast, and the result labels and the
        // start button stay as they were.
        shadowOf(cm).setActiveNetworkInfo(null)
        main.findViewById<View>(R.id.tv_start).performClick()
        idle()
        assertEquals("当前无网络，请连接网络", ShadowToast.getTextOfLatestToast())
        assertEquals("未测", main.text(R.id.tv_nds))
        assertEquals("开始测速", main.text(R.id.tv_start))
    }

    @Test
    fun testMeasuresServerAndRecordsOneHistoryEntryPerTest() {
        val main = openTab()
        runTest(main)
        val ping = main.text(R.id.tv_nds)
        val up = main.text(R.id.tv_up_speed)
        // A successful ping is a positive whole number of milliseconds, and upload is shown with
        // exactly two decimals.
        assertTrue(ping, Regex("[1-9]\\d*ms").matches(ping))
        assertTrue(up, Regex("\\d+\\.\\d\\dMB/s").matches(up))
        val down = main.text(R.id.tv_down_speed)
        assertTrue(down, Regex("\\d+\\.\\d\\dMB/s").matches(down) && down.removeSuffix("MB/s").toFloat() > 0f)
        val speed = main.text(R.id.tv_speed)
        // tv_speed holds the upload number without its unit, so appending the unit gives back the
        // upload label.
        assertEquals(up, speed + "MB/s")
        assertTrue(speed.toFloat() > 0f)
        // The tolerance covers rounding to two decimals: a rate of 3.456 gives a rotation of 8.64,
        // and 8.64 / 2.5 = 3.456, while the text shows 3.46, a difference of 0.004, which is under
        // 0.006.
        idle()
        // The needle turns 2.5° per MB/s of the unrounded rate; the text shows it to two decimals.
        assertEquals(speed.toFloat(), main.findViewById<ImageView>(R.id.iv_net_speed_zhizhen).rotation / 2.5f, 0.006f)
        // single() fails unless the first measurement added exactly one entry.
        val entry = HistoryStore.loadHistory().single()
        assertEquals(listOf(main.text(R.id.tv_down_speed), up, ping), listOf(entry.downloadSpeed, entry.uploadSpeed, entry.ping))

        // A second test may start once the first has ended (after the click throttle), and it too
        // adds exactly one entry, newest first.
        Thread.sleep(2100)
        runTest(main)
        val history = HistoryStore.loadHistory()
        assertEquals(2, history.size)
        // Index 0 is the newest entry, so it holds the ping of the second run.
        assertEquals(main.text(R.id.tv_nds), history[0].ping)
    }

    @Test
    fun delayAndDownloadAreMeasured() {
        // HttpServer refuses a second context on the same path, so the old handler is removed
        // before the slow one is added.
        server.removeContext("/ping")
        server.createContext("/ping") { exchange ->
            Thread.sleep(150)
            // A length of -1 sends headers with no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        // 256 KB a block, each after 300 ms: under 1 MB/s.
        server.removeContext("/download")
        // 256 KB every 0.3 s is about 0.83 MB/s, which keeps the measured download under 1 MB/s.
        server.createContext("/download") { exchange ->
            Thread.sleep(300)
            exchange.sendResponseHeaders(200, 256 * 1024L)
            exchange.responseBody.use { it.write(ByteArray(256 * 1024)) }
        }
        val main = openTab()
        runTest(main)
        // The handler sleeps 150 ms before it answers, so the reported ping can't be lower than
        // that.
        assertTrue(main.text(R.id.tv_nds), main.text(R.id.tv_nds).removeSuffix("ms").toInt() >= 150)
        assertTrue(main.text(R.id.tv_down_speed), main.text(R.id.tv_down_speed).removeSuffix("MB/s").toFloat() < 1f)
    }

    @Test
    fun unreachableServerEndsTheTestWithoutUpload() {
        // A server that is started and stopped at once leaves a port with nothing listening, so
        // every request to it is refused.
        val gone = SpeedServer.start(0)
        PrefsStore.putString("speed_server_url", "http://127.0.0.1:${gone.address.port}/")
        gone.stop(0)
        val main = openTab()
        runTest(main)
        // A failed ping shows 0.00ms with two decimals, unlike the whole-number form that a
        // successful ping uses.
        assertEquals("0.00ms", main.text(R.id.tv_nds))
        assertEquals("0", main.text(R.id.tv_speed))
        val entry = HistoryStore.loadHistory().single()
        assertEquals(listOf("0.00MB/s", "0.00MB/s"), listOf(entry.downloadSpeed, entry.uploadSpeed))
    }

    @Test
    fun historyListsEntriesAndClearsThemAfterConfirm() {
        // Two entries are seeded through SpeedRecorder; the later one is expected first in the
        // list.
        record("7MB/s", 3.5f, "12ms")
        record("9MB/s", 4.25f, "8ms")
        val history = openHistory()
        idle()
        assertEquals(2, history.rows().adapter!!.itemCount)
        val first = history.rows().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("9MB/s", first.findViewById<TextView>(R.id.tvDownloadSpeed).text.toString())
        assertEquals("4.25MB/s", first.findViewById<TextView>(R.id.tvUploadSpeed).text.toString())
        assertEquals("8ms", first.findViewById<TextView>(R.id.tvPing).text.toString())
        val delete = history.findViewById<View>(R.id.iv_delete)
        // The delete icon is shown only while there is history to clear.
        assertEquals(View.VISIBLE, delete.visibility)

        // Cancel keeps the history.
        delete.performClick()
        idle()
        // Cancel closes the dialog and leaves the stored entries alone.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertEquals(2, HistoryStore.loadHistory().size)

        // Waits 2.1 s of real time so that the click throttle accepts a second tap on delete.
        Thread.sleep(2100)
        delete.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        idle()
        // Confirming empties both the list adapter and HistoryStore, and it hides the delete icon.
        assertEquals(0, history.rows().adapter!!.itemCount)
        assertEquals(View.GONE, delete.visibility)
        assertTrue(HistoryStore.loadHistory().isEmpty())
    }

    @Test
    fun emptyHistoryHidesDelete() {
        assertEquals(View.GONE, openHistory().findViewById<View>(R.id.iv_delete).visibility)
    }

    @Test
    fun tappingAHistoryRowShowsItsDetail() {
        record("7MB/s", 3.5f, "12ms")
        val history = openHistory()
        idle()
        // Tapping a row only records an intent for the detail screen, which is then built from
        // that intent.
        history.rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(history).nextStartedActivity
        assertEquals(NetSpeedDetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(NetSpeedDetailActivity::class.java, intent).setup().get()
        // The detail screen shows the stored strings, with upload formatted from 3.5f as 3.50MB/s.
        assertEquals(listOf("7MB/s", "3.50MB/s", "12ms"), listOf(detail.text(R.id.tv_down_speed), detail.text(R.id.tv_up_speed), detail.text(R.id.tv_nds)))
        // The creation time shown is the date string stored with the entry.
        assertEquals(HistoryStore.loadHistory()[0].date, detail.text(R.id.tv_create_time))
        assertEquals("${android.os.Build.BRAND}-${android.os.Build.MODEL}", detail.text(R.id.tv_device_model))
    }
}
