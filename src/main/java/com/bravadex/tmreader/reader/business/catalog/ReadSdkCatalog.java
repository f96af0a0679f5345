/*
 * Builds a book's catalog by opening its EPUB through the reader SDK. load looks up the current
 * user's PayBookInfo and has an EpubDataProvider produce the file. When the status code is 2, load
 * passes the file path to parseCatalogs, which turns the SDK's page lines into ChapterInfo objects
 * through DisplayUtil, using the book's paid and free flags. The result is kept in catalogs, where
 * getCatalogs and isEmpty read it.
 */
package com.bravadex.tmreader.reader.business.catalog;

import android.content.Context;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdkadapter.cache.CachedPageLoader;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.reader.provider.EpubDataProvider;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

/**
 * 基于 ReadSDK 实现的目录实现
 */
public class ReadSdkCatalog implements CatalogSource {

    private String bookId;

    /**
     * Null until a load succeeds; a later load that finds no book info or gets another status code
     * keeps whatever value was there before.
     */
    private List<ChapterInfo> catalogs;

    ReadSdkCatalog( String bookId) {
        this.bookId = bookId;
    }

    @Override
    public void load() {
        PayBookInfo payBookInfo = BookInfoLoader.getBookInfo(AccountHelper.getUserId(), bookId);
        if (payBookInfo != null){
            Context context = BaseApplication.getAppContext();
            EpubDataProvider dataProvider = new EpubDataProvider(context, payBookInfo);
            LoadResult loadResult = dataProvider.loadEpub();
            if (loadResult.getStatusCode() == 2) {
                String filePath = loadResult.getFilePath();
                catalogs = parseCatalogs(filePath, payBookInfo);
            }
        }
    }

    /**
     * Opens a short-lived ReaderSdk that caches in the SDK cache directory and opens the book at
     * the given path. It returns null if a ReadSdkException is thrown, after printing the stack
     * trace.
     */
    private List<ChapterInfo> parseCatalogs(String filePath, PayBookInfo payBookInfo) {
        final Context appContext = MelneTroApplication.getAppContext();
        CachedPageLoader cachedPageLoader = new CachedPageLoader();
        final ReaderSdk readerSdk = new ReaderSdk(appContext, cachedPageLoader);
        List<ChapterInfo> chapterInfos =null;
        try {
            readerSdk.open(new ReaderSettings.Builder()
                    .setCacheDirectory(SdkUtils.getCacheDirPath(appContext))
                    .setDataDirectory(SdkUtils.getEmptyString())
                    .build());

            readerSdk.openBookAt(filePath, null);
            chapterInfos = DisplayUtil.toChapterInfos(payBookInfo.isPaid(),
                    payBookInfo.isFree(), readerSdk.getPageLines());

            readerSdk.refreshRender();
            readerSdk.onDestroy();

        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
        return chapterInfos;
    }

    @Override
    public List<ChapterInfo> getCatalogs() {
        return this.catalogs == null ? null : this.catalogs;
    }

    @Override
    public boolean isEmpty() {
        // Returns true only for a loaded list with no entries; a null list, meaning not loaded or
        // failed, counts as not empty.
        return this.catalogs != null && this.catalogs.isEmpty();
    }

}
