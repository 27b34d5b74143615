/*
 * Keeps one process-wide manager that runs download tasks on a fixed thread pool and tracks each
 * task and its Future by download id. Records are stored through DownloadTaskDao. enqueue
 * registers a new or replaced task, saves a record only for ids the DAO does not know, and submits
 * it. resume either resubmits a task already in memory or rebuilds one from its stored record.
 * init must run before any other method because it creates the executor, the futures map and the
 * DAO, so both constructors call it first.
 */
package downloader.task;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager implements DownloadApi {
    public ExecutorService executor;
    /**
     * threadCount is read only once, in init, so changing it after construction does not resize
     * the pool.
     */
    public int threadCount = 5;
    public Map<String, Future> futures;
    public Map<String, DownloadTask> jobs = new HashMap<>();

    public DownloadTaskDao dao;
    public Context context;

    public DownloadManager() {
        init();
    }

    public DownloadManager(Context context, InputStream inputStream) {
        // context must be set before init, because init hands it to the DAO; the no-argument
        // constructor reaches init with context still null.
        this.context = context;
        init();
    }

    public static volatile DownloadManager instance;

    public static DownloadManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Double-checked locking on the volatile field builds at most one instance. Only the context
     * from the first call is used, and later arguments are ignored.
     */
    public static DownloadManager getInstance(Context context, InputStream inputStream) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context, inputStream);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the known task if it is already in status 6 or 2; otherwise schedules
     * the given task, stores it in the database if needed, and returns null.
     */
    @Override
    public DownloadTask enqueue(DownloadTask task, DownloadListener listener) {
        DownloadTask oldTask = jobs.get(task.getDownloadId());
        if (oldTask != null) {
            if (oldTask.getStatus() == 6 || oldTask.getStatus() == 2) {
                Log.d("SSPPJDDEKVI","task already exist");
                return oldTask;
            } else {
                // Cancels the old future, so a task still queued never runs beside the new one.
                jobs.remove(task.getDownloadId());
                futures.get(task.getDownloadId()).cancel(false);
            }
        }
        jobs.put(task.getDownloadId(), task);
        task.setStatus(0);
        task.setDatabase(dao);
        task.addListener(listener);
        // loadJob reads the DAO's in-memory cache, so a record is written only for an unknown id.
        // An id that is already stored keeps its saved sizes and status here.
        DownloadTask dbJob = loadJob(task.getDownloadId());
        if (dbJob == null) {
            DownloadEntity entity = new DownloadEntity(task.getDownloadId(), task.getTotalSize(),
                    task.getCompletedSize(), task.getUrl(), task.getSaveDirPath(), task.getFileName(),
                    task.getStatus());
            dao.updateTask(entity);
        }
        Future future = executor.submit(task);
        futures.put(task.getDownloadId(), future);
        return null;
    }

    public DownloadTask getJob(String downloadId) {
        return jobs.get(downloadId);
    }


    @Override
    public DownloadTask resume(String downloadId) {
        DownloadTask task = getJob(downloadId);
        if (task != null) {
            // An in-memory task is resubmitted only when its status is 6; for any other status it
            // is returned unchanged. Its status is set to -1 before submission.
            if (task.getStatus() == 6) {
                task.setStatus(-1);
                Future future = executor.submit(task);
                futures.put(task.getDownloadId(), future);
            }
        } else {
            // For a task not in memory, resume rebuilds it from the stored record whatever its
            // saved status, with no listener attached. It returns null when the id is unknown.
            task = loadJob(downloadId);
            if (task != null) {
                task.setStatus(-1);
                task.setDatabase(dao);
                jobs.put(downloadId, task);
                Future future = executor.submit(task);
                futures.put(task.getDownloadId(), future);
            }
        }
        return task;
    }


    public final void init() {
        executor = Executors.newFixedThreadPool(threadCount);
        futures = new HashMap<>();
        dao = new DownloadTaskDao(context);
    }

    /**
     * The lookup goes through the DAO's cache, not a fresh query, so it reflects only rows loaded
     * at startup or written through that DAO.
     */
    public DownloadTask loadJob(String downloadId) {
        DownloadEntity entity = dao.getTask(downloadId);
        DownloadTask task = null;
        if (entity != null) {
            task = DownloadTask.create(entity);
        }
        return task;
    }
}
