/*
 * Hands out SQLite handles, keeping one database file per logged-in user plus a default file, and
 * caching one open helper per file name. An empty userId is replaced by the current account id; if
 * that is also empty, the file name is melnetro.db. New helpers are opened at once so their schema
 * is created or upgraded before the helper is cached.
 */
package com.bravadex.tmreader.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.melnetro.android.AppConfig;

import java.util.HashMap;

public class DatabaseManager {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Built in the constructor for melnetro.db with the shared schema version.
     */
    private DatabaseOpenHelper defaultHelper;
    //保存每个用户的db
    private HashMap<String, DatabaseOpenHelper> helperMap;

    /**
     * Guarded by the synchronized getInstance.
     */
    private static DatabaseManager instance = null;

    /**
     * Synchronized lazy singleton. The helper map is guarded separately in getHelper.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    private DatabaseManager() {
        helperMap = new HashMap<>();

        Context context = MelneTroApplication.getAppContext();
        defaultHelper = new DatabaseOpenHelper(context, "melnetro.db", null, DatabaseConfig.DB_VERSION);

    }

    public SQLiteDatabase getWritableDatabase(String userId) {
        SQLiteDatabase db = null;

        // db stays null if no helper is returned.
        DatabaseOpenHelper databaseOpenHelper = getHelper(userId);

        if (databaseOpenHelper != null) {
            db = databaseOpenHelper.getWritableDatabase();
        }

        return db;

    }

    private DatabaseOpenHelper getHelper(String userId) {
        // Callers that pass null or "" get the database of whoever is logged in now.
        if (TextUtils.isEmpty(userId)) {
            userId = AccountHelper.getUserId();
        }
        String dbName = buildDatabaseName(userId);
        DatabaseOpenHelper helper;

        if (DEBUG) {
            LogUtils.debug("DBManager", "DBManager#getDatabaseOpenHelper(), Database name = "
                    + dbName + ",  userId = " + userId);
        }

        if (!TextUtils.isEmpty(dbName)) {
            // The lookup and insert are done under one lock so two threads cannot create two
            // helpers for the same file.
            synchronized (this) {
                helper = helperMap.get(dbName);
                if (helper == null) {
                    helper = createHelper(dbName);
                    if (helper != null) {
                        helperMap.put(dbName, helper);
                    } else {
                        return null;
                    }
                }
            }
        } else {
            helper = defaultHelper;
        }
        return helper;
    }

    private DatabaseOpenHelper createHelper(String dbName) {
        Context context = MelneTroApplication.getAppContext();
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, dbName, null, DatabaseConfig.DB_VERSION);
        // Opening here runs onCreate or onUpgrade before the helper is cached and shared.
        helper.getWritableDatabase();
        return helper;
    }

    //命名规则：未登录为 melnetro.db，登录用户为 melnetro_uid_{userId}.db
    private String buildDatabaseName(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "melnetro.db";
        }
        // For example, userId "42" gives "melnetro_uid_42.db".
        return String.format("melnetro_uid_%s.db", userId);
    }
}
