/*
 * Maps PayBookInfo objects to rows of the "book_info" SQLite table, using BaseTable's generic
 * create, insert, update, query and delete helpers. BaseTable calls fillValues to turn an object
 * into ContentValues and readRow to turn a cursor row back into an object. The typed overloads
 * here do the per-column mapping, so they must stay in step with getColumnDefinitions and
 * onUpgrade. saveBook inserts or updates the row and keeps some locally stored fields. Single-book
 * lookups, updates and decrypt-key changes all match on book_id and user_id together.
 */
package com.bravadex.tmreader.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravadex.tmreader.common.database.BaseTable;
import com.bravadex.tmreader.common.database.DbUtils;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookInfoTable extends BaseTable {
    /**
     * Single shared instance, created lazily inside the synchronized getInstance.
     */
    private static BookInfoTable instance;

    /**
     * Casts to PayBookInfo, so passing any other type into the generic insert or update paths
     * throws ClassCastException.
     */
    @Override
    protected void fillValues(Object object, ContentValues contentValues) {
        fillValues( (PayBookInfo) object , contentValues);
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return cursorToBook(cursor) ;
    }


    /**
     * The first call creates the instance with the table name "book_info"; onUpgrade checks for
     * this same literal before migrating.
     */
    public static synchronized BookInfoTable getInstance() {
        if (instance != null)
            return instance;
        else {
            instance = new BookInfoTable("book_info");
            return instance;
        }
    }

    /**
     * Private, so getInstance is the only way to get a table object.
     */
    private BookInfoTable(String table) {
        super(table);
    }


    /**
     * createTable uses this list when the database is first made. Every column that onUpgrade adds
     * must also appear here, so fresh and upgraded databases end up with the same columns. _id is
     * never read; rows are identified by book_id plus user_id.
     */
    @Override
    protected String[] getColumnDefinitions() {
        return new String[]{
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"

                , "book_id TEXT NOT NULL"
                , "user_id TEXT NOT NULL"

                , "delete_flag INTEGER"
                , "book_author_name TEXT"
                , "book_source INTEGER"
                , "book_top_lass INTEGER"
                , "book_word_count INTEGER"
                , "catalog_update_time TEXT"
                , "book_cover_img_url TEXT"
                , "book_intro TEXT"
                , "discount_type TEXT"
                , "book_state INTEGER"
                , "book_name TEXT"
                , "book_update_time TEXT"
                , "pay_mode INTEGER"
                , "paid INTEGER"
                , "price TEXT"
                , "book_hide_state INTEGER"
                , "read_is_open INTEGER"
                , "book_on_shelf INTEGER"
                , "max_chapter_num INTEGER"
                , "need_update_catalog INTEGER"
                , "external_id TEXT"
                , "book_auto_buy INTEGER"
                , "pub_decrypt TEXT"
                , "pub_formats TEXT"
                ,"add_time LONG"
                ,"local_max_chapter_num INTEGER"
                ,"local_catalog_update_time LONG"
                ,"book_type INTEGER"
                ,"list_is_open INTEGER"
                ,"cover_is_open INTEGER"
                ,"product_id TEXT"
                ,"item_price TEXT"
                ,"discount TEXT"
                ,"publisher TEXT"
                ,"publish_date TEXT"
                ,"isbn TEXT"
                ,"translator TEXT"
                ,"read_feature_opt TEXT"
                ,"limit_free INTEGER"
                ,"miaodu_douban_score TEXT"
                ,"miaodu_prize TEXT"
                ,"miaodu_advantage TEXT"
                ,"miaodu_one_word TEXT"
                ,"miaodu_writer_name TEXT"
                ,"miaodu_copyrights TEXT"
                ,"reader_id TEXT"
                ,"reader_name TEXT"
                ,"reader_avatar TEXT"
                ,"reader_job TEXT"
                ,"reader_resume TEXT"
                ,"reader_works TEXT"
                ,"reader_poster TEXT"
                ,"gemini_type INTEGER"
                ,"gemini_book_id TEXT"
                ,"gemini_book_cover TEXT"
                ,"gemini_book_name TEXT"
                ,"gemini_one_word TEXT"
                ,"gemini_advantage TEXT"

        };
    }

    /**
     * Reads the cursor's current row by column name and returns null only for a null cursor. Every
     * query in this class passes null columns, so all columns are in the cursor once the schema is
     * current.
     */
    protected PayBookInfo cursorToBook(Cursor cursor) {
        if (cursor == null)
            return null;


        PayBookInfo bookInfo = new PayBookInfo();

        bookInfo.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        bookInfo.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));

        bookInfo.setDeleteFlag(cursor.getInt(cursor.getColumnIndex("delete_flag")));
        bookInfo.setBookSourceName(cursor.getString(cursor.getColumnIndex("book_author_name")));
        bookInfo.setBookSource(cursor.getInt(cursor.getColumnIndex("book_source")));
        bookInfo.setBookTopClass(cursor.getInt(cursor.getColumnIndex("book_top_lass")));
        bookInfo.setBookUrl(cursor.getString(cursor.getColumnIndex("book_word_count")));
        bookInfo.setCatalogUpdateTime(cursor.getLong(cursor.getColumnIndex("catalog_update_time")));
        bookInfo.setBookSubtitle(cursor.getString(cursor.getColumnIndex("book_cover_img_url")));
        bookInfo.setBookShelfId(cursor.getString(cursor.getColumnIndex("book_intro")));
        bookInfo.setDisType(cursor.getInt(cursor.getColumnIndex("discount_type")));
        bookInfo.setState(cursor.getString(cursor.getColumnIndex("book_state")));
        bookInfo.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
        // The update time is read as text and parsed. For example, "12345" gives 12345L, while a
        // null, empty or non-numeric value gives 0 (a parse failure also prints a stack trace).
        String updateTime = cursor.getString(cursor.getColumnIndex("book_update_time"));
        if (TextUtils.isEmpty(updateTime)) {
            bookInfo.setBookUpdateTime(0L);
        } else {
            try {
                bookInfo.setBookUpdateTime(Long.valueOf(updateTime));
            } catch (NumberFormatException e) {
                bookInfo.setBookUpdateTime(0L);
                e.printStackTrace();
            }
        }
        bookInfo.setPayMode(cursor.getInt(cursor.getColumnIndex("pay_mode")));
        bookInfo.setPaid(cursor.getInt(cursor.getColumnIndex("paid")));

        // fillValues stores the price as String.valueOf(float), so 3.5f is saved as "3.5" and
        // parsed back with Float.valueOf. An empty or unparsable value silently becomes 0f.
        String price = cursor.getString(cursor.getColumnIndex("price"));
        if (TextUtils.isEmpty(price)) {
            bookInfo.setPrice(0f);
        } else {
            try {
                bookInfo.setPrice(Float.valueOf(price));
            } catch (NumberFormatException e) {
                bookInfo.setPrice(0f);
            }
        }

        bookInfo.setBookHideState(cursor.getInt(cursor.getColumnIndex("book_hide_state")));
        bookInfo.setReadHideState(cursor.getInt(cursor.getColumnIndex("read_is_open")));
        bookInfo.setShelfStatus(cursor.getInt(cursor.getColumnIndex("book_on_shelf")));

        bookInfo.setMaxChapterNum(cursor.getInt(cursor.getColumnIndex("max_chapter_num")));
        bookInfo.setNeedUpdateCatalog(cursor.getInt(cursor.getColumnIndex("need_update_catalog")));
        bookInfo.setBookKey(cursor.getString(cursor.getColumnIndex("external_id")));
        bookInfo.setAutoBuy(cursor.getInt(cursor.getColumnIndex("book_auto_buy")));
        bookInfo.setPubFormats(cursor.getString(cursor.getColumnIndex("pub_formats")));
        bookInfo.setPubDecryptKey(cursor.getString(cursor.getColumnIndex("pub_decrypt")));
        bookInfo.setLastReadTime(cursor.getLong(cursor.getColumnIndex("add_time")));
        bookInfo.setChapterCount(cursor.getInt(cursor.getColumnIndex("local_max_chapter_num")));
        bookInfo.setDownloadTime(cursor.getLong(cursor.getColumnIndex("local_catalog_update_time")));
        bookInfo.setBookType(cursor.getInt(cursor.getColumnIndex("book_type")));
        // fillValues writes these two flags as 1 for true and 2 for false, and only 1 reads back
        // as true. limit_free below is written as 1 or 0 and uses the same test.
        bookInfo.setEncrypted(cursor.getInt(cursor.getColumnIndex("list_is_open")) == 1);
        bookInfo.setBought(cursor.getInt(cursor.getColumnIndex("cover_is_open")) == 1);
        bookInfo.setBookCopyrightInfo(cursor.getString(cursor.getColumnIndex("product_id")));
        bookInfo.setItemPrice(cursor.getString(cursor.getColumnIndex("item_price")));
        bookInfo.setBookDiscount(cursor.getString(cursor.getColumnIndex("discount")));

        bookInfo.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
        bookInfo.setBookLabel(cursor.getString(cursor.getColumnIndex("publish_date")));
        bookInfo.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
        bookInfo.setTranslator(cursor.getString(cursor.getColumnIndex("translator")));
        bookInfo.setBookVersionCode(cursor.getString(cursor.getColumnIndex("read_feature_opt")));

        // 是否为免费书籍
        bookInfo.setFree(cursor.getInt(cursor.getColumnIndex("limit_free")) == 1);

        // miaodu 源读取字段
        bookInfo.setBookSeriesId(cursor.getString(cursor.getColumnIndex("miaodu_douban_score")));
        // The miaodu_, reader_ and gemini_ columns go into the setters named on each line, and the
        // column names do not match the setter names. Any change to this mapping has to be made in
        // the same way in fillValues.
        bookInfo.setBookDescription(cursor.getString(cursor.getColumnIndex("miaodu_prize")));
        bookInfo.setBookCoverUrl(cursor.getString(cursor.getColumnIndex("miaodu_advantage")));
        bookInfo.setBookAuthor(cursor.getString(cursor.getColumnIndex("miaodu_one_word")));
        bookInfo.setBookCategory(cursor.getString(cursor.getColumnIndex("miaodu_writer_name")));
        bookInfo.setBookLanguage(cursor.getString(cursor.getColumnIndex("miaodu_copyrights")));
        // reader 源读取字段
        bookInfo.setBookTags(cursor.getString(cursor.getColumnIndex("reader_id")));
        bookInfo.setBookSeries(cursor.getString(cursor.getColumnIndex("reader_name")));
        bookInfo.setBookPublishDate(cursor.getString(cursor.getColumnIndex("reader_avatar")));
        bookInfo.setBookEdition(cursor.getString(cursor.getColumnIndex("reader_job")));
        bookInfo.setBookPageCount(cursor.getString(cursor.getColumnIndex("reader_resume")));
        bookInfo.setBookRating(cursor.getString(cursor.getColumnIndex("reader_works")));
        bookInfo.setBookSummary(cursor.getString(cursor.getColumnIndex("reader_poster")));
        // gemini 源读取字段
        bookInfo.setBookVersion(cursor.getInt(cursor.getColumnIndex("gemini_type")));
        bookInfo.setBookCoverImage(cursor.getString(cursor.getColumnIndex("gemini_book_id")));
        bookInfo.setBookLink(cursor.getString(cursor.getColumnIndex("gemini_book_cover")));
        bookInfo.setBookPreview(cursor.getString(cursor.getColumnIndex("gemini_book_name")));
        bookInfo.setBookExtra(cursor.getString(cursor.getColumnIndex("gemini_one_word")));
        bookInfo.setBookNote(cursor.getString(cursor.getColumnIndex("gemini_advantage")));

        return bookInfo;
    }

    /**
     * Writes every column except _id, in the same pairing of column and getter that cursorToBook
     * uses to read them back. BaseTable uses these values for both insert and update.
     */
    protected void fillValues(PayBookInfo bookInfo, ContentValues values) {
        values.put("book_id", bookInfo.getBookId());
        values.put("user_id", bookInfo.getUserId());

        values.put("delete_flag", bookInfo.getDeleteFlag());
        values.put("book_author_name", bookInfo.getBookSourceName());
        values.put("book_source", bookInfo.getBookSource());
        values.put("book_top_lass", bookInfo.getBookTopClass());
        values.put("book_word_count", bookInfo.getBookUrl());
        values.put("catalog_update_time", bookInfo.getCatalogUpdateTime());
        values.put("book_cover_img_url", bookInfo.getBookSubtitle());
        values.put("book_intro", bookInfo.getBookShelfId());
        values.put("discount_type", bookInfo.getDisType());
        values.put("book_state", bookInfo.getState());
        values.put("book_name", bookInfo.getBookName());
        // A long is stored here although the column is TEXT; cursorToBook reads it as a string and
        // parses it back to a long.
        values.put("book_update_time", bookInfo.getBookUpdateTime());

        values.put("pay_mode", bookInfo.getPayMode());
        values.put("paid", bookInfo.getPaid());
        values.put("price", String.valueOf(bookInfo.getPrice()));
        values.put("book_hide_state", bookInfo.getBookHideState());
        values.put("read_is_open", bookInfo.getReadHideState());

        values.put("book_on_shelf", bookInfo.getShelfStatus());

        values.put("max_chapter_num", bookInfo.getMaxChapterNum());
        values.put("need_update_catalog", bookInfo.getNeedUpdateCatalog());
        values.put("external_id", bookInfo.getBookKey());
        values.put("book_auto_buy", bookInfo.getAutoBuy());
        values.put("pub_decrypt", bookInfo.getPubDecryptKey());
        values.put("pub_formats", bookInfo.getPubFormats());
        values.put("add_time", bookInfo.getLastReadTime());

        values.put("local_max_chapter_num", bookInfo.getChapterCount());
        values.put("local_catalog_update_time", bookInfo.getDownloadTime());
        values.put("book_type", bookInfo.getBookType());
        // The 1 and 2 encoding must match the == 1 tests in cursorToBook, or the flags will read
        // back wrongly.
        values.put("list_is_open", bookInfo.isEncrypted() ? 1 : 2);
        values.put("cover_is_open",  bookInfo.isBought() ? 1 : 2);
        values.put("product_id",  bookInfo.getBookCopyrightInfo());
        values.put("item_price",  bookInfo.getItemPrice());
        values.put("discount",  bookInfo.getBookDiscount());
        values.put("publisher", bookInfo.getPublisher());
        values.put("publish_date", bookInfo.getBookLabel());
        values.put("isbn", bookInfo.getIsbn());
        values.put("translator", bookInfo.getTranslator());
        values.put("read_feature_opt", bookInfo.getBookVersionCode());
        // 是否为免费书籍
        values.put("limit_free", bookInfo.isFree() ? 1 : 0);

        // miaodu 源读取字段
        values.put("miaodu_douban_score", bookInfo.getBookSeriesId());
        values.put("miaodu_prize", bookInfo.getBookDescription());
        values.put("miaodu_advantage", bookInfo.getBookCoverUrl());
        values.put("miaodu_one_word", bookInfo.getBookAuthor());
        values.put("miaodu_writer_name", bookInfo.getBookCategory());
        values.put("miaodu_copyrights", bookInfo.getBookLanguage());
        // reader 源读取字段
        values.put("reader_id", bookInfo.getBookTags());
        values.put("reader_name", bookInfo.getBookSeries());
        values.put("reader_avatar", bookInfo.getBookPublishDate());
        values.put("reader_job", bookInfo.getBookEdition());
        values.put("reader_resume", bookInfo.getBookPageCount());
        values.put("reader_works", bookInfo.getBookRating());
        values.put("reader_poster", bookInfo.getBookSummary());
        // gemini 源读取字段
        values.put("gemini_type", bookInfo.getBookVersion());
        values.put("gemini_book_id", bookInfo.getBookCoverImage());
        values.put("gemini_book_cover", bookInfo.getBookLink());
        values.put("gemini_book_name", bookInfo.getBookPreview());
        values.put("gemini_one_word", bookInfo.getBookExtra());
        values.put("gemini_advantage", bookInfo.getBookNote());
    }

    /**
     * Creates the table with the full column list from getColumnDefinitions.
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Each block runs when oldVersion is below its threshold, and all matching blocks run in
     * order. For example, oldVersion 30 runs the 32, 33 and 36 blocks, while 19 runs every block.
     * newVersion is not consulted. A new column needs both a new block here and an entry in
     * getColumnDefinitions.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (TextUtils.equals(tableName, "book_info")) {
            if (oldVersion < 20) {
                addColumn(db, "book_info", "list_is_open", "INTEGER", String.valueOf(1));
                addColumn(db, "book_info", "cover_is_open", "INTEGER", String.valueOf(1));
                addColumn(db, "book_info", "product_id", "TEXT", null);
                addColumn(db, "book_info", "item_price", "TEXT", null);
            }

            if (oldVersion < 21) {
                addColumn(db, "book_info", "discount", "TEXT", null);
            }

            if (oldVersion < 32) {
                addColumn(db, "book_info", "publisher", "TEXT", null);
                addColumn(db, "book_info", "publish_date", "TEXT", null);
                addColumn(db, "book_info", "isbn", "TEXT", null);
                addColumn(db, "book_info", "translator", "TEXT", null);
            }
            if (oldVersion < 33) {
                addColumn(db, "book_info", "read_feature_opt", "TEXT", null);
            }
            if (oldVersion < 36) {
                addColumn(db, "book_info", "limit_free", "INTEGER", null);

                // miaodu 源读取字段
                addColumn(db, "book_info", "miaodu_douban_score", "TEXT", null);
                addColumn(db, "book_info", "miaodu_prize", "TEXT", null);
                addColumn(db, "book_info", "miaodu_advantage", "TEXT", null);
                addColumn(db, "book_info", "miaodu_one_word", "TEXT", null);
                addColumn(db, "book_info", "miaodu_writer_name", "TEXT", null);
                addColumn(db, "book_info", "miaodu_copyrights", "TEXT", null);
                // reader 源读取字段
                addColumn(db, "book_info", "reader_id", "TEXT", null);
                addColumn(db, "book_info", "reader_name", "TEXT", null);
                addColumn(db, "book_info", "reader_avatar", "TEXT", null);
                addColumn(db, "book_info", "reader_job", "TEXT", null);
                addColumn(db, "book_info", "reader_resume", "TEXT", null);
                addColumn(db, "book_info", "reader_works", "TEXT", null);
                addColumn(db, "book_info", "reader_poster", "TEXT", null);
                // gemini 源读取字段
                addColumn(db, "book_info", "gemini_type", "INTEGER", null);
                addColumn(db, "book_info", "gemini_book_id", "TEXT", null);
                addColumn(db, "book_info", "gemini_book_cover", "TEXT", null);
                addColumn(db, "book_info", "gemini_book_name", "TEXT", null);
                addColumn(db, "book_info", "gemini_one_word", "TEXT", null);
                addColumn(db, "book_info", "gemini_advantage", "TEXT", null);
            }
        }
    }

    /**
     * 保存书籍信息
     *
     * @param bookInfo 收藏书籍
     * @return 1：成功，-1：失败
     */
    public int saveBook(PayBookInfo bookInfo) {
        // Returns -1 only for a null book. Otherwise it returns 1 after either branch, without
        // checking what insertRow or updateBook did.
        int state = -1;
        if (bookInfo == null) {
            return state;
        }
        String bookId = bookInfo.getBookId();
        // 如果已经存在，更新信息
        PayBookInfo info = getBook(bookInfo.getUserId(), bookId);
        if (info == null) {
        /* 在数据库中添加信息 */
            insertRow(bookInfo);
        } else {
            // Before updateBook overwrites the whole row, the stored decrypt key, update status,
            // catalog-update flag, local chapter count and download time are copied onto the
            // incoming object so that those values survive. This changes the caller's object.
            bookInfo.setPubDecryptKey(info.getPubDecryptKey());
            // 书籍更新状态
            bookInfo.setBookUpdateStatus(info.getBookUpdateStatus());
            // 需要更新目录
            bookInfo.setNeedUpdateCatalog(info.getNeedUpdateCatalog());
            // 本地所有目录
            bookInfo.setChapterCount(info.getChapterCount());
            bookInfo.setDownloadTime(info.getDownloadTime());
            updateBook(bookInfo);
        }
        state = 1;
        return state;
    }

    /**
     * Changes only pub_decrypt on rows matching both ids; if no row matches, nothing is written.
     * The argument order, bookId then userId, follows the placeholders.
     */
    public void updateDecryptKey(String userId, String bookId, String key) {
        String whereClause = "book_id" + "=? and " + "user_id" + "=? ";
        String[] selectionArgs = {bookId, userId};
        ContentValues values = new ContentValues();
        values.put("pub_decrypt", key);
        updateWithValues(values, whereClause, selectionArgs);
    }

    /**
     * Returns null for an empty user id, and also when the user has no rows, because queryBooks
     * returns null for an empty result.
     */
    public Map<String, PayBookInfo> getBooksByUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        /* 获取数据库数据 */
        String selection = "user_id = ? ";
        String[] selectionArgs = {userId};
        return queryBooks(selection, selectionArgs, null, null);
    }


    /**
     * Runs the selection over all columns and returns null rather than an empty map when no rows
     * match. The map is keyed by book id, so when the selection spans several users, a later row
     * with the same book id replaces an earlier one.
     */
    public Map<String, PayBookInfo> queryBooks(String selection, String[] selectionArgs, String orderBy, String limit) {
        String[] columns = null;
        List<PayBookInfo> list = queryRows(columns, selection, selectionArgs, null, null, orderBy, limit);
        Map<String, PayBookInfo> bookInfoMap = null;
        if (list != null && !list.isEmpty()) {
            bookInfoMap = new HashMap<String, PayBookInfo>();
            for (PayBookInfo entry : list) {
                bookInfoMap.put(entry.getBookId(), entry);
            }
        }
        return bookInfoMap;
    }


    /**
     * updateRow rewrites every column from fillValues on the row matching both book id and user
     * id.
     */
    public void updateBook(PayBookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        String whereClause = "book_id" + "=? and " + "user_id" + "=? ";
        String[] whereArgs = {bookInfo.getBookId(), bookInfo.getUserId()};
        updateRow(bookInfo, whereClause, whereArgs);
    }


    /**
     * Returns the first row when several match, and null when none match or either id is empty.
     */
    public PayBookInfo getBook(String userId, String bookId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }
        PayBookInfo book = null;
        String[] columns = null;
        String selection = "book_id" + "=? and " + "user_id" + "=? ";
        String[] selectionArgs = new String[]{bookId, userId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        List<PayBookInfo> list = queryRows(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (list != null && !list.isEmpty()) {
            book = list.get(0);
        }
        return book;
    }

    /**
     * 获取有出版格式且来源非 0 的书籍
     *
     * @param userId
     * @param bookId
     * @return
     */
    public PayBookInfo getPublishedBook(String userId, String bookId) {
        // Returns the stored book only when it has non-empty pub_formats and a book_source other
        // than 0; otherwise it returns null.
        PayBookInfo book = getBook(userId, bookId);
        PayBookInfo publishedBook = null;
        if (book != null
                && !TextUtils.isEmpty(book.getPubFormats())
                && book.getBookSource() != 0) {
            publishedBook = book;
        }
        return publishedBook;
    }

    /**
     * Returns false without touching the database for a null or empty list. The ids go into the IN
     * list through DbUtils.joinInValues rather than as bound arguments, and the where clause has
     * no user_id, so matching rows of every user are deleted.
     */
    public boolean deleteBooks(List<String> bookIdList) {
        if (bookIdList == null || bookIdList.isEmpty()) {
            return false;
        }
        String whereClause = "book_id" + " in (" + DbUtils.joinInValues(bookIdList) + ")";
        String [] whereArgs = null;
        return deleteRows(whereClause,whereArgs);
    }
}
