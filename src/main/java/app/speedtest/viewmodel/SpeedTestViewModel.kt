/*
 * Runs each test on a new background thread with one shared OkHttp client. Every result is handed
 * to the main thread through mainHandler, which sets it on that test's LiveData. Delay is measured
 * first. Download and upload run only when the delay is positive, and each phase stops at its
 * first failed block. Observers must read speedLiveData again after startTest, since it then holds
 * a new object.
 */
package app.speedtest.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.speedtest.core.SpeedSample
import app.ui.common.view.PrefsStore
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.concurrent.thread

/**
 * Tests the speed server named by the `speed_server_url` setting: the mean round trip of a few
 * pings (a type 3 sample, ms; 0 when the server can't be reached), the rate of each downloaded block
 * (type 4, KB/s; 0 when the server can't be reached), the rate of each uploaded block (type 5,
 * KB/s), then the end (type 6, the last upload rate). Each test posts to a new LiveData, so
 * observers of an earlier test get nothing more.
 */
class SpeedTestViewModel : ViewModel() {

    /**
     * Exposed as LiveData, so only this class sets samples; before the first test it is an empty
     * object that never emits.
     */
    var speedLiveData: LiveData<SpeedSample> = MutableLiveData()
        private set

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun startTest() {
        val liveData = MutableLiveData<SpeedSample>()
        speedLiveData = liveData
        // An empty setting leaves no host in the URLs, so Request.Builder throws inside the try
        // blocks and the test reports a delay of 0.
        val baseUrl = PrefsStore.getString(SERVER_URL_KEY).trimEnd('/')
        // Each sample is set on the main thread in its own message; postValue would drop all but
        // the last of samples that come quickly.
        val post = { sample: SpeedSample -> mainHandler.post { liveData.value = sample } }
        thread(name = "speed-test") {
            val delay = measureDelay(baseUrl)
            post(SpeedSample(3, delay))
            // A server that can't be reached gives a download rate of 0, as it gives a delay of 0.
            if (delay <= 0) post(SpeedSample(4, 0))
            // Stays 0 when no upload succeeds, so the end sample then carries 0.
            var rate = 0
            if (delay > 0) {
                for (i in 0 until BLOCK_COUNT) {
                    // The break inside the argument ends the loop before posting, so a failed
                    // block posts nothing and the download phase ends.
                    post(SpeedSample(4, downloadRate(baseUrl) ?: break))
                }
                // One zero-filled block is reused for every upload.
                val block = ByteArray(BLOCK_SIZE)
                for (i in 0 until BLOCK_COUNT) {
                    rate = uploadRate(baseUrl, block) ?: break
                    post(SpeedSample(5, rate))
                }
            }
            post(SpeedSample(6, rate))
        }
    }

    /** The mean round trip of the pings in whole ms (rounded up), 0 if one fails. */
    private fun measureDelay(baseUrl: String): Int {
        var total = 0L
        try {
            repeat(PING_COUNT) {
                val start = System.nanoTime()
                client.newCall(Request.Builder().url("$baseUrl/ping").build()).execute().use {
                    // A failed status ends the whole measurement with 0, not just that ping; the
                    // body is read so that timing covers the full answer.
                    if (!it.isSuccessful) return 0
                    it.body?.string()
                }
                total += System.nanoTime() - start
            }
        } catch (e: Exception) {
            return 0
        }
        // Adding 999_999 before dividing rounds up: a mean of 12_300_000 ns gives 13 ms, and a
        // reply under a millisecond still gives 1, so a reachable server never reports 0.
        return ((total / PING_COUNT + 999_999) / 1_000_000).toInt()
    }

    /** Downloads a block; the rate in KB/s of the bytes received, null on failure. */
    private fun downloadRate(baseUrl: String): Int? = rate(Request.Builder().url("$baseUrl/download").build()) {
        it.body?.bytes()?.size?.toLong()
    }

    /** Uploads the block; the rate in KB/s of the bytes the server says it got, null on failure. */
    private fun uploadRate(baseUrl: String, block: ByteArray): Int? =
        rate(Request.Builder().url("$baseUrl/upload").post(block.toRequestBody()).build()) {
            // The rate counts the byte total in the server's reply, not the block size; a reply
            // that isn't a number counts as a failure.
            it.body?.string()?.trim()?.toLongOrNull()
        }

    /** Times the request until [bytes] has read its answer; the rate in KB/s, null on failure. */
    private fun rate(request: Request, bytes: (Response) -> Long?): Int? {
        return try {
            val start = System.nanoTime()
            val moved = client.newCall(request).execute().use {
                if (!it.isSuccessful) return null
                bytes(it) ?: return null
            }
            // At least 1 ns, so the division is never by zero; for example 262_144 bytes in
            // 500_000_000 ns give 524_288 bytes per second, which divided by 1024 is 512 KB/s.
            val nanos = maxOf(System.nanoTime() - start, 1L)
            (moved * 1_000_000_000L / nanos / 1024).toInt()
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val SERVER_URL_KEY = "speed_server_url"
        private const val PING_COUNT = 3
        /**
         * 256 KB per block; eight blocks upload up to 2 MB in a full test.
         */
        private const val BLOCK_SIZE = 256 * 1024
        private const val BLOCK_COUNT = 8
    }
}
