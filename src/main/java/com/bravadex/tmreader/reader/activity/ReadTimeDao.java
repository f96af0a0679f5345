/*
 * Keeps one accumulated reading time per day and per book in a SQLite table, reached through a
 * lazily created singleton. recordDuration turns a start/end pair into a day-start key in seconds
 * and a millisecond duration. It then either inserts a new row or rewrites the matching row with
 * the summed duration. The BaseTable hooks fillValues and readRow convert between ReadTimeRecord
 * and table rows, so queryRows, insertRow and updateRow exchange records. onCreate and onUpgrade
 * are the points where the table gets created.
 */
package com.bravadex.tmreader.reader.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.common.database.BaseTable;

import java.util.List;

public class ReadTimeDao extends BaseTable {

    private static final String TABLE = "debug_reader_time";

    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_DURATION = "duration";

    @Override
    protected void fillValues(Object o, ContentValues values) {
        fillValues((ReadTimeRecord) o, values);
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseRecord(cursor);
    }

    private static ReadTimeDao instance;

    public static synchronized ReadTimeDao getInstance() {
        if (instance == null) {
            instance = new ReadTimeDao(TABLE);
        }
        return instance;
    }

    private ReadTimeDao(String name) {
        super(name);
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is created on upgrade only when this instance's table name is TABLE and the
        // old schema version is below 35.
        if (TextUtils.equals(tableName, TABLE) && oldVersion < 35) {
            createTable(db);
        }
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                COLUMN_DATE + " INTEGER",
                COLUMN_BOOK_ID + " TEXT",
                COLUMN_DURATION + " INTEGER"
        };
    }

    /**
     * Columns are looked up by name, so their order in getColumnDefinitions does not matter; a
     * null cursor yields null instead of a record.
     */
    protected ReadTimeRecord parseRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int date = cursor.getInt(cursor.getColumnIndex(COLUMN_DATE));
        int duration = cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION));
        String bookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
        return new ReadTimeRecord(date, bookId, duration);
    }

    protected void fillValues(ReadTimeRecord record, ContentValues values) {
        // The record's startTime goes into the date column; in recordDuration this is the
        // day-start value in seconds, not a millisecond time.
        values.put(COLUMN_DATE, record.startTime);
        values.put(COLUMN_BOOK_ID, record.bookId);
        values.put(COLUMN_DURATION, record.duration);
    }

    public void recordDuration(String bookId, long startTime, long endTime) {
        // 以天为单位的时间戳（从 0:00:00 AM 开始计算）
        final long startDate = startTime / 1000 / (3600 * 24) * (3600 * 24);

        // The difference is cast to int, so a span longer than Integer.MAX_VALUE ms (about 24.8
        // days) wraps.
        final int duration = (int) (endTime - startTime);
        final String whereClause = COLUMN_DATE + " = ? and " + COLUMN_BOOK_ID + " = ?";
        final String[] whereArgs = new String[] { String.valueOf(startDate), bookId };
        List<ReadTimeRecord> records = queryRows(null, whereClause, whereArgs, null, null, null, null);
        if (CollectionUtils.isEmpty(records)) {
            // 从未记录过该书籍的阅读时长
            insertRow(new ReadTimeRecord(startDate, bookId, duration));
        } else {
            // Only the first matching row is read; its duration is added to the new one, and the
            // update uses the same day and book filter.
            ReadTimeRecord record = records.get(0);
            record = new ReadTimeRecord(startDate, bookId, duration + record.duration);
            updateRow(record, whereClause, whereArgs);
        }
    }

    public List<ReadTimeRecord> getAllRecords() {
        return queryRows(null, null, null, null, null, null, null);
    }
}
