/*
 * Enqueues a download task with its listener, or resumes one by id.
 */
package downloader.task;

public interface DownloadApi {
    DownloadTask enqueue(DownloadTask task, DownloadListener listener);

    DownloadTask resume(String downloadId);
}
