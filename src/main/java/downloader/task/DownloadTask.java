/*
 * Downloads one URL into a file and can resume a partial download, running on whatever thread
 * executes this Runnable. run loads the stored record through the DAO and writes bytes into a
 * ".temp" file beside the target. It asks the server only for the bytes after those already held,
 * and saves size and status to the record as it goes. Status is a shared volatile int: another
 * thread can stop the transfer by setting it to 3 or 6, and run then deletes the temp file or
 * reports cancellation, while a full transfer ends by renaming the temp file. Listeners are called
 * synchronously on the running thread at each stage, and setDatabase must be called before run
 * because every path past the first status check uses the DAO.
 */
package downloader.task;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable{
    public static final String logTag = DownloadTask.class.getSimpleName();
    public String downloadId;
    public String url;
    public String fileName;
    public String tempFileName;
    public long completedSize;
    public long totalSize;
    /**
     * Bytes to receive between progress saves; with full 2048-byte reads, 51200 bytes means one
     * save and one onDownloading call every 25 reads.
     */
    public int bufferSize = 50 * 1024;
    public String saveDirPath;
    /**
     * Volatile because run checks it between reads while other threads change it through
     * setStatus. Codes seen here: 0 waiting, 1 record prepared, 2 transferring, 4 error and 5
     * finished, while 3 and 6 stop the loop.
     */
    public volatile int status = -1;
    public DownloadEntity entity;
    public DownloadTaskDao database;
    /**
     * Handle on the temp file, opened in "rwd" mode so each write reaches storage; it is replaced
     * when the temp file is reset and closed in run's finally block.
     */
    public RandomAccessFile outputFile;

    public List<DownloadListener> listeners = new ArrayList<>();

    /**
     * Copies the stored record's fields into a new task; the DAO and the listeners still have to
     * be supplied before run.
     */
    public static DownloadTask create(DownloadEntity e) {
        DownloadTask task = new DownloadTask();
        task.setStatus(e.getStatus());
        task.setDownloadId(e.getDownloadId());
        task.setUrl(e.getUrl());
        task.setFileName(e.getFileName());
        task.setSaveDirPath(e.getSaveDirPath());
        task.setCompletedSize(e.getCompletedSize());
        task.setEntity(e);
        task.setTotalSize(e.getTotalSize());
        return task;
    }

    /**
     * 比较两个download是否指向同一个，通过downloadId和url来判断
     *
     * @return 如果downloadId和url都同时相同，则返回true，其他情况均返回false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a DownloadTask.
        if (o == null || DownloadTask.class != o.getClass()) return false;

        DownloadTask that = (DownloadTask) o;

        if (downloadId != null ? !downloadId.equals(that.downloadId) : that.downloadId != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public void run() {
        // A task cancelled before it starts returns without touching the DAO or calling any
        // listener.
        if (status == 6) {
            return;
        }
        status = 0;
        notifyWaiting();

        InputStream input = null;
        BufferedInputStream buffer = null;
        download:
        try {
            File dirFile = new File(saveDirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // saveDirPath is joined to file names by plain concatenation, so it must end with a
            // separator. A non-empty file already under the final name counts as done: its length
            // becomes both sizes and a fresh record with status 5 is saved.
            File file = new File(saveDirPath + fileName);
            if (file.exists() && file.length() > 0) {
                completedSize = file.length();
                totalSize = file.length();
                status = 5;
                DownloadEntity ent = new DownloadEntity(downloadId, totalSize, totalSize, url,
                        saveDirPath, fileName, 5);
                database.updateTask(ent);
                notifyFinished();
                return;
            }
            // Reloads the record from the DAO, replacing any entity passed to create; null means
            // no record is stored yet.
            entity = database.getTask(downloadId);

            tempFileName = fileName + ".temp";
            // Opening the temp file creates it when it is absent; if it cannot be created, the
            // FileNotFoundException handler reports error -1.
            outputFile = new RandomAccessFile(saveDirPath + tempFileName, "rwd");

            if (entity != null){ //如果有记录
                completedSize = entity.getCompletedSize();
                totalSize = entity.getTotalSize();
            }

            //通过下载文件的大小来校验completedSize
            if (outputFile.length() < completedSize){
                // Example: the record claims 3000 bytes but the temp file holds 2000, so the
                // download resumes from byte 2000.
                completedSize = outputFile.length();
            }

            //如果这个文件已完全下载，直接返回
            long tempFileLength = outputFile.length();
            // A temp file at least as long as a known recorded total, with a stored record, is
            // marked finished from its own length without any request.
            if (tempFileLength != 0 && entity != null && totalSize != 0 && totalSize <= tempFileLength) {
                status = 5;
                completedSize = tempFileLength;
                totalSize = tempFileLength;
                entity.setStatus(5);
                entity.setCompletedSize(completedSize);
                database.updateTask(entity);
                notifyFinished();
                return;
            }
            status = 1;
            if (entity == null) {
                // With no stored record, the new one takes the sizes carried in from create.
                entity = new DownloadEntity(downloadId, totalSize, completedSize, url, saveDirPath, fileName, status);
            }
            entity.setCompletedSize(completedSize);
            entity.setStatus(status);
            database.updateTask(entity);
            notifyStarted();

            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(50000);
            connection.setConnectTimeout(50000);
            // HTTP header names are case-insensitive; with completedSize 0 this asks for the whole
            // body from byte 0.
            connection.setRequestProperty("RANGE", "bytes="+completedSize + "-");
            int code = connection.getResponseCode();
            // Only 200 and 206 go on; any other code saves status 4 and reports -2.
            if (code != HttpURLConnection.HTTP_OK&& code != HttpURLConnection.HTTP_PARTIAL) {
                status = 4;
                entity.setCompletedSize(completedSize);
                entity.setStatus(status);
                database.updateTask(entity);
                connection.disconnect();

                notifyError(-2);
                return;
            }
            // -1 when the server gives no length (a chunked reply); the body is then read to its
            // end, which gives the total.
            long contentLength = connection.getContentLengthLong();

            if (contentLength == 0) {
                // An empty body leaves the labelled try block without reading; the finally block
                // still closes the file, and status stays 1 unless the recorded sizes already match
                // below.
                break download;
            }
            if (totalSize <= 0 && contentLength > 0) {//服务器返回正常，记录总大小
                totalSize = contentLength;
            }
            status = 2;
            entity.setTotalSize(totalSize);
            entity.setStatus(status);
            database.updateTask(entity);

            String contentRange = connection.getHeaderField("Content-Range");
            // A reply without Content-Range is taken as the full body from byte 0, so appending it
            // after the resumed bytes would duplicate data. The temp file is deleted, reopened
            // empty and the count reset.
            if (TextUtils.isEmpty(contentRange)){ //如果没有返回过来的，则清空文件
                outputFile.close();
                file = new File(saveDirPath + tempFileName);
                if (file.exists()) {
                    file.delete();
                }
                outputFile = new RandomAccessFile(saveDirPath + tempFileName, "rwd");
                completedSize = 0;
            }
            // Writes start right after the bytes already kept and overwrite anything beyond them.
            outputFile.seek(completedSize);
            input =  connection.getInputStream();
            buffer = new BufferedInputStream(input);
            byte[] bytes = new byte[2048];
            int l = 0;
            int len = 0;
            long now = System.currentTimeMillis();
            entity.setCompletedSize(completedSize);
            entity.setStatus(status);
            database.updateTask(entity);
            while (true) {
                len = buffer.read(bytes);
                // Status is checked before each write, so setting 3 or 6 from another thread stops
                // the transfer at the next read and discards that chunk.
                if (len > 0 && status != 3
                        && status != 6) {
                    outputFile.write(bytes, 0, len);
                    completedSize += len;
                    l += len;
                    if (l >= bufferSize) {
                        entity.setCompletedSize(completedSize);
                        status = 2;
                        entity.setStatus(status);
                        database.updateTask(entity);

                        long elapsed = System.currentTimeMillis() - now;

                        now = System.currentTimeMillis();
                        double speed = elapsed > 0 ? 1000 * l / 1024 / elapsed : 0;
                        Log.d(logTag, entity.toString());
                        notifyDownloading();
                        l = 0;
                    }
                } else {
                    // At end of stream (-1) with no known total, the number of bytes received
                    // becomes the total.
                    if (len < 0 && totalSize <= 0) {
                        totalSize = completedSize;
                        entity.setTotalSize(totalSize);
                    }
                    // Reached at end of stream, on a zero-length read or on a stop request; the
                    // final count and status are saved and reported once more.
                    entity.setCompletedSize(completedSize);
                    entity.setStatus(status);
                    database.updateTask(entity);
                    notifyDownloading();

                    break;
                }
            }

        } catch (FileNotFoundException e) {
            status = 4;
            if (entity == null) { // no stored record yet: the temp file could not be opened
                entity = new DownloadEntity(downloadId, totalSize, completedSize, url, saveDirPath, fileName, status);
            }
            entity.setCompletedSize(completedSize);
            entity.setStatus(status);
            database.updateTask(entity);

            // -1 reports a file that could not be opened or renamed, and -2 reports an HTTP status
            // other than 200/206 or an I/O failure.
            notifyError(-1);
            return;
        } catch (IOException e) {
            // Covers any other I/O failure, including the 50-second connect and read timeouts set
            // above.
            status = 4;
            entity.setCompletedSize(completedSize);
            entity.setStatus(status);
            database.updateTask(entity);
            notifyError(-2);
            return;
        } finally {
            // Closes both streams and the temp file on every exit, early returns included, so the
            // rename below works on a closed file.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: a total of 1000 with 1000 completed turns status 2 into 5; a short stream
        // leaves status 2.
        if (totalSize > 0 && totalSize == completedSize) {
            status = 5;
        }
        entity.setStatus(status);
        database.updateTask(entity);
        Log.d(logTag, entity.toString());

        // Only statuses 5, 3 and 6 get a final step; any other status ends here once the record is
        // saved.
        switch (status) {
            case 5: {
                // 下载完成，临时文件改名为目标文件
                File oldFile = new File(saveDirPath + tempFileName);
                File newFile = new File(saveDirPath + fileName);
                // The temp file replaces any (empty) file under the final name; a failed rename is
                // an error, not a finish.
                newFile.delete();
                if (oldFile.renameTo(newFile)) {
                    notifyFinished();
                } else {
                    status = 4;
                    entity.setStatus(status);
                    database.updateTask(entity);
                    notifyError(-1);
                }
                break;
            }
            case 3: {
                // Status 3 drops the stored record and the partial temp file, then reports
                // onUpdated rather than a finish.
                database.deleteTask(entity);
                File tempFile = new File(saveDirPath + tempFileName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                notifyUpdated();
                break;
            }
            case 6: {
                // This is the last case, so no break is needed.
                notifyCancelled();
            }
        }
    }

    @Override
    public String toString() {
        // Prints the task's own fields, not those of the entity.
        return "DownloadDBEntity{" +
                "downloadId=" + downloadId +
                ", completedSize='" + completedSize + '\'' +
                ", totalSize=" + totalSize +
                ", url='" + url + '\'' +
                ", saveDirPath='" + saveDirPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadStatus=" + status +
                '}';
    }

    public void setEntity(DownloadEntity entity) {
        this.entity = entity;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Each notify method calls the listeners in list order on the caller's thread and skips null
     * entries.
     */
    public final void notifyUpdated() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onUpdated(this);
            }
        }
    }

    public final void notifyWaiting() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onWaiting(this);
            }
        }
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setDatabase(DownloadTaskDao database) {
        this.database = database;
    }

    public final void notifyDownloading() {
        Log.d("onDownloading", downloadId + "listener size:" +listeners.size());
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onDownloading(this);
            }
        }
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public float getProgress() {
        // Long division yields a whole percent before the conversion to float: 512 of 2048 gives
        // 25, 1023 of 2048 gives 49, and an unknown total of 0 gives 0.
        return totalSize == 0 ? 0 : completedSize * 100 / totalSize;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public final void notifyFinished() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onFinished(this);
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void notifyError(int errorType) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onError(this, errorType);
            }
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public final void notifyStarted() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStarted(this);
            }
        }
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public final void notifyCancelled() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onCancelled(this);
            }
        }
    }
}
