/*
 * Persists BookNote records in the singleton table custom_book_note, mapping every model field to
 * one column in both directions. Rows carry a change_type that separates notes saved from the
 * server, which BookNoteSync writes with 0, from local changes awaiting upload. The queries filter
 * on this value and return rows sorted by percent ascending. Writes key on note_uuid: saveNote
 * updates the existing rows for a UUID or inserts a new one, and deletions work by UUID or by
 * book.
 */
package com.bravadex.tmreader.reader.business.note;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.database.BaseTable;

import java.util.List;

public class BookNoteDao extends BaseTable {

    private static BookNoteDao instance;

    @Override
    protected void fillValues(Object object, ContentValues contentValues) {
        fillValues((BookNote) object, contentValues);
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return toBookNote(cursor);
    }

    /**
     * Lazily created and synchronized, so concurrent first calls share one instance bound to the
     * same table name.
     */
    public static synchronized BookNoteDao getInstance() {
        if (instance == null) {
            instance = new BookNoteDao("custom_book_note");
        }

        return instance;
    }

    private BookNoteDao(String tableName) {
        super(tableName);
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Creates the table for databases whose previous version is below 34. The name check
        // matches the single name this class is built with.
        if (TextUtils.equals(tableName, "custom_book_note")
                && oldVersion < 34) {
            createTable(database);
        }
    }

    @Override
    protected String[] getColumnDefinitions() {
        // The _ID column autoincrements, and fillValues never writes it, so SQLite assigns the id
        // on insert.
        return new String[] {
                BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
                , "note_uuid TEXT"
                , "book_id TEXT"
                , "chapter_id TEXT"
                , "start_offset INTEGER"
                , "end_offset INTEGER"
                , "offset_type INTEGER"
                , "percent INTEGER"
                , "create_time LONG"
                , "update_time LONG"
                , "content TEXT"
                , "user_note TEXT"
                , "note_type INTEGER"
                , "review_status INTEGER"
                , "like_count INTEGER"
                , "change_type INTEGER"
        };
    }

    protected BookNote toBookNote(Cursor cursor) {
        // A null cursor yields null. Otherwise the row at the cursor's current position is read,
        // so the caller must already have moved the cursor onto a row.
        if (cursor == null) { return null; }

        BookNote note = new BookNote();
        note.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        note.setUuid(cursor.getString(cursor.getColumnIndex("note_uuid")));
        note.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        note.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
        note.setStartOffset(cursor.getInt(cursor.getColumnIndex("start_offset")));
        note.setEndOffset(cursor.getInt(cursor.getColumnIndex("end_offset")));
        note.setOffsetType(cursor.getInt(cursor.getColumnIndex("offset_type")));
        note.setPercent(cursor.getInt(cursor.getColumnIndex("percent")));
        note.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        note.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        note.setContent(cursor.getString(cursor.getColumnIndex("content")));
        note.setNote(cursor.getString(cursor.getColumnIndex("user_note")));
        note.setNoteType(cursor.getInt(cursor.getColumnIndex("note_type")));
        note.setReviewStatus(cursor.getInt(cursor.getColumnIndex("review_status")));
        note.setLikeCount(cursor.getInt(cursor.getColumnIndex("like_count")));
        note.setChangeType(cursor.getInt(cursor.getColumnIndex("change_type")));

        return note;
    }

    protected void fillValues(BookNote note, ContentValues values) {
        values.put("note_uuid", note.getUuid());
        values.put("book_id", note.getBookId());
        values.put("chapter_id", note.getChapterId());
        values.put("start_offset", note.getStartOffset());
        values.put("end_offset", note.getEndOffset());
        values.put("offset_type", note.getOffsetType());
        values.put("percent", note.getPercent());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        values.put("content", note.getContent());
        values.put("user_note", note.getNote());
        values.put("note_type", note.getNoteType());
        values.put("review_status", note.getReviewStatus());
        values.put("like_count", note.getLikeCount());
        values.put("change_type", note.getChangeType());
    }

    public List<BookNote> getPendingByBook(String bookId) {
        return queryRows(null
                , "book_id = ? and change_type != ? "
                , new String[] {bookId, String.valueOf(3)}
                , null, null, "percent ASC", null);
    }

    public List<BookNote> getLocalByBook(String bookId) {
        return queryRows(null
                , "book_id = ? and change_type != ? "
                , new String[] {bookId, String.valueOf(0)}
                , null, null, "percent ASC", null);
    }

    public List<BookNote> getPendingAll() {
        // Applies the same filter across all books. Sync uses this when no book id is given.
        return queryRows(null
                        , "change_type != ? "
                        , new String[] {String.valueOf(0)}
                        , null, null, "percent ASC", null);
    }

    public void deleteLocalByBook(String bookId) {
        // Clears a book's rows with a non-zero change type. Sync calls this before writing the
        // server's copy of that book.
        deleteRows("book_id = ? and change_type != ? "
                , new String[]{bookId, String.valueOf(0)});
    }

    public void saveNote(BookNote note) {
        String[] args, uuidArgs;
        uuidArgs = args = new String[]{note.getUuid()};
        // Looks up existing rows by UUID to choose between insert and update. updateRow receives
        // the same where clause, which matches every row sharing that UUID.
        List<BookNote> notes = queryRows(null, "note_uuid == ? ", args, null, null, null, null);
        if (CollectionUtils.isEmpty(notes)) {
            insertRow(note);
        } else {
            updateRow(note, "note_uuid == ? ", uuidArgs);
        }
    }

    public void deleteByUuid(String uuid) {
        deleteRows("note_uuid == ? ", new String[] {uuid});
    }
}
