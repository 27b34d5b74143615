/*
 * Defines the SQLite schema for stored download records: a single table keyed by a text download
 * id, holding total and completed sizes, URL, save directory, file name and an integer status. The
 * open helper builds that table through createTable when the database file is first created at
 * version 1.
 */
package downloader.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "table_download";
    public static final String DB_NAME = "file_download.db";
    public static final int DB_VERSION = 1;

    /**
     * These column names also serve as the ContentValues keys and cursor column lookups in
     * DownloadTaskDao, so renaming one changes both the schema and every read and write.
     */
    public static final String DOWNLOAD_ID = "DOWNLOAD_ID";
    public static final String TOTAL_SIZE = "TOTAL_SIZE";
    public static final String COMPLETED_SIZE = "COMPLETED_SIZE";
    public static final String URL = "URL";
    public static final String SAVE_DIR_PATH = "SAVE_DIR_PATH";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String DOWNLOAD_STATUS = "DOWNLOAD_STATUS";

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, false);
    }

    /**
     * The isTempTable flag only adds IF NOT EXISTS. Without it the statement throws if the table
     * already exists, which onCreate never meets because SQLiteOpenHelper calls it only for a new
     * database.
     */
    public void createTable(SQLiteDatabase db, String tableName, boolean isTempTable) {
        final String sql = "CREATE TABLE " + (isTempTable ? "IF NOT EXISTS " :
                "") +
                tableName + "(" +
                DOWNLOAD_ID + " TEXT PRIMARY KEY NOT NULL ," +
                TOTAL_SIZE + " INTEGER," +
                COMPLETED_SIZE + " INTEGER," +
                URL + " TEXT," +
                SAVE_DIR_PATH + " TEXT," +
                FILE_NAME + " TEXT," +
                DOWNLOAD_STATUS + " INTEGER" +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
