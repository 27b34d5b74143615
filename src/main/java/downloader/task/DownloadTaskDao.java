/*
 * Wraps the download table with a write-through cache. The constructor opens the writable database
 * and loads every row into a SparseArray keyed by the hashCode of the download id. After that,
 * reads come only from the cache, while insert, update and delete change both the cache and the
 * table. updateTask picks between insert and update by checking the cache, not the table.
 */
package downloader.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

public class DownloadTaskDao {
    public SQLiteDatabase db;
    // In-memory cache of the stored records, keyed by the hash of their download id
    public final SparseArray<DownloadEntity> tasks = new SparseArray<>();

    public DownloadTaskDao(Context context) {
        DownloadDbHelper helper = new DownloadDbHelper(context);
        // Opening the writable database runs DownloadDbHelper.onCreate on first use, so the table
        // exists before loadTasks runs its SELECT.
        db = helper.getWritableDatabase();
        loadTasks();
    }


    public boolean deleteTask(DownloadEntity entity) {
        // The cache entry is removed even when no row matches. The result is true only if the
        // delete affected at least one row.
        tasks.remove(entity.getDownloadId().hashCode());
        return db.delete(DownloadDbHelper.TABLE_NAME, "DOWNLOAD_ID = ?", new String[]{entity.getDownloadId()}) != 0;
    }

    public final ContentValues toContentValues(DownloadEntity entity) {
        ContentValues values = new ContentValues();
        values.put(DownloadDbHelper.DOWNLOAD_ID, entity.getDownloadId());
        values.put(DownloadDbHelper.COMPLETED_SIZE, entity.getCompletedSize());
        values.put(DownloadDbHelper.TOTAL_SIZE, entity.getTotalSize());
        values.put(DownloadDbHelper.SAVE_DIR_PATH, entity.getSaveDirPath());
        values.put(DownloadDbHelper.URL, entity.getUrl());
        values.put(DownloadDbHelper.FILE_NAME, entity.getFileName());
        values.put(DownloadDbHelper.DOWNLOAD_STATUS, entity.getStatus());
        return values;
    }

    /**
     * The entity is put in the cache before the row is written. It is only reached from updateTask
     * when the cache has no entry for the id.
     */
    public void insertTask(DownloadEntity entity) {
        tasks.put(entity.getDownloadId().hashCode(), entity);
        db.insert(DownloadDbHelper.TABLE_NAME, null, toContentValues(entity));
    }

    /**
     * Returns null for any id that was neither loaded at construction nor written through this
     * DAO.
     */
    public DownloadEntity getTask(String downloadId) {
        return tasks.get(downloadId.hashCode());
    }

    /**
     * A null entity is ignored. For example, if id "a" is cached, the row WHERE DOWNLOAD_ID = 'a'
     * is rewritten with every column from the entity. If it is not cached, the entity is inserted
     * as a new row.
     */
    public void updateTask(DownloadEntity entity) {
        if (entity == null) {
            return;
        }
        DownloadEntity old = getTask(entity.getDownloadId());
        if (old != null) {
            tasks.remove(entity.getDownloadId().hashCode());
            tasks.put(entity.getDownloadId().hashCode(), entity);

            String where = DownloadDbHelper.DOWNLOAD_ID + " = ? ";
            String[] whereArgs = {entity.getDownloadId()};
            db.update(DownloadDbHelper.TABLE_NAME, toContentValues(entity), where, whereArgs);
        } else {
            insertTask(entity);
        }
    }


    /**
     * Columns are found by name through getColumnIndex, so their order in the table does not
     * matter. The finally block closes the cursor even if a read throws, then logs the elapsed
     * retrieval time in milliseconds.
     */
    public final void loadTasks() {
        long startTime = System.currentTimeMillis();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + DownloadDbHelper.TABLE_NAME, null);
        try {
            while (cursor.moveToNext()) {
                DownloadEntity entity = new DownloadEntity();
                entity.setDownloadId(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.DOWNLOAD_ID)));
                entity.setTotalSize(cursor.getLong(cursor.getColumnIndex(DownloadDbHelper.TOTAL_SIZE)));
                entity.setCompletedSize(cursor.getLong(cursor.getColumnIndex(DownloadDbHelper.COMPLETED_SIZE)));
                entity.setSaveDirPath(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.SAVE_DIR_PATH)));
                entity.setUrl(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.URL)));
                entity.setFileName(cursor.getString(cursor.getColumnIndex(DownloadDbHelper.FILE_NAME)));
                entity.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadDbHelper.DOWNLOAD_STATUS)));
                tasks.put(entity.getDownloadId().hashCode(), entity);
            }
        } finally {
            cursor.close();
            long endTime = System.currentTimeMillis();
            Log.i("SSPPJDDEKVH", String.format("检索时间为：%d 毫秒", endTime - startTime));
        }
    }
}
