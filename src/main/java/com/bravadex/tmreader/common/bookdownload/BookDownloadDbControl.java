/*
 * Stores one row per user and book download in the book_download SQLite table through the
 * BaseTable base class, which calls fillValues and readRow. Each row read back is merged with live
 * progress from DownloadManager. Writes run inside beginTx and endTx, with endTx in finally, so a
 * thrown exception leaves the transaction unmarked as successful; it is logged and reported as
 * false. Reads build a BookDownloadStateInfo per cursor row with cursorToInfo. syncDownloadState
 * then overwrites the byte counts and download state with what the download service reports for
 * the row's download_query_key. One shared instance named book_download is handed out by
 * getInstance.
 */
package com.bravadex.tmreader.common.bookdownload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.database.BaseTable;
import com.bravadex.tmreader.common.database.DbUtils;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class BookDownloadDbControl extends BaseTable {

    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static BookDownloadDbControl instance;


    @Override
    protected void fillValues(Object t, ContentValues values) {
        // Bridges BaseTable's untyped row hooks to the typed mappers below; any object that is not
        // a BookDownloadStateInfo throws ClassCastException here.
        fillContentValues((BookDownloadStateInfo) t, values);
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return cursorToInfo(cursor);
    }

    protected BookDownloadDbControl(String name) {
        super(name);
    }

    /**
     * Copies current bytes, total bytes and state onto the info in place. It returns false and
     * leaves the info untouched when there is no book id or query key, or when the service has no
     * download for that URI.
     */
    private boolean syncDownloadState(BookDownloadStateInfo downloadStateInfo) {
        if (!isValidInfo(downloadStateInfo)) {
            return false;
        }
        if (downloadStateInfo.getDownloadQueryKey() == null) {
            return false;
        }
        Uri uri = Uri.parse(downloadStateInfo.getDownloadQueryKey());
        if (uri == null) {
            return false;
        }
        // The stored query key is parsed back into a URI and used as the lookup key for the
        // download service.
        DownloadState downloadState = DownloadManager.getInstance().getDownloadState(uri);
        if (downloadState == null) {
            return false;
        }
        downloadStateInfo.setCurrentBytes(downloadState.getCurrentBytes());
        downloadStateInfo.setTotalBytes(downloadState.getTotalBytes());
        downloadStateInfo.setDownState(downloadState.getState());
        return true;
    }

    /**
     * Reads columns by name, so their order in getColumnDefinitions does not matter; _id and the
     * three preset columns are never read. Only the cursor's current row is read, and the cursor
     * position is left unchanged.
     */
    protected BookDownloadStateInfo cursorToInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        BookDownloadStateInfo info = new BookDownloadStateInfo();
        info.setBagType(cursor.getInt(cursor.getColumnIndex("bag_type")));
        info.setBookId(cursor.getString(cursor
                .getColumnIndex("book_id")));
        info.setBookType(cursor.getInt(cursor.getColumnIndex("book_type")));
        info.setBookName(cursor.getString(cursor
                .getColumnIndex("book_name")));
        info.setDownloadQueryKey(cursor.getString(cursor
                .getColumnIndex("download_query_key")));
        info.setRcid(cursor.getString(cursor.getColumnIndex("rcid")));
        info.setLocalState(cursor.getInt(cursor.getColumnIndex("local_state")));
        info.setDownloadUrl(cursor.getString(cursor
                .getColumnIndex("download_url")));
        info.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
        info.setFileSign(cursor.getString(cursor.getColumnIndex("file_sign")));
        info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        return info;
    }

    protected void fillContentValues(BookDownloadStateInfo info,
                                     ContentValues values) {
        // Every mapped column except _id is written, null strings included, so an update with
        // these values overwrites stored columns with NULL rather than keeping them.
        values.put("bag_type", info.getBagType());
        values.put("book_id", info.getBookId());
        values.put("book_type", info.getBookType());
        values.put("book_name", info.getBookName());
        values.put("download_query_key", info.getDownloadQueryKey());
        values.put("rcid", info.getRcid());
        values.put("local_state", info.getLocalState());
        values.put("download_url", info.getDownloadUrl());
        values.put("file_path", info.getFilePath());
        values.put("file_sign", info.getFileSign());
        values.put("user_id", info.getUserId());
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TextUtils.equals(tableName, "book_download");
    }

    @Override
    protected String[] getColumnDefinitions() {
        // These column names must stay in step with fillContentValues and cursorToInfo, which
        // address the same columns by name.
        return new String[]{"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT", "bag_type INTEGER", "book_id TEXT",
                "book_name TEXT", "download_query_key TEXT", "rcid TEXT", "local_state INTEGER", "download_url TEXT",
                "file_path TEXT", "file_sign TEXT", "user_id TEXT", "preset_1 TEXT", "preset_2 TEXT", "preset_3 TEXT",
                "book_type INTEGER"};
    }

    /**
     * synchronized ensures the instance is created only once across threads. The table name is
     * fixed to book_download, which the queries below also hard-code.
     */
    public static synchronized BookDownloadDbControl getInstance() {
        if (instance == null) {
            instance = new BookDownloadDbControl("book_download");
        }
        return instance;
    }

    private boolean isValidInfo(BookDownloadStateInfo downloadInfo) {
        return downloadInfo != null
                && !TextUtils.isEmpty(downloadInfo.getBookId());
    }

    /**
     * 保存或更新下载信息
     */
    public boolean saveDownloadInfo2(BookDownloadStateInfo downloadStateInfo) {
        // Rows without a book id are rejected before any database work, so nothing is written for
        // them.
        if (!isValidInfo(downloadStateInfo)) {
            return false;
        }
        SQLiteDatabase db = null;
        long updateNum = 0;
        long insertNum = 0;

        try {
            db = getWritableDatabase();
            beginTx(db);
            final ContentValues values = new ContentValues();
            fillContentValues(downloadStateInfo, values);
            // Upsert: the row matching the info's user_id and book_id is updated first, and a row
            // is inserted only when none matched. This keeps one row per user and book as long as
            // every write goes through here. Example: the first save of book b for user u updates
            // 0 rows and inserts 1; the next save updates 1 row and inserts nothing.
            updateNum = db.update("book_download", values,
                    DbUtils.buildWhereClause("user_id", "book_id"),
                    new String[]{downloadStateInfo.getUserId(), downloadStateInfo.getBookId()});
            if (updateNum == 0) {
                long result = db.insert("book_download", null, values);
                // insert reports failure by returning -1 rather than throwing, so the row counts
                // as written only for a row id of 0 or more.
                if (result > -1) {
                    insertNum = 1;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("BookDownloadDBControl", "saveDownloadInfo() error: " + e);
        } finally {
            endTx(db);
        }

        if (AppConfig.DEBUG) {
            LogUtils.info("BookDownloadDBControl", "saveDownloadInfo() updateNum=" + updateNum
                    + ",insertNum=" + insertNum);
        }
        // True when either step wrote a row: 0 updated rows followed by a failed insert gives
        // false.
        return (updateNum + insertNum) > 0;
    }

    /**
     * 重置等待下载，下载中的状态，表明未完成状态
     */
    public boolean resetPendingStates() {
        SQLiteDatabase db = null;
        int updateNum = 0;
        try {
            db = getWritableDatabase();
            beginTx(db);
            final ContentValues values = new ContentValues();
            // Both updates run in one transaction: rows in local_state 101 become 102, then rows
            // in 104 become 105, and the counts are summed. No row is moved twice, because neither
            // target value is matched by the other update.
            values.put("local_state", 102);
            updateNum = db.update("book_download", values,
                    DbUtils.buildWhereClause("local_state"),
                    new String[]{String.valueOf(101)});
            values.clear();
            values.put("local_state", 105);
            updateNum += db
                    .update("book_download",
                            values,
                            DbUtils.buildWhereClause("local_state"),
                            new String[]{String.valueOf(104)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("BookDownloadDBControl","saveDownloadInfo() error: " + e);
        } finally {
            endTx(db);
        }
        if (AppConfig.DEBUG) {
            LogUtils.info("BookDownloadDBControl", "saveDownloadInfo() updateNum=" + updateNum);
        }
        // With no pending rows this returns false, which is also what an exception gives.
        return updateNum > 0;
    }

    /**
     * 删除下载状态
     */
    public boolean deleteDownloadInfos(String userId, List<String> bookIds) {
        // An empty list returns false before any SQL is built, so an empty IN () clause never
        // reaches the query.
        if (TextUtils.isEmpty(userId) || bookIds == null || bookIds.isEmpty()) {
            return false;
        }
        // Book ids go into the SQL text through DbUtils.joinInValues rather than as bound
        // arguments; only userId is bound.
        String whereClause = "user_id = ? and book_id in (" + DbUtils.joinInValues(bookIds) + ")";
        return deleteRows(whereClause, new String[]{userId});
    }

    /**
     * 获取某本书的下载状态信息
     *
     * @param bookId book id
     */
    public BookDownloadStateInfo queryDownloadInfo(String userId, String bookId) {
        // Limit "1" returns at most one row. No orderBy is given, so if duplicate rows exist for
        // the user and book, SQLite's order decides which one comes back.
        List<BookDownloadStateInfo> result = queryDownloadInfos(
                DbUtils.buildWhereClause("user_id", "book_id"),
                new String[]{userId, bookId}, null, "1"
        );
        // Both null from a failed query and an empty result map to null.
        return result != null && !result.isEmpty() ? result.get(0) : null;

    }

    public List<BookDownloadStateInfo> queryDownloadInfosByUser(String userId) {
        // Returns all rows of one user, unordered and unlimited, each synced with the live
        // download state.
        return queryDownloadInfos(
                DbUtils.buildWhereClause("user_id"),
                new String[]{userId}, null, null
        );
    }

    /**
     * 获取下载状态信息
     */
    private List<BookDownloadStateInfo> queryDownloadInfos(String whereClause, String[] whereArgs,
                                                          String orderBy, String limit) {
        // Stays null if the query itself throws, so callers must handle null as well as an empty
        // list. If the loop throws partway, the rows read so far are returned.
        List<BookDownloadStateInfo> downloadStateInfos = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("book_download", null,
                    whereClause, whereArgs, null, null, orderBy, limit);
            downloadStateInfos = new ArrayList<BookDownloadStateInfo>();
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop runs zero
            // times.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookDownloadStateInfo info = cursorToInfo(cursor);
                // The sync result is ignored: rows with no live download are still added, with
                // whatever download state cursorToInfo left on them.
                syncDownloadState(info);
                downloadStateInfos.add(info);
                cursor.moveToNext();
            }
            if (AppConfig.DEBUG) {
                LogUtils.info("BookDownloadDBControl",
                        "getDownloadInfos() size= "
                                + downloadStateInfos.size());
            }
        } catch (Exception e) {
            LogUtils.error("BookDownloadDBControl","getDownloadInfos() error: " + e);
        } finally {
            // The cursor is passed to closeCursor on both the success and the exception path.
            closeCursor(cursor);
        }
        return downloadStateInfos;
    }

}
