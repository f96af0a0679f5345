/*
 * Stores reading bookmarks in one SQLite table named book_mark, reached through a lazily created
 * singleton, and tracks which rows changed locally so they can be synced. fillContentValues and
 * cursorToBookMark map BookMarkInfo fields to and from columns, and each write method runs its
 * statements in one transaction opened by beginTx and closed by endTx. Local saves upsert on the
 * pair (book_source, book_id), setting change_type to 2 on update or 1 on insert, while
 * markDeleted only sets change_type to 3. getBookMarksUpdatedAfter returns rows whose change_type
 * is not 0. syncBookMarks then applies server results by book_id, deleting rows, resetting
 * change_type to 0 and upserting pulled bookmarks as 0.
 */
package com.bravadex.tmreader.business.bookshelf.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.common.database.BaseTable;
import com.bravadex.tmreader.common.database.DbUtils;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class BookMarkDbControl extends BaseTable {

    /**
     * When false, the debug-only log calls below, and the string building inside them, are
     * skipped.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Holds the single instance built by getInstance; null until the first call.
     */
    private static BookMarkDbControl instance = null;

    /**
     * Adapts BaseTable's Object-typed hook to fillContentValues; passing anything other than a
     * BookMarkInfo throws ClassCastException.
     */
    @Override
    protected void fillValues(Object object, ContentValues cv) {
        fillContentValues((BookMarkInfo) object, cv);
    }

    /**
     * Adapts BaseTable's row-reading hook to cursorToBookMark for the cursor's current row.
     */
    @Override
    protected Object readRow(Cursor cs) {
        return cursorToBookMark(cs);
    }

    protected BookMarkDbControl(String tableName) {
        super(tableName);
    }

    /**
     * Builds a BookMarkInfo from the cursor's current row and returns null only for a null cursor.
     * Each column is looked up by name, so the cursor must include every column read here;
     * queryBookMarks passes a null projection, which returns all of them.
     */
    protected BookMarkInfo cursorToBookMark(Cursor cs) {
        if (cs == null) {
            return null;
        }

        BookMarkInfo bookMark = new BookMarkInfo();
        // Several fields sit in columns with other names: rank in book_source, book status in
        // read_chapter_oid, read status in read_offset_type, category in read_book_format and
        // channel in book_top_class.
        bookMark.setRank(cs.getInt(cs
                .getColumnIndex(Columns.BOOK_SOURCE)));
        bookMark.setBookId(cs.getString(cs
                .getColumnIndex(Columns.BOOK_ID)));
        bookMark.setChapterId(cs.getString(cs
                .getColumnIndex(Columns.READ_CHAPTER_ID)));

        bookMark.setBookStatus(cs.getInt(cs
                .getColumnIndex(Columns.READ_CHAPTER_OID)));

        bookMark.setChapterName(cs.getString(cs
                .getColumnIndex(Columns.READ_CHAPTER_NAME)));

        bookMark.setReadPercent(cs.getInt(cs
                .getColumnIndex(Columns.READ_PERCENT)));
        bookMark.setReadOffset(cs.getLong(cs
                .getColumnIndex(Columns.READ_OFFSET)));
        bookMark.setReadStatus(cs.getInt(cs
                .getColumnIndex(Columns.READ_OFFSET_TYPE)));
        bookMark.setBookCategory(cs.getString(cs
                .getColumnIndex(Columns.READ_BOOK_FORMAT)));

        bookMark.setReadTime(cs.getLong(cs
                .getColumnIndex(Columns.READ_TIME)));
        bookMark.setChapterNum(cs.getInt(cs
                .getColumnIndex(Columns.CHAPTER_NUM)));

        bookMark.setBookName(cs.getString(cs
                .getColumnIndex(Columns.BOOK_NAME)));
        bookMark.setBookCoverUrl(cs.getString(cs
                .getColumnIndex(Columns.BOOK_COVER_URL)));
        bookMark.setBookChannel(cs.getInt(cs
                .getColumnIndex(Columns.BOOK_TOP_CLASS)));

        bookMark.setChangeType(cs.getInt(cs
                .getColumnIndex(Columns.CHANGE_TYPE)));
        bookMark.setUpdateTime(cs.getLong(cs
                .getColumnIndex(Columns.UPDATE_TIME)));
        bookMark.setBookType(cs.getInt(cs
                .getColumnIndex(Columns.BOOK_TYPE)));

        bookMark.setAuthorName(cs.getString(cs
                .getColumnIndex(Columns.AUTHOR_NAME)));
        bookMark.setLastChapterName(cs.getString(cs
                .getColumnIndex(Columns.LAST_CHAPTER_NAME)));
        bookMark.setLastContent(cs.getString(cs
                .getColumnIndex(Columns.LAST_CHAPTER_CONTENT)));
        return bookMark;
    }

    /**
     * Copies bookmark fields into cv with the same column pairing as cursorToBookMark, but writes
     * neither change_type nor update_time; callers add those through putChangeInfo or directly.
     * _id is left to SQLite's autoincrement.
     */
    protected void fillContentValues(BookMarkInfo bookMark, ContentValues cv) {
        cv.put(Columns.BOOK_SOURCE, bookMark.getRank());
        cv.put(Columns.BOOK_ID, bookMark.getBookId());
        cv.put(Columns.READ_CHAPTER_ID, bookMark.getChapterId());
        cv.put(Columns.READ_CHAPTER_OID, bookMark.getBookStatus());
        cv.put(Columns.READ_CHAPTER_NAME, bookMark.getChapterName());

        cv.put(Columns.READ_PERCENT, bookMark.getReadPercent());
        cv.put(Columns.READ_OFFSET, bookMark.getReadOffset());
        cv.put(Columns.READ_OFFSET_TYPE, bookMark.getReadStatus());
        cv.put(Columns.READ_TIME, bookMark.getReadTime());

        cv.put(Columns.CHAPTER_NUM, bookMark.getChapterNum());

        // Book name, cover URL and category are put only when non-empty, so an update with a blank
        // value keeps what the row already holds, while an insert leaves the column null. This is
        // why callers clear a reused ContentValues before each fill.
        if(!TextUtils.isEmpty(bookMark.getBookName())){
            cv.put(Columns.BOOK_NAME, bookMark.getBookName());
        }

        if (!TextUtils.isEmpty(bookMark.getBookCoverUrl())) {
            cv.put(Columns.BOOK_COVER_URL, bookMark.getBookCoverUrl());
        }

        if(!TextUtils.isEmpty(bookMark.getBookCategory())){
            cv.put(Columns.READ_BOOK_FORMAT, bookMark.getBookCategory());
        }

        // Unlike the three fields above, these are always put, so a null author or last-chapter
        // value overwrites the stored one on update.
        cv.put(Columns.BOOK_TOP_CLASS, bookMark.getBookChannel());
        cv.put(Columns.BOOK_TYPE, bookMark.getBookType());
        cv.put(Columns.AUTHOR_NAME, bookMark.getAuthorName());
        cv.put(Columns.LAST_CHAPTER_NAME, bookMark.getLastChapterName());
        cv.put(Columns.LAST_CHAPTER_CONTENT, bookMark.getLastContent());
    }

    /**
     * Delegates table creation to createTable inherited from BaseTable.
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Only logs the versions; it issues no ALTER or DROP statements, so an existing book_mark
     * table keeps its current columns.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.debug("BookMarkDBControl", "onUpgrade() called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        TextUtils.equals(tableName, "book_mark");
    }

    /**
     * Schema for book_mark. Apart from _id there is no unique constraint, so the
     * update-then-insert steps in the save and sync methods are what keep one row per key. Under
     * SQLite's affinity rules the declared type LONG gets NUMERIC affinity, which still stores
     * whole-number times and offsets as integers.
     */
    @Override
    protected String[] getColumnDefinitions() {
        return new String[] {
                Columns.ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                Columns.BOOK_SOURCE + " INTEGER",
                Columns.BOOK_ID + " TEXT",
                Columns.FOLDER_NAME + " TEXT",
                Columns.READ_CHAPTER_ID + " TEXT",
                Columns.READ_CHAPTER_OID + " INTEGER",
                Columns.READ_CHAPTER_NAME + " TEXT",
                Columns.READ_PERCENT + " INTEGER",
                Columns.READ_OFFSET + " LONG",
                Columns.READ_OFFSET_TYPE + " INTEGER",
                Columns.READ_TIME + " LONG",
                Columns.READ_BOOK_FORMAT + " TEXT",
                Columns.CHAPTER_NUM + " INTEGER",
                Columns.BOOK_NAME + " TEXT",
                Columns.BOOK_TOP_CLASS + " INTEGER",
                Columns.BOOK_COVER_URL + " TEXT",
                Columns.CHANGE_TYPE + " INTEGER",
                Columns.UPDATE_TIME + " LONG",
                Columns.PRESET_1 + " TEXT",
                Columns.PRESET_2 + " TEXT",
                Columns.PRESET_3 + " TEXT",
                Columns.BOOK_TYPE + " INTEGER",
                Columns.AUTHOR_NAME + " TEXT",
                Columns.LAST_CHAPTER_NAME + " TEXT",
                Columns.LAST_CHAPTER_CONTENT + " TEXT"
        };
    }

    /**
     * Synchronized so concurrent first calls build just one instance, bound to the table name
     * book_mark, the same literal the queries below use.
     */
    public synchronized static BookMarkDbControl getInstance() {
        if (instance == null) {
            instance = new BookMarkDbControl("book_mark");
        }
        return instance;
    }

    /**
     * update_time values written by putChangeInfo come from here, and getBookMarksUpdatedAfter
     * compares against them, so callers must pass times in this same unit.
     */
    private long getTime() {
        return CommonUtils.currentTimeSeconds();
    }

    /**
     * Stamps update_time with the current time and change_type with the given code. In this class
     * the codes are 0 for rows written by syncBookMarks, 1 for local inserts, 2 for local updates
     * and 3 for markDeleted.
     */
    private void putChangeInfo(ContentValues cv, int operationType) {
        cv.put(Columns.UPDATE_TIME, getTime());
        cv.put(Columns.CHANGE_TYPE, operationType);
    }

    /**
     * Rank and book id form the key the save and delete methods match on, so a null item, rank -1
     * or an empty book id is rejected. The batch methods skip such items rather than failing the
     * whole batch.
     */
    private boolean isValid(BookMarkInfo bookMark) {
        final boolean valid = bookMark != null && bookMark.getRank() != -1
                && !TextUtils.isEmpty(bookMark.getBookId());
        if (DEBUG && !valid)
            LogUtils.error("BookMarkDBControl", bookMark == null ? "null"
                    : bookMark.toString());
        return valid;
    }

    /**
     * Upserts each valid bookmark in one transaction, matching rows on book_source and book_id.
     * Example: three items where one has rank -1, one matches a stored row and one is new give
     * updateNum 1 and insertNum 1, returning true. A null or empty list returns false before the
     * database is opened.
     */
    public boolean saveBookMarks2(List<BookMarkInfo> bookMarks, boolean makeSync) {
        if (bookMarks == null || bookMarks.isEmpty()) {
            return false;
        }

        int updateNum = 0;
        long insertNum = 0;
        SQLiteDatabase db = null;
        // Allocated once and refilled per item, in the order of whereCondition's two placeholders:
        // rank, then book id.
        String[] whereArgs = new String[2];
        final ContentValues cv = new ContentValues();
        final String whereCondition = DbUtils.buildWhereClause(Columns.BOOK_SOURCE, Columns.BOOK_ID);
        try {
            db = getWritableDatabase();
            beginTx(db);
            for (BookMarkInfo item : bookMarks) {
                if (!isValid(item)) {
                    continue;
                }

                whereArgs[0] = String.valueOf(item.getRank());
                whereArgs[1] = item.getBookId();

                // Needed because fillContentValues skips empty names, URLs and categories; without
                // the clear, a previous item's value would be written for this one.
                cv.clear();
                fillContentValues(item, cv);
                // Both branches set change_type to 2; they differ only in whether update_time is
                // now or the item's own stored time.
                if (makeSync) {
                    putChangeInfo(cv, 2);
                } else {
                    long updateTime = item.getUpdateTime();
                    cv.put(Columns.UPDATE_TIME, updateTime);
                    int changeType = 2;
                    cv.put(Columns.CHANGE_TYPE, changeType);
                }

                // update returns the number of matched rows. Zero means no row has this key, so
                // the row is inserted instead, with change_type switched to 1 to mark a new local
                // row.
                int update = db.update("book_mark", cv, whereCondition, whereArgs);
                if (update == 0) {
                    cv.put(Columns.CHANGE_TYPE, 1);
                    long insert = db.insert("book_mark", null, cv);
                    // insert returns -1 on failure, so only successful inserts are counted.
                    if (insert >= 0) {
                        insertNum += 1;
                    }
                } else {
                    updateNum += update;
                }
            }
            // Reached only if no statement threw; an exception skips this, is logged, and endTx
            // still runs in finally.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("BookMarkDBControl", "saveBookMarks() error: " + e);
        } finally {
            endTx(db);
        }
        if (DEBUG) {
            LogUtils.info("BookMarkDBControl", "saveBookMarks() updateNum=" + updateNum + ",insertNum=" + insertNum);
        }
        return updateNum + insertNum > 0;
    }

    /**
     * Single-item form of saveBookMarks2 that always stamps the current time. insertNum holds the
     * row id from insert rather than a count, so the result is true when rows were updated or the
     * insert returned an id: update 0 and row id 42 give 0 + 42 > 0, while update 0 and insert -1
     * give false.
     */
    public boolean saveBookMark2(BookMarkInfo bookMark) {
        if (!isValid(bookMark)) {
            return false;
        }

        SQLiteDatabase db = null ;
        int updateNum = 0;
        long insertNum = 0;
        try {
            db = getWritableDatabase();
            beginTx(db);
            final ContentValues cv = new ContentValues();
            fillContentValues(bookMark, cv);
            putChangeInfo(cv, 2);
            updateNum = db.update(
                    "book_mark",
                    cv,
                    DbUtils.buildWhereClause(Columns.BOOK_SOURCE,Columns.BOOK_ID),
                    new String[] { String.valueOf(bookMark.getRank()),bookMark.getBookId() });
            if (updateNum == 0) {
                cv.put(Columns.CHANGE_TYPE, 1);
                insertNum = db.insert("book_mark", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("BookMarkDBControl", "saveBookMark() error: " + e);
        } finally {
            endTx(db);
        }

        if (DEBUG) {
            LogUtils.info("BookMarkDBControl", "saveBookMark() updateNum=" + updateNum + ",insertNum=" + insertNum);
        }
        return updateNum + insertNum > 0;
    }

    /**
     * Soft delete: each valid item's row gets change_type 3 and a fresh update_time and keeps its
     * other columns. getBookMarksWithLimit then hides it, while getBookMarksUpdatedAfter still
     * reports it for sync. Returns true if at least one row matched; items with no stored row add
     * 0.
     */
    public boolean markDeleted(List<BookMarkInfo> bookMarks) {
        if (bookMarks == null || bookMarks.isEmpty()) {
            return false;
        }
        int updateNum = 0;
        String whereCondition = DbUtils.buildWhereClause(Columns.BOOK_SOURCE, Columns.BOOK_ID);
        String[] whereArgs = new String[2];
        SQLiteDatabase db = null;
        final ContentValues cv = new ContentValues();

        try {
            db = getWritableDatabase();
            beginTx(db);
            for (BookMarkInfo item : bookMarks) {
                if (!isValid(item)) {
                    continue;
                }
                // cv carries only the two change columns, so the update touches nothing else in
                // the row.
                cv.clear();
                putChangeInfo(cv, 3);
                whereArgs[0] = String.valueOf(item.getRank());
                whereArgs[1] = item.getBookId();
                updateNum += db.update("book_mark", cv, whereCondition, whereArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("BookMarkDBControl", "deleteBookMarks() error: " + e);
        } finally {
            endTx(db);
        }
        if (DEBUG) {
            LogUtils.info("BookMarkDBControl", "deleteBookMarks() updateNum=" + updateNum);
        }

        return updateNum > 0;
    }

    /**
     * All rows not marked 3, newest read first, with no row limit.
     */
    public List<BookMarkInfo> getBookMarks() {
        return getBookMarksWithLimit(null);
    }

    // 按阅读时间降序,且不查询已删除的数据
    public List<BookMarkInfo> getBookMarksWithLimit(String limit) {
        // change_type is bound through a placeholder, so rows marked 3 by markDeleted are
        // excluded. limit goes to SQLite's LIMIT clause as text, such as "20"; null means no
        // limit.
        StringBuilder condition = new StringBuilder();
        int type = 3;
        condition.append(Columns.CHANGE_TYPE).append(" != ? ");
        String orderBy = Columns.READ_TIME +" DESC";
        return queryBookMarks(condition.toString(), new String[]{String.valueOf(type)}, orderBy, limit);
    }

    /**
     * Every row, those with change_type 3 included, in whatever order SQLite returns them.
     */
    public List<BookMarkInfo> getAllBookMarks() {
        return queryBookMarks(null, null, null, null);
    }

    /**
     * Wraps SQLiteDatabase.query with all columns; any argument may be null to leave that clause
     * out. Returns null if the query itself throws, an empty list when nothing matches, and
     * otherwise one BookMarkInfo per row.
     */
    public List<BookMarkInfo> queryBookMarks(String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor c = null;
        List<BookMarkInfo> bookMarks = null;
        try {
            c = getReadableDatabase().query(
                    "book_mark"
                    , null
                    , selection
                    , selectionArgs
                    , null
                    , null
                    , sortOrder
                    , limit);

            bookMarks = new ArrayList<BookMarkInfo>();
            // On an empty cursor moveToFirst leaves it past the last row, so the loop never runs
            // and the empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                bookMarks.add(cursorToBookMark(c));
                c.moveToNext();
            }

            if (DEBUG) {
                LogUtils.info("BookMarkDBControl", "getBookMarkList() size= " + bookMarks.size());
            }

        } catch (Exception e) {
            LogUtils.error("BookMarkDBControl", "getBookMarkList() error: " + e);
        } finally {
            // Runs on every path, so the cursor is handed to closeCursor whether or not reading
            // succeeded.
            closeCursor(c);
        }

        return bookMarks;
    }

    /**
     * Rows with a nonzero change_type, that is, written by a local save or markDeleted since sync
     * last reset them, and newer than updateTime. The time is concatenated into the SQL as a
     * number: updateTime 1000 selects a row with change_type 2 and update_time 1001, but skips
     * update_time 1000 or change_type 0.
     */
    public List<BookMarkInfo> getBookMarksUpdatedAfter(final long updateTime) {
        String selection = Columns.CHANGE_TYPE + " != " + 0 + " and " + Columns.UPDATE_TIME + " > " + updateTime;
        return queryBookMarks(selection, null, null, null);
    }

    /**
     * Applies a sync result in one transaction, in order: delete rows whose book_id is in
     * deleteList, reset change_type to 0 for ids in modifyList, then upsert pullList items. All
     * three steps match on book_id alone, not book_source. Because deletion runs first, an id in
     * both deleteList and pullList is removed and then reinserted from the pulled data.
     */
    public void syncBookMarks(List<BookMarkInfo> pullList, List<String> modifyList, List<String> deleteList) {
        if ((pullList == null || pullList.isEmpty()) && (modifyList == null || modifyList.isEmpty())
                && (deleteList == null || deleteList.isEmpty())) {
            return;
        }

        // startTime measures the whole call; startTime2 is reset before each step so each debug
        // log reports that step alone.
        long startTime = System.currentTimeMillis();
        long startTime2 = startTime;
        String whereCondition;
        int deleteNum = 0, updateNum = 0, insertNum = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            beginTx(sqLiteDatabase);
            if (deleteList != null && !deleteList.isEmpty()) {
                startTime2 = System.currentTimeMillis();
                // The IN list is built by DbUtils.joinInValues and placed directly into the
                // clause, so no whereArgs are passed.
                whereCondition = "book_id in ( " + DbUtils.joinInValues(deleteList) + " ) ";
                deleteNum = sqLiteDatabase.delete("book_mark", whereCondition, null);
                if (DEBUG) {
                    LogUtils.error("BookMarkDBControl", "1, deleteNum=" + deleteNum + ", use time="
                            + (System.currentTimeMillis() - startTime2));
                }
            }

            if (modifyList != null && !modifyList.isEmpty()) {
                startTime2 = System.currentTimeMillis();
                ContentValues cv = new ContentValues();
                // Only change_type is written, leaving the rest of each row as is; rows at 0 are
                // no longer returned by getBookMarksUpdatedAfter.
                cv.put(Columns.CHANGE_TYPE, 0);

                whereCondition = "book_id in ( " + DbUtils.joinInValues(modifyList) + " ) ";
                updateNum = sqLiteDatabase.update("book_mark", cv, whereCondition, null);
                if (DEBUG) {
                    LogUtils.error("BookMarkDBControl", "2, updateNum=" + updateNum + ", use time="
                            + (System.currentTimeMillis() - startTime2));
                }
            }

            if (pullList != null && !pullList.isEmpty()) {
                startTime2 = System.currentTimeMillis();
                int saveUpdateNum = 0;
                int saveInsertNum = 0;
                // One placeholder, since pulled items are matched on book_id only.
                String[] whereArgs = new String[1];
                ContentValues cv = new ContentValues();
                for (BookMarkInfo item : pullList) {
                    if (!isValid(item)) {
                        continue;
                    }

                    if (item.getChangeType() == 3) {
                        // 跳过已标记删除的数据
                        continue;
                    }

                    cv.clear();
                    fillContentValues(item, cv);
                    whereArgs[0] = item.getBookId();
                    // Pulled rows get the current time and change_type 0, so they are not reported
                    // back as local changes. The update can match several rows when more than one
                    // source shares a book id, and all of them are counted.
                    putChangeInfo(cv, 0);
                    int update = sqLiteDatabase.update("book_mark", cv, "book_id = ? ", whereArgs);
                    if (update == 0) {
                        // No row has this book id, so the pulled item is inserted; a -1 result is
                        // logged and not counted.
                        long insert = sqLiteDatabase.insert("book_mark", null, cv);
                        if (insert == -1) {
                            LogUtils.error("BookMarkDBControl", "insert Error: " + item.toString());
                        } else {
                            saveInsertNum++;
                        }
                    } else {
                        saveUpdateNum += update;
                    }
                }
                // Added to the totals, so updateNum in the final log covers both rows reset
                // through modifyList and rows updated from pullList.
                updateNum += saveUpdateNum;
                insertNum += saveInsertNum;

                if (DEBUG) {
                    LogUtils.error("BookMarkDBControl", "3, saveUpdateNum=" + saveUpdateNum
                            + ", saveInsertNum= " + saveInsertNum + ", use time="
                            + (System.currentTimeMillis() - startTime2));
                }
            }
            // Reached only if all three steps succeeded; an exception in any step is logged and
            // skips this line.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("BookMarkDBControl", "deleteBookMarks() error: " + e);
        } finally {
            endTx(sqLiteDatabase);
        }

        long useTime = System.currentTimeMillis() - startTime;
        if (DEBUG) {
            LogUtils.info(
                    "BookMarkDBControl",
                    "updateSyncBookMarks() pullSize = "
                            + (pullList == null ? 0 : pullList.size())
                            + ", modifySize= "
                            + (modifyList == null ? 0 : modifyList.size())
                            + ", deleteSize="
                            + (deleteList == null ? 0 : deleteList.size()));
            LogUtils.info("BookMarkDBControl", "updateSyncBookMarks() use time = "
                    + useTime + ", deleteNum= " + deleteNum + ", updateNum="
                    + updateNum + ", insertNum=" + insertNum);
        }
    }

    /**
     * Column names for book_mark, shared by the schema, both mappers and the selection strings.
     */
    public static class Columns {
        public static final String ID = "_id";
        public static final String BOOK_SOURCE = "book_source";
        public static final String BOOK_ID = "book_id";
        public static final String FOLDER_NAME = "folder_name";
        public static final String READ_BOOK_FORMAT = "read_book_format";
        public static final String READ_CHAPTER_ID = "read_chapter_id";
        public static final String READ_CHAPTER_NAME = "read_chapter_name";
        public static final String READ_OFFSET = "read_offset";
        public static final String READ_OFFSET_TYPE = "read_offset_type";
        public static final String READ_PERCENT = "read_percent";
        public static final String READ_TIME = "read_time";
        public static final String UPDATE_TIME = "update_time";
        public static final String BOOK_NAME = "book_name";
        public static final String BOOK_TOP_CLASS = "book_top_class";
        public static final String CHAPTER_NUM = "chapter_num";
        public static final String READ_CHAPTER_OID = "read_chapter_oid";
        public static final String PRESET_1 = "preset_1";
        public static final String PRESET_2 = "preset_2";
        public static final String PRESET_3 = "preset_3";
        public static final String CHANGE_TYPE = "change_type";
        public static final String BOOK_COVER_URL = "book_cover_url";
        public static final String BOOK_TYPE = "book_type";
        public static final String LAST_CHAPTER_NAME = "last_chapter_name";
        public static final String LAST_CHAPTER_CONTENT = "last_chapter_content";
        public static final String AUTHOR_NAME = "author_name";
    }

}
