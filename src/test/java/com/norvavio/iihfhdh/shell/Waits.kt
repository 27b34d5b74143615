/*
 * Test helpers that let background work finish while the test drives Robolectric's main looper by
 * hand: until polls a condition, settle runs a fixed number of passes, network swaps the active
 * network's capabilities.
 */
package com.norvavio.iihfhdh.shell

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Runs the main looper while answers arrive on other threads. */
object Waits {
    /**
     * Each pass fails once the real-clock deadline passes, moves the looper 20 ms of virtual time,
     * then sleeps 10 ms so worker threads progress.
     */
    fun until(millis: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * Sixty passes, about 600 ms of real sleep, with no condition.
     */
    fun settle() = repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

    /** The device's active network has Wi-Fi ([on]) or no transport at all. */
    fun network(on: Boolean) {
        val cm = ApplicationProvider.getApplicationContext<android.app.Application>()
            .getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
