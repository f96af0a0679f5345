/*
 * Stores reading labels in a SQLite table and tracks each row's sync state in change_type: 0 for
 * synced, 1 for added, 3 for deleted. A user delete marks a row rather than removing it, so the
 * deletion can still be pushed; markSynced later purges those rows and resets the rest to 0. A row
 * is found by book id, chapter id, offset and offset type rather than by _id. Reads, writes and
 * the column list reach BaseTable through readRow, fillValues and getColumnDefinitions.
 */
package com.bravadex.tmreader.reader.business.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.reader.data.model.Label;
import com.bravadex.tmreader.common.database.BaseTable;
import com.bravadex.tmreader.common.database.DbUtils;

import java.util.List;

public class BookLabelDb extends BaseTable {
    /**
     * One shared instance, created lazily under the class lock in getInstance, so every caller
     * works on the same table name.
     */
    private static BookLabelDb instance;

    public static synchronized BookLabelDb getInstance() {
        if (instance == null) {
            instance = new BookLabelDb("custom_book_label");
        }
        return instance;
    }

    private BookLabelDb(String name) {
        super(name);
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d("BookLabelDBControl", "onUpgrade() called with: db = [" + db
                + "], oldVersion = [" + oldVersion + "], newVersion = ["
                + newVersion + "]");
        // Only the label table, and only when upgrading from a schema version below 31, gets
        // createTable here; other upgrades leave the table as it is.
        if (TextUtils.equals(tableName, "custom_book_label") && oldVersion < 31) {
            createTable(db);
        }
    }


    /**
     * Maps one row to a Label by column name, and a null cursor yields null. Only the nine data
     * columns are read; _id is not.
     */
    protected Label cursorToLabel(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Label label = new Label();
        label.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        label.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
        label.setOffset(cursor.getInt(cursor.getColumnIndex("offset")));
        label.setOffsetType(cursor.getInt(cursor.getColumnIndex("offset_type")));
        label.setPercent(cursor.getInt(cursor.getColumnIndex("percent")));
        label.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        label.setType(cursor.getInt(cursor.getColumnIndex("booklabel_type")));
        label.setContent(cursor.getString(cursor.getColumnIndex("content")));
        label.setChangeType(cursor.getInt(cursor.getColumnIndex("change_type")));
        return label;
    }

    /**
     * Writes the same nine columns that cursorToLabel reads, so a Label round-trips through a row.
     */
    protected void toValues(Label bookLabel, ContentValues values) {
        values.put("book_id", bookLabel.getBookId());
        values.put("chapter_id", bookLabel.getChapterId());
        values.put("offset", bookLabel.getOffset());
        values.put("offset_type", bookLabel.getOffsetType());
        values.put("percent", bookLabel.getPercent());
        values.put("update_time", bookLabel.getUpdateTime());
        values.put("booklabel_type", bookLabel.getType());
        values.put("content", bookLabel.getContent());
        values.put("change_type", bookLabel.getChangeType());
    }

    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                "book_id TEXT", "chapter_id TEXT", "offset INTEGER",
                "offset_type INTEGER", "percent INTEGER", "update_time LONG",
                "booklabel_type INTEGER", "content TEXT", "change_type INTEGER",
                "preset_1 TEXT",
                "preset_2 TEXT", "preset_3 TEXT"
        };
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return cursorToLabel(cursor);
    }

    @Override
    protected void fillValues(Object obj, ContentValues values) {
        toValues((Label) obj, values);
    }

    /**
     * Upserts by the four-column key. If any row already has this book, chapter, offset and offset
     * type, the matching rows are updated; otherwise a new row is inserted, and success means a
     * positive row id. The label gets change type 1 and the current time in seconds before either
     * path, so re-adding a label that was marked deleted turns it back into an add.
     */
    public boolean save(Label label) {
        // change type 1 marks an added label
        label.setChangeType(1);
        label.setUpdateTime(CommonUtils.currentTimeSeconds());
        // The clause is built from these four column names and bound by position, so selectionArgs
        // must stay in the same order.
        String selection = DbUtils.buildWhereClause("book_id", "chapter_id", "offset", "offset_type");
        String[] selectionArgs =
                new String[]{label.getBookId(), label.getChapterId(),
                        String.valueOf(label.getOffset()),
                        String.valueOf(label.getOffsetType())};
        List<Label> existLabels = queryRows(null, selection, selectionArgs, null, null, null, null);
        if (!CollectionUtils.isEmpty(existLabels)) {
            return updateRow(label, selection, selectionArgs);
        }
        return insertRow(label) > 0;
    }

    public boolean insertAll(List<Label> labels) {
        return insert(labels);
    }

    /**
     * Delete is soft: it delegates to markDeleted, so the row survives until a sync reports it.
     */
    public boolean delete(Label label) {
        return markDeleted(label);
    }

    /**
     * Sets change type 3 and a fresh time on the label, then writes them to the row that matches
     * the four-column key.
     */
    public boolean markDeleted(Label label) {
        // change type 3 marks a deleted label
        label.setChangeType(3);
        label.setUpdateTime(CommonUtils.currentTimeSeconds());
        String selection = DbUtils.buildWhereClause("book_id", "chapter_id", "offset", "offset_type");
        String[] selectionArgs =
                new String[]{label.getBookId(), label.getChapterId(),
                        String.valueOf(label.getOffset()),
                        String.valueOf(label.getOffsetType())};
        return updateRow(label, selection, selectionArgs);
    }

    /**
     * Returns the book's visible labels, meaning those not marked deleted, ordered by percent
     * ascending.
     */
    public List<Label> getLabelsForBook(String bookId) {
        String selection = "book_id = ? and change_type != ? ";
        String[] params = new String[]{bookId, String.valueOf(3)};
        String sort = "percent ASC";
        return queryRows(null, selection, params, null, null, sort, null);
    }

    /**
     * Returns every pending change for the book, adds and deletions alike, meaning any change type
     * other than 0.
     */
    public List<Label> getChangedLabelsForBook(String bookId) {
        String selection = "book_id = ? and change_type != ? ";
        String[] params = new String[]{bookId, String.valueOf(0)};
        return queryRows(null, selection, params, null, null, null, null);
    }

    public List<Label> getAllChangedLabels() {
        String selection = "change_type != ? ";
        String[] params = new String[]{String.valueOf(0)};
        return queryRows(null, selection, params, null, null, null, null);
    }

    /**
     * Drops the rows still marked deleted first, then resets every remaining pending row to 0. In
     * the reverse order the deleted rows would become visible labels again. The return value
     * reflects only the update.
     */
    public boolean markSynced(String bookId) {
        deleteRows("book_id = ? and change_type == ? ",
                new String[]{bookId, String.valueOf(3)});
        String selection = "book_id = ? and change_type != ? ";
        String[] params = new String[]{bookId, String.valueOf(0)};
        ContentValues values = new ContentValues();
        values.put("change_type", 0);
        return updateWithValues(values, selection, params);
    }

    /**
     * Removes every row of the book outright, pending or not; applyServerChanges calls it before
     * inserting the server's full list.
     */
    public boolean deleteBookLabels(String bookId) {
        return deleteRows("book_id = ? ", new String[]{bookId});
    }
}
