/*
 * Callbacks through a download task's life: waiting, started, progress, finished, updates,
 * cancellation, and errors carrying an int type.
 */
package downloader.task;

public interface DownloadListener {
    void onWaiting(DownloadTask task);

    void onStarted(DownloadTask task);

    void onDownloading(DownloadTask task);

    void onFinished(DownloadTask task);

    void onUpdated(DownloadTask task);

    void onCancelled(DownloadTask task);

    void onError(DownloadTask task, int errorType);
}
