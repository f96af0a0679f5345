/*
 * Abstract base for a book reader that holds the host Activity and the current PayBookInfo.
 * Subclasses supply page style, chapter list, loading, catalog and image handling. setReaderConfig
 * also passes the book's cover value to BookMarkManager.preloadCover.
 */
package com.bravadex.tmreader.reader.book;

import android.app.Activity;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

public abstract class ReaderBase {

    protected static final boolean DEBUG = AppConfig.DEBUG;

    public ReaderBase(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns a fresh empty Bookmark on each call; subclasses may override it.
     */
    public Bookmark createBookmark() {
        return new Bookmark();
    }

    public abstract Reader getPageStyle();

    public abstract boolean hasNoteSupport();

    public abstract boolean isPageLoaded();

    public abstract boolean isCommentEnabled();

    public abstract boolean isSpeechEnabled();

    public abstract boolean isOriginalBookAvailable();

    public abstract List<ChapterInfo> getChapterList();

    public abstract boolean hasMarkSupport();

    public abstract void load(ReaderSdk readController, BookOpener bookOpenable);

    public abstract ChapterNameProvider getChapterNameProvider();

    public abstract LoadResult getBookDetail();

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Null until setReaderConfig is called.
     */
    public PayBookInfo getReaderConfig() {
        return mBookInfo;
    }

    public abstract CryptoParams getCatalog();

    public abstract boolean isBookmarkValid();

    public abstract boolean onImageClick(ImageHolder.ImageInfo imageHolder);

    public abstract void openImageBrowser(ImageHolder.ImageInfo imageHolder);

    /**
     * readerConfig must be non-null, since its getBookSubtitle value, which parseBookInfo fills
     * from the bookCover key, is passed to preloadCover.
     */
    public void setReaderConfig(PayBookInfo readerConfig) {
        this.mBookInfo = readerConfig;
        BookMarkManager.preloadCover(readerConfig.getBookSubtitle());
    }

    private final Activity mActivity;
    private PayBookInfo mBookInfo;
}
