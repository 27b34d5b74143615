/*
 * Robolectric tests of DownloadManager and DownloadTask against a local MockWebServer, checking
 * callbacks, the saved file, the temp file and the row in file_download.db. Each test resets the
 * manager singleton for a fresh executor and database handle, queues canned replies, enqueues
 * tasks that all save one URL to dir/song.mp3, and blocks on the task's future before asserting.
 * Recorder writes callback names into a shared list and can act from inside the first progress
 * callback to race a second enqueue or a status change against a running download.
 */
package downloader.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Written from executor threads and read by the test thread, so it is a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * 300 KiB, 307200 bytes, filled in setUp from a seeded Random so every run serves the same
     * content.
     */
    private final byte[] body = new byte[300 * 1024];
    private String dir;

    /** Records each callback; lets a test act on the first onDownloading. */
    private class Recorder implements DownloadListener {
        Runnable onFirstProgress;
        public void onWaiting(DownloadTask t) { events.add("waiting"); }
        public void onStarted(DownloadTask t) { events.add("started"); }
        public void onDownloading(DownloadTask t) {
            // The hook runs before the first downloading entry is added, so it fires once per
            // test.
            if (!events.contains("downloading") && onFirstProgress != null) onFirstProgress.run();
            events.add("downloading");
        }
        public void onFinished(DownloadTask t) { events.add("finished"); }
        public void onUpdated(DownloadTask t) { events.add("updated"); }
        public void onCancelled(DownloadTask t) { events.add("cancelled"); }
        public void onError(DownloadTask t, int type) { events.add("error " + type); }
    }

    @Before
    public void setUp() throws Exception {
        // Drops any singleton left from another test so getInstance builds a new manager.
        DownloadManager.instance = null;
        new Random(7).nextBytes(body);
        dir = context.getFilesDir() + "/dl/";
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (DownloadManager.instance != null) {
            // Stop workers and close the database before dropping the instance, so the next one
            // shares no running executor or open handle.
            DownloadManager.instance.executor.shutdownNow();
            DownloadManager.instance.dao.db.close();
        }
        DownloadManager.instance = null;
        server.shutdown();
    }

    private DownloadTask task(String id) {
        DownloadTask task = new DownloadTask();
        task.setDownloadId(id);
        task.setUrl(server.url("/files/song.mp3").toString());
        task.setSaveDirPath(dir);
        task.setFileName("song.mp3");
        return task;
    }

    private void await(DownloadManager manager, String id) throws Exception {
        // get rethrows a failed run as ExecutionException and times out after 20 s.
        manager.futures.get(id).get(20, TimeUnit.SECONDS);
    }

    /** {status, completed, total} of the stored record in file_download.db. */
    private long[] stored(String id) {
        // A second helper on the same database reads the row directly; a missing row fails the
        // assertion.
        try (DownloadDbHelper helper = new DownloadDbHelper(context);
             Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT DOWNLOAD_STATUS, COMPLETED_SIZE, TOTAL_SIZE FROM table_download WHERE DOWNLOAD_ID = ?",
                new String[]{id})) {
            assertTrue(c.moveToFirst());
            return new long[]{c.getInt(0), c.getLong(1), c.getLong(2)};
        }
    }

    private MockResponse whole() {
        // A plain 200 reply with the whole body and its length, regardless of any Range header.
        return new MockResponse().setBody(new Buffer().write(body));
    }

    /** Enqueues id and checks it finished with the whole body under the final name. */
    private void downloadsWhole(String id) throws Exception {
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.enqueue(task(id), new Recorder());
        await(manager, id);
        assertEquals("finished", events.get(events.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(dir + "song.mp3").toPath()));
        // Finished runs store status 5 with completed and total both 307200.
        assertArrayEquals(new long[]{5, body.length, body.length}, stored(id));
    }

    @Test
    public void chunkedReplyWithoutLengthIsSaved() throws Exception {
        // Chunked encoding sends no Content-Length, yet the stored total still ends up as the full
        // length.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(body), 8192));
        downloadsWhole("c1");
    }

    @Test
    public void emptyFileUnderFinalNameIsReplaced() throws Exception {
        new File(dir).mkdirs();
        // An empty file under the final name is downloaded over, unlike the non-empty file in the
        // last test.
        assertTrue(new File(dir + "song.mp3").createNewFile());
        server.enqueue(whole());
        downloadsWhole("z1");
        assertFalse(new File(dir + "song.mp3.temp").exists());
    }

    @Test
    public void enqueueAgainWhileQueuedDropsTheQueuedTask() throws Exception {
        server.enqueue(whole());
        server.enqueue(whole());
        DownloadManager manager = DownloadManager.getInstance(context);
        CountDownLatch gate = new CountDownLatch(1);
        // One blocking job per worker thread keeps q1 waiting in the executor queue.
        for (int i = 0; i < manager.threadCount; i++) {
            manager.executor.submit(() -> { gate.await(); return null; });
        }
        manager.enqueue(task("q1"), new Recorder());
        // The listener-less enqueue replaces the queued one, so the Recorder task never runs: no
        // events and a single request.
        manager.enqueue(task("q1"), null);
        gate.countDown();
        manager.executor.shutdown();
        assertTrue(manager.executor.awaitTermination(20, TimeUnit.SECONDS));

        assertEquals(Collections.emptyList(), events);
        assertEquals(1, server.getRequestCount());
        assertArrayEquals(body, Files.readAllBytes(new File(dir + "song.mp3").toPath()));
    }

    @Test
    public void enqueueDownloadsToRenamedFileStoresProgressAndReturnsRunningTask() throws Exception {
        server.enqueue(whole());
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadTask task = task("a1");
        AtomicReference<DownloadTask> again = new AtomicReference<>();
        Recorder listener = new Recorder();
        // Enqueueing the same id from inside the running download's callback returns the running
        // task instead of queueing another; a new id returns null.
        listener.onFirstProgress = () -> again.set(manager.enqueue(task("a1"), null));

        assertEquals(null, manager.enqueue(task, listener));
        await(manager, "a1");

        assertSame(task, again.get());
        assertEquals(Arrays.asList("waiting", "started"), events.subList(0, 2));
        assertEquals("finished", events.get(events.size() - 1));
        assertTrue(events.contains("downloading"));
        assertArrayEquals(body, Files.readAllBytes(new File(dir + "song.mp3").toPath()));
        assertFalse(new File(dir + "song.mp3.temp").exists());
        assertArrayEquals(new long[]{5, body.length, body.length}, stored("a1"));
        assertEquals(100f, task.getProgress(), 0f);
        // Even a fresh download asks for the range from byte 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
    }

    @Test
    public void resumeAsksForRemainingRangeAndAppends() throws Exception {
        server.enqueue(whole());
        DownloadManager first = DownloadManager.getInstance(context);
        DownloadTask task = task("r1");
        Recorder listener = new Recorder();
        // Status 6 set mid-download ends the run with a cancelled callback and keeps the partial
        // data in song.mp3.temp, its length equal to the stored completed size.
        listener.onFirstProgress = () -> task.setStatus(6);
        first.enqueue(task, listener);
        await(first, "r1");

        assertTrue(events.contains("cancelled"));
        // The first task object is still returned for r1 after its run has ended.
        assertSame(task, first.enqueue(task("r1"), null));
        long[] rec = stored("r1");
        int done = (int) rec[1];
        assertEquals(6, rec[0]);
        assertTrue(done > 0 && done < body.length);
        assertEquals(done, new File(dir + "song.mp3.temp").length());

        // A new manager (as after a restart) rebuilds the task from its stored record.
        first.executor.shutdownNow();
        first.dao.db.close();
        DownloadManager.instance = null;
        DownloadManager manager = DownloadManager.getInstance(context);
        // With done = 8192 this reply would carry bytes 8192-307199/307200 and the last 299008
        // bytes, appended to the temp file.
        server.enqueue(new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes " + done + "-" + (body.length - 1) + "/" + body.length)
                .setBody(new Buffer().write(body, done, body.length - done)));
        // resume rebuilds the task from its stored record.
        DownloadTask resumed = manager.resume("r1");
        await(manager, "r1");

        // The first request taken is the first manager's; the second is the resumed one.
        server.takeRequest();
        RecordedRequest second = server.takeRequest();
        assertEquals("bytes=" + done + "-", second.getHeader("Range"));
        assertEquals(5, resumed.getStatus());
        assertArrayEquals(body, Files.readAllBytes(new File(dir + "song.mp3").toPath()));
        assertArrayEquals(new long[]{5, body.length, body.length}, stored("r1"));
    }

    @Test
    public void failingServerReportsErrorMinus2AndStoresStatus4() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.enqueue(task("e1"), new Recorder());
        await(manager, "e1");

        assertEquals(Arrays.asList("waiting", "started", "error -2"), events);
        assertEquals(4, stored("e1")[0]);
        assertFalse(new File(dir + "song.mp3").exists());
    }

    @Test
    public void unopenableTempFileWithoutRecordReportsErrorMinus1() throws Exception {
        new File(dir).mkdirs();
        // plain is a regular file, so a save directory beneath it cannot be created.
        assertTrue(new File(dir + "plain").createNewFile());
        DownloadTask task = task("n1");
        task.setSaveDirPath(dir + "plain/");
        // The task runs on the test thread with the manager's DAO; it reports waiting then error
        // -1, never started, and still stores status 4.
        task.setDatabase(DownloadManager.getInstance(context).dao);
        task.addListener(new Recorder());
        task.run();

        assertEquals(Arrays.asList("waiting", "error -1"), events);
        assertEquals(4, stored("n1")[0]);
    }

    @Test
    public void finishedFileOnDiskIsReportedFinishedWithoutConnection() throws Exception {
        new File(dir).mkdirs();
        // A non-empty file under the final name counts as finished: no request, and its 3 bytes
        // are stored as both completed and total.
        Files.write(new File(dir + "song.mp3").toPath(), new byte[]{1, 2, 3});
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.enqueue(task("f1"), new Recorder());
        await(manager, "f1");

        assertEquals(Arrays.asList("waiting", "finished"), events);
        assertEquals(0, server.getRequestCount());
        assertArrayEquals(new long[]{5, 3, 3}, stored("f1"));
    }
}
