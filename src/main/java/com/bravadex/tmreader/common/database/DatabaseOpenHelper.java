/*
 * Opens one app database file and builds or migrates its schema by passing the database to each
 * table singleton, eight of them, in turn. DatabaseManager creates one of these per file with
 * DatabaseConfig.DB_VERSION, so every user's file gets the same tables and the same migrations.
 * Table creation and upgrades are done by the table classes themselves; this class only decides
 * when they run and in what order.
 */
package com.bravadex.tmreader.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkDbControl;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryDBControl;
import com.bravadex.tmreader.common.bookdownload.BookDownloadDbControl;
import com.bravadex.tmreader.reader.activity.ReadTimeDao;
import com.bravadex.tmreader.reader.business.bookmark.BookLabelDb;
import com.bravadex.tmreader.reader.business.note.BookNoteDao;
import com.bravadex.tmreader.reader.database.BookInfoTable;
import com.bravadex.tmreader.reader.database.TypefaceDownloadTable;
import com.melnetro.android.AppConfig;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Copied once from the build flag; it only gates logging.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * The constructor
     *
     * @param context      The Context within which to work,
     *                     used to create the DB
     * @param name         the name of the database file
     * @param factory      to use for creating cursor objects, null for default
     * @param databaseName 数据库版本
     */
    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int databaseName) {
        // The fourth argument, despite its name, is handed to SQLiteOpenHelper as the schema
        // version.
        super(context, name, factory, databaseName);
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        // The superclass hook runs first, then the file path is logged.
        super.onOpen(db);

        if (DEBUG) {
            LogUtils.info("DBManager", "DBOpenHelper.onOpen(),    database path = " + db.getPath());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (DEBUG) {
            LogUtils.info("DBManager", "DBOpenHelper.onCreate(),  database path = " + db.getPath());
        }

        // Runs only when the file has no schema yet; SQLiteOpenHelper wraps this call in a
        // transaction, and each table adds its own table to it.
        BookInfoTable.getInstance().onCreate(db);
        BookMarkDbControl.getInstance().onCreate(db);
        BookLabelDb.getInstance().onCreate(db);
        BookDownloadDbControl.getInstance().onCreate(db);
        TypefaceDownloadTable.getInstance().onCreate(db);
        BookNoteDao.getInstance().onCreate(db);
        ReadTimeDao.getInstance().onCreate(db);
        VoicePlayHistoryDBControl.getInstance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG) {
            LogUtils.info("DBManager", "DBOpenHelper.onUpgrade(), DB new version= " + newVersion
                    + ",  DB old version=" + oldVersion + ",  database path = " + db.getPath());
        }

        // Runs when the stored version is lower than the version given to the constructor; each
        // table migrates itself from oldVersion, in an order that differs from onCreate (the
        // bookmark table comes before the book info table here).
        BookMarkDbControl.getInstance().onUpgrade(db, oldVersion, newVersion);
        BookLabelDb.getInstance().onUpgrade(db, oldVersion, newVersion);
        BookInfoTable.getInstance().onUpgrade(db, oldVersion, newVersion);
        BookDownloadDbControl.getInstance().onUpgrade(db, oldVersion, newVersion);
        TypefaceDownloadTable.getInstance().onUpgrade(db, oldVersion, newVersion);
        BookNoteDao.getInstance().onUpgrade(db, oldVersion, newVersion);
        ReadTimeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
        VoicePlayHistoryDBControl.getInstance().onUpgrade(db, oldVersion, newVersion);
    }

}
