/*
 * Performs the common operations on one SQLite table: a subclass supplies its column definitions,
 * how an object fills ContentValues and how a cursor row becomes an object, and this class does
 * single and batch inserts, updates, deletes, queries, and CREATE and ALTER statements. Every
 * database handle comes from DatabaseManager, and the read and write getters both reach the same
 * writable handle for the current user. Most failures are caught and reported as -1, false or null
 * rather than thrown, so callers must check return values.
 */
package com.bravadex.tmreader.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 封装了处理数据库的核心部分
 * 根据实际的业务需求封了一些粗粒度的方法，封装了数据的拼接处理，减少开发者重复操作
 * 向子控制类暴露了一些根据实际数据库模型需要实现的方法（比如增/删/改/查）
 */
public abstract class BaseTable<T> {
    /**
     * Copied once from the build flag; it only gates logging.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    protected Context mContext;
    protected String tableName;

    protected BaseTable(String tableName) {
        // The application context is used, so a table object does not hold an activity.
        mContext = MelneTroApplication.getAppContext();
        this.tableName = tableName;
        // The name is checked after it is assigned, but an empty name still fails construction
        // with IllegalArgumentException.
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("The table name can NOT be empty");
        }
    }

    /**
     * 插入一行数据到数据库中
     *
     * @param data 要插入的数据
     * @return 插入的row ID，如果发生了错误，则返回-1
     */
    protected long insertRow(T data) {
        // Stays -1 when there is no database or when fillValues or the insert throws.
        long rowId = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return rowId;
        }
        try {
            ContentValues values = new ContentValues();
            fillValues(data, values);
            rowId = db.insert(tableName, null, values);

            if (DEBUG) {
                Log.i("DBControl", "insert: update success! mTableName= " + tableName + ", contentValues = "
                        + values + ", rowId = " + rowId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * 向数据库 添加多条记录（支持事务）
     *
     * @param list 要插入的数据
     * @return 某条记录插入失败时返回false，否则返回true
     */
    protected boolean insert(List<T> list) {
        // list must be non-null; a missing database returns false before any transaction starts.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        boolean success = true;
        try {
            // All rows go in one transaction, so either the whole batch is committed or none of it
            // is.
            beginTx(db);
            for (int i = 0; i < list.size(); i++) {
                T data = list.get(i);
                ContentValues values = new ContentValues();
                fillValues(data, values);
                // 返回新插入的行标识
                long rowId = db.insert(tableName, null, values);
                if (-1 == rowId) {
                    // This early return skips setTransactionSuccessful, so the finally block rolls
                    // back every row already inserted in this batch; the debug log below is
                    // skipped too.
                    return false;
                }
            }
            // Reached only after every row has been inserted.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            // Commits if the transaction was marked successful, otherwise rolls back.
            endTx(db);
        }

        if (DEBUG) {
            LogUtils.debug("DBControl", "insertOrUpdate#performTransaction: success=" + success);
        }

        return success;
    }


    /**
     * 更新数据库中符合条件的行
     *
     * @param values      要更新的列-值的映射数据
     * @param whereClause where条件
     * @param whereArgs   where 占位字符串中=后面的值
     * @return true表示更新操作成功
     */
    protected boolean updateWithValues(ContentValues values, String whereClause, String[] whereArgs) {
        // Null or empty values return false without opening the database.
        if ((values != null && values.size() != 0)) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            boolean success = false;
            try {
                // True only if at least one row changed, so a where clause that matches nothing
                // reads as failure.
                success = execUpdate(values, db, whereClause, whereArgs);
                if (DEBUG) {
                    Log.d("DBControl", "update: success=" + success);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        } else {
            return false;
        }
    }


    /**
     * 更新数据库中符合条件的行
     *
     * @param data        数据
     * @param whereClause where条件
     * @param whereArgs   where 占位字符串中=后面的值
     * @return true表示更新操作成功
     */
    protected boolean updateRow(T data, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            // Every column set by fillValues overwrites the matching rows, not just the changed
            // fields.
            fillValues(data, values);
            success = execUpdate(values, db, whereClause, whereArgs);
            if (DEBUG) {
                LogUtils.debug("DBControl", "update: success=" + success);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Shared by both update paths; it swallows exceptions and returns false for zero affected
     * rows, so a miss and an error look the same.
     */
    public boolean execUpdate(ContentValues values, SQLiteDatabase db, String whereClause, String[] whereArgs) {
        boolean success = false;
        try {
            // 返回受影响的行数
            int rows = db.update(tableName, values, whereClause, whereArgs);
            if (rows > 0) {
                if (DEBUG) {
                    LogUtils.info("DBControl", "execUpdateSQL: update success! mTableName=" + tableName
                            + ", contentValues=" + values + ", whereClause=" + whereClause + ", whereArgs="
                            + Arrays.toString(whereArgs) + ", rows=" + rows);
                }
                success = true;
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DBControl", "execUpdateSQL", e);
            }
        }
        return success;
    }

    /**
     * 根据条件删除相应的行
     *
     * @param whereClause where条件
     * @param whereArgs   where 占位字符串中=后面的值
     * @return true表示删除没有发生错误, 之后可通过查询数据库来确定是否删除成功
     */
    protected boolean deleteRows(String whereClause, String[] whereArgs) {
        // Not null-checked here; a null db makes the query below throw inside the try, which
        // returns false.
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;
        // 如果删除的时候查不到指定记录就是可以直接当成删除成功了
        boolean success = true;
        // The do/while(false) is a block that break can leave: break means matching rows exist and
        // goes on to the delete, no rows returns true at once, and a query error returns false.
        do {
            // 1、当前数据库没有该条表记录，直接返回true
            // 2、查询该条记录失败了，返回false，不再删除
            try {
                cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    break;
                }
                if (DEBUG) {
                    Log.i("DBControl", "delete#performTransaction:query result is empty. cursor=" + cursor);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e("DBControl", "delete#performTransaction:query", e);
                }
                return false;
            } finally {
                // Runs on all three exits, including the break, so the probe cursor is always
                // closed.
                closeCursor(cursor);
            }
            return success;
        } while (false);

        try {
            int count = db.delete(tableName, whereClause, whereArgs);
            // 是否需要删除，或者实际删除成功
            if (count != 0) {
                success = true;
                if (DEBUG) {
                    Log.e("DBControl", "delete#performTransaction: success delete rows = " + count);
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            if (DEBUG) {
                Log.e("DBControl", "delete#performTransaction", e);
            }
        }

        return success;
    }

    /**
     * 根据条件将符合的纪录查询出来
     *
     * @param projection    选择列
     * @param whereClause   where 条件
     * @param whereArgs     where 占位字符串中=后面的值
     * @param groupBy       分组条件
     * @param having        filter declare which row groups to include in the cursor, if row grouping is
     *                      being used, a null value means no filter
     * @param orderBy       排序需求
     * @param limitInVolume 查询的限制值
     * @return 返回结果的列表
     */
    protected List<T> queryRows(String[] projection, String whereClause, String[] whereArgs, String groupBy,
                                String having, String orderBy, String limitInVolume) {
        // Returns null, not an empty list, when nothing matches or the query fails, so callers
        // must check for null.
        ArrayList<T> infos = null;
        Cursor cursor = null;
        try {
            // Inside the try, so a null database ends in the catch and the method returns null.
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(tableName, projection, whereClause, whereArgs, groupBy, having, orderBy, limitInVolume);
            if (cursor == null || cursor.getCount() <= 0) {
                return infos;
            }
            infos = new ArrayList<T>();
            cursor.moveToFirst();
            // If readRow throws partway through, the rows read so far are still returned.
            while (!cursor.isAfterLast()) {
                infos.add(readRow(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeSafely(cursor);
        }

        return infos;
    }

    /**
     * 创建表
     *
     * @param db           db对象
     */
    protected void createTable(SQLiteDatabase db) {
        if (db == null) {
            if (DEBUG) {
                Log.w("DBControl", "createTableIfNotExist: db is null.");
            }
            return;
        }

        String[] columnInfoStrs = getColumnDefinitions();
        if (columnInfoStrs == null || columnInfoStrs.length == 0) {
            if (DEBUG) {
                Log.e("DBControl", "createTableIfNotExist: columnInfoStrs is empty.");
            }
            return;
        }

        // 例子：create table if not exists user_operation_table(_id integer primary key , time integer)
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
        boolean first = true;
        // The first column gets a leading space and each later one a ", " separator, as in the
        // example above.
        for (String str : columnInfoStrs) {
            if (first) {
                first = false;
                // 则为第一个元素
                sb.append(" ");
            } else {
                sb.append(", ");
            }
            sb.append(str);
        }
        sb.append(");");
        String sqlStr = sb.toString();
        if (DEBUG) {
            LogUtils.info("DBControl", "createTableIfNotExist: sqlStr=" + sqlStr);
        }
        try {
            // A failure is only logged in debug builds; the caller is not told the table is
            // missing.
            db.execSQL(sqlStr);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DBControl", "createTableIfNotExist", e);
            }
        }
    }

    protected static void closeCursor(Cursor cursor) {
        CommonUtils.closeSafely(cursor);
    }

    /**
     * 向表中添加列
     *
     * @param db           db对象
     */
    protected static void addColumn(SQLiteDatabase db, String targetTable, String newColumn, String newColumnType, String defaultValue) {

        // "ALTER TABLE 表名 ADD 字段名 字段类型;"
        StringBuilder sb = new StringBuilder();
        // The parts are concatenated into the SQL as they are, so a string default must carry its
        // own quotes; for example, defaultValue "0" adds " DEFAULT 0".
        sb.append("ALTER TABLE ").append(targetTable).append(" ADD ").append(newColumn).append(" ").append(newColumnType);
        if (defaultValue != null) {
            sb.append(" DEFAULT ").append(defaultValue);
        }

        String sqlStr = sb.toString();
        if (DEBUG) {
            LogUtils.info("DBControl", "alterTableAddColumn: sqlStr=" + sqlStr);
        }

        try {
            // Errors such as adding a column that already exists are swallowed, so repeated
            // upgrade steps do not crash.
            db.execSQL(sqlStr);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("DBControl", "alterTableAddColumn", e);
            }
        }
    }

    /**
     * 读取数据库
     */
    protected SQLiteDatabase getReadableDatabase() {
        // A null userId makes DatabaseManager use the logged-in user's database.
        return getReadableDatabaseFor(null);
    }

    protected SQLiteDatabase getReadableDatabaseFor(String userId) {
        return getDatabaseFor(userId);
    }

    protected SQLiteDatabase getWritableDatabase() {
        return getDatabaseFor(null);
    }

    /**
     * Always the writable handle from the manager, even for reads; it can be null, which the
     * callers check.
     */
    protected SQLiteDatabase getDatabaseFor(String userId) {
        return DatabaseManager.getInstance().getWritableDatabase(userId);
    }

    protected void beginTx(SQLiteDatabase db) {
        try {
            if (db != null) {
                // Ignores a null db, and any exception is only printed, so callers go on without a
                // transaction.
                db.beginTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void endTx(SQLiteDatabase db) {
        try {
            if (db != null) {
                // Ends only an open transaction, so calling this after a failed beginTx is
                // harmless.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 子类实现并返回一个字符串数组，其中每个元素都是当前表的列字段创建语句
     */
    protected abstract String[] getColumnDefinitions();

    /**
     * 根据实际的数据的各字段，将相应的字段值赋予ContentValues
     */
    protected abstract void fillValues(T data, ContentValues values);

    /**
     * 根据实际的数据库字段的类型，返回相应的数据对象
     */
    protected abstract T readRow(Cursor cursor);

}
