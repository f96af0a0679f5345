/*
 * Hands out CatalogSource objects per user, book and file type, keeping at most ten in an LRU
 * cache so that repeated requests reuse the same instance, which may already be loaded. getCatalog
 * adds the current account's user id. getOrCreate builds a ReadSdkCatalog for type 503 or a
 * LocalCatalog for type 801, and returns null for any other type or an empty book id. A newly
 * created source is not loaded, so callers must call load themselves.
 */
package com.bravadex.tmreader.reader.business.catalog;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.bravadex.tmreader.common.account.AccountHelper;

/**
 * 目录缓存
 */
public final class CatalogCache {

    private static final LruCache<String, CatalogSource> catalogCache = new LruCache<>(10);

    public static synchronized CatalogSource getCatalog(String bookId, int fileType) {
        String userId = AccountHelper.getUserId();
        return getOrCreate(userId, bookId, fileType);
    }

    private static synchronized CatalogSource getOrCreate(String userId, String bookId, int fileType) {
        CatalogSource catalogSource = null;
        if (!TextUtils.isEmpty(bookId)) {
            // The key joins user, book and type. For example, user "u1", book "b9" and type 801
            // give "u1_b9_801", so the same book opened under another account gets its own entry.
            final String key = buildKey(userId, bookId, fileType);
            catalogSource = catalogCache.get(key);
            if (catalogSource == null) {
                if (fileType == 503) {
                    catalogSource = new ReadSdkCatalog(bookId);
                } else if (fileType == 801) {
                    catalogSource = new LocalCatalog(bookId);
                }
            }
            if (catalogSource != null) {
                catalogCache.put(key, catalogSource);
            }
        }
        return catalogSource;
    }


    public static void clear() {
        catalogCache.evictAll();
    }

    private static String buildKey(String userId, String bookId, int fileType) {
        return userId + "_" + bookId + "_" + fileType;
    }

}
