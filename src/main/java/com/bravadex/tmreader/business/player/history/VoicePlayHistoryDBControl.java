/*
 * Stores per-book voice playback progress (chapter index, seconds played and a done flag) in a
 * SQLite table through BaseTable. putInfo and cursorToInfo map the same four named columns in both
 * directions and must stay in step with getColumnDefinitions. saveReadHistory reads the stored row
 * first, so a book already marked done stays done, then writes inside a transaction. queryHistory
 * turns each cursor row into an info object through cursorToInfo, and getByBookId builds on it.
 */
package com.bravadex.tmreader.business.player.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravadex.tmreader.business.player.utils.PlayerLog;
import com.bravadex.tmreader.common.database.BaseTable;
import com.bravadex.tmreader.common.database.DbUtils;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton table for voice playback history. saveReadHistory keeps one row per book_id by
 * updating first and inserting only when nothing matched.
 */
public class VoicePlayHistoryDBControl extends BaseTable {
    /**
     * Gates the extra logging in isValid, saveReadHistory and queryHistory.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Created lazily by getInstance and then reused for every caller.
     */
    private static VoicePlayHistoryDBControl instance = null;

    @Override
    protected void fillValues(Object obj, ContentValues values) {
        // The cast throws ClassCastException if BaseTable passes any other type.
        VoicePlayHistoryInfo info = (VoicePlayHistoryInfo) obj;
        putInfo(info, values);
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return cursorToInfo(cursor);
    }

    protected VoicePlayHistoryDBControl(String tableName) {
        super(tableName);
    }

    /**
     * Reads only the row the cursor currently points at; the caller moves the cursor. It returns
     * null only for a null cursor, and a missing column would make getColumnIndex return -1.
     */
    protected VoicePlayHistoryInfo cursorToInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        VoicePlayHistoryInfo info = new VoicePlayHistoryInfo();
        info.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        info.setChapterIndex(cursor.getInt(cursor.getColumnIndex("chapter_index")));
        info.setPlaySecond(cursor.getInt(cursor.getColumnIndex("play_second")));
        info.setDoneState(cursor.getInt(cursor.getColumnIndex("done_state")));
        return info;
    }

    protected void putInfo(VoicePlayHistoryInfo info, ContentValues values) {
        values.put("book_id", info.getBookId());
        values.put("chapter_index", info.getChapterIndex());
        values.put("play_second", info.getPlaySecond());
        values.put("done_state", info.getDoneState());
    }

    /**
     * Called with the database being created; it builds this table from getColumnDefinitions.
     */
    public void onCreate(SQLiteDatabase db) {
        PlayerLog.debug("VoicePlayHistoryDBControl", "onCreate");
        createTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Acts only for the instance bound to md_voice_play_history, and only when the old
        // database version is below 36, so such databases gain the table on upgrade.
        if (TextUtils.equals(tableName, TABLENAME) && oldVersion < 36) {
            createTable(db);
        }
    }

    /**
     * 需要先定义好对应数量的字段名，然后按照顺序在 {@link #putInfo} & {@link #cursorToInfo} 方法中给予赋值给对应的字段名
     */
    @Override
    protected String[] getColumnDefinitions() {
        //TEXT or INTEGER
        return new String[]{
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                "book_id INTEGER",
                "chapter_index TEXT",
                "play_second INTEGER",
                "done_state INTEGER",
        };
    }

    private static final String TABLENAME = "md_voice_play_history";

    /**
     * 供外部调用单例引用
     */
    public synchronized static VoicePlayHistoryDBControl getInstance() {
        // The method is synchronized, so two concurrent first calls still produce a single
        // instance.
        if (instance == null) {
            instance = new VoicePlayHistoryDBControl(TABLENAME);
        }

        return instance;
    }

    /**
     * bookId不为空就有效<br/>
     *
     * @param info
     * @return true 有效
     */
    private boolean isValid(VoicePlayHistoryInfo info) {
        // A null info, a null id or an empty id "" all fail. The failing info is logged only in
        // debug builds.
        boolean isValid = (info != null && !TextUtils.isEmpty(info.getBookId()));
        if (DEBUG && !isValid) {
            PlayerLog.error("VoicePlayHistoryDBControl", (info == null ? "null" : info.toString()));
        }
        return isValid;
    }

    /**
     * 更新播放状态
     *
     * @param info
     * @return 是否成功
     */
    public boolean saveReadHistory(VoicePlayHistoryInfo info) {
        if (!isValid(info)) {
            return false;
        }

        // If the stored row is already done, the saved row keeps done_state 1 even when the caller
        // passes 0. Replaying a finished book therefore never marks it unfinished.
        VoicePlayHistoryInfo temp = getByBookId(String.valueOf(info.getBookId()));
        if (temp != null && temp.isDone()) {
            // 如果之前已经播完了，这里识别为播完
            info.setDoneState(1);
        }

        int updateNum = 0;
        long insertNum = 0;

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            beginTx(db);
            ContentValues pValues = new ContentValues();
            putInfo(info, pValues);
            // The update matches on book_id and returns the number of rows changed. When it
            // returns 0, the insert below adds the row, which keeps one row per book as long as
            // writes go through here.
            updateNum = db.update(TABLENAME, pValues, DbUtils.buildWhereClause("book_id"),
                    new String[]{String.valueOf(info.getBookId())});
            if (updateNum == 0) {
                long rowId = db.insert(TABLENAME, null, pValues);
                // insert returns -1 on failure. For example, update 0 with insert returning 5
                // gives a sum of 5, which is true. Update 0 with insert returning -1 gives -1,
                // which is false.
                insertNum += rowId;
            }

            // Skipped when update or insert throws, so the transaction is only marked successful
            // after the write completed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are logged and swallowed, and the method then reports through the counts
            // gathered so far.
            PlayerLog.error("VoicePlayHistoryDBControl", "saveReadHistory() error: " + e);
        } finally {
            endTx(db);
        }

        if (DEBUG) {
            PlayerLog.info("VoicePlayHistoryDBControl", "saveReadHistory() updateNum="
                    + updateNum + ",insertNum=" + insertNum);
            PlayerLog.info("VoicePlayHistoryDBControl", "saveReadHistory() " + info.toString());
        }
        return (updateNum + insertNum) > 0;
    }

    public VoicePlayHistoryInfo getByBookId(String bookId) {
        // Matches the exact id. If several rows match, only the first returned row is used.
        String selection = "book_id = ? ";
        String[] selectionArgs = {bookId};

        List<VoicePlayHistoryInfo> list = queryHistory(selection, selectionArgs, null);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public List<VoicePlayHistoryInfo> queryHistory(String selection, String[] selectionArgs,
                                                   String orderBy) {
        // Stays null if opening the database or querying throws, so callers must null-check it, as
        // getByBookId does. An empty result gives an empty list.
        List<VoicePlayHistoryInfo> list = null;

        Cursor cs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cs = db.query(TABLENAME, null,
                    selection,
                    selectionArgs,
                    null, null,
                    orderBy, null);
            list = new ArrayList<VoicePlayHistoryInfo>();
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cs.moveToFirst();
            while (!cs.isAfterLast()) {
                VoicePlayHistoryInfo info = cursorToInfo(cs);
                list.add(info);
                cs.moveToNext();
            }
            if (DEBUG) {
                PlayerLog.info("VoicePlayHistoryDBControl", "getReadHistoryList() size= "
                        + list.size());
            }
        } catch (Exception e) {
            PlayerLog.error("VoicePlayHistoryDBControl", "getReadHistoryList() error: " + e);
        } finally {
            // Runs in finally, so the cursor is closed on success and on error alike.
            closeCursor(cs);
        }
        return list;
    }

}
