/*
 * Holds one download's id, address, save location, sizes and status with plain getters and
 * setters. Nothing is checked, and no setter changes another field.
 */
package downloader.task;

/**
 * The stored record of one download: a row of DownloadDbHelper.TABLE_NAME.
 */
public class DownloadEntity {
    private String downloadId;
    /**
     * Both sizes are longs, so counts past Integer.MAX_VALUE fit; completedSize is not checked
     * against totalSize.
     */
    private long totalSize;
    private long completedSize;
    private String url;
    private String saveDirPath;
    private String fileName;
    /**
     * status is a plain int whose values this class neither checks nor interprets.
     */
    private int status;

    /**
     * The empty constructor leaves the strings null and the numbers 0, for filling through the
     * setters.
     */
    public DownloadEntity() {
    }

    /**
     * The argument order matches the fields: id, total, completed, url, directory, file name,
     * status.
     */
    public DownloadEntity(String downloadId, long totalSize, long completedSize, String url,
                          String saveDirPath, String fileName, int status) {
        this.downloadId = downloadId;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.url = url;
        this.saveDirPath = saveDirPath;
        this.fileName = fileName;
        this.status = status;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
