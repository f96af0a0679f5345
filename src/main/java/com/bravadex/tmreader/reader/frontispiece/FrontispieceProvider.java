/*
 * Supplies reader configuration for a book stored under a root path, with one data provider and
 * one chapter loader per instance shared by every pager from getPageStyle. load must run before
 * the detail and availability queries. It sets the Songti font, connects a chapter source to the
 * loader and registers the cover intro and golden phrase layers. Marks, notes, comments, bookmark
 * validity and image clicks are turned off, while speech stays on.
 */
package com.bravadex.tmreader.reader.frontispiece;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.ChapterLoader;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.reader.book.BookOpener;
import com.bravadex.tmreader.reader.book.BookValidator;
import com.bravadex.tmreader.reader.book.ChapterIndexListener;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.book.ReaderBase;
import com.bravadex.tmreader.reader.cover.CoverIntroView;
import com.bravadex.tmreader.reader.cover.GoldenPhraseLayer;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.melnetro.android.main.R;

import java.util.List;

public class FrontispieceProvider extends ReaderBase {

    private final MiaoduDataProvider dataSource;
    private final ChapterLoader chapterLoader;
    private BookOpener callback;

    public FrontispieceProvider(Activity activity, String rootPath) {
        super(activity);
        // getBookDetail reports this same root path back as the file path.
        dataSource = new MiaoduDataProvider(rootPath);
        chapterLoader = new ChapterLoader();
    }

    @Override
    public Reader getPageStyle() {
        // Each call builds a new pager, but every pager shares the same chapterLoader and dataSource.
        return new FrontispiecePager(chapterLoader, dataSource);
    }

    @Override
    public CryptoParams getCatalog() {
        return null;
    }

    @Override
    public ChapterNameProvider getChapterNameProvider() {
        return dataSource;
    }

    @Override
    public void load(ReaderSdk readerSdk, final BookOpener callback) {
        readerSdk.getSettings().setFontName(ReaderFontLoader.getSongtiFontPath());
        // callback stays null until load runs. getBookDetail and isOriginalBookAvailable dereference
        // it, so calling either before load throws NullPointerException.
        this.callback = callback;
        // Each chapter index change reported by the chapter source is forwarded to the opener's
        // markChapterPaid.
        chapterLoader.setChapterSource(new MiaoduChapterSource(dataSource, callback.getReaderModel(), new ChapterIndexListener() {
            @Override
            public void onChapterIndexChanged(int chapterIndex) {
                callback.markChapterPaid(chapterIndex);
            }
        }));

        readerSdk.addExtension(CoverIntroView.create(readerSdk, callback.getDownloadManager(), callback.getPageState()));
        // The opener's page state becomes the display manager that the golden phrase layer reads
        // for text size, font family and theme.
        readerSdk.addExtension(GoldenPhraseLayer.createLayer(readerSdk, dataSource, callback.getPageState()));
    }

    @Override
    public Bookmark createBookmark() {
        // 扉页
        return new Bookmark(0, -1, 0);
    }

    @Override
    public boolean onImageClick(ImageHolder.ImageInfo cover) {
        return false;
    }

    @Override
    public void openImageBrowser(ImageHolder.ImageInfo cover) {

    }

    @Override
    public LoadResult getBookDetail() {
        LoadResult result = new LoadResult();
        // Download-manager validation runs first and returns its own result on failure; then an
        // empty catalog yields status -3 with the bookinfo_error string, and success yields status
        // 2 with the root path.
        if (!BookValidator.validate(result, callback.getDownloadManager())) {
            return result;
        }
        if (CollectionUtils.isEmpty(dataSource.loadCatalog())) {
            result.setStatusCode(-3);
            result.setMessage(getActivity().getResources().getString(R.string.bookinfo_error));
            return result;
        }
        result.setFilePath(dataSource.getRootPath());
        result.setStatusCode(2);
        return result;
    }

    @Override
    public boolean isOriginalBookAvailable() {
        // The original book is available only when the download manager has a non-empty book id.
        return !TextUtils.isEmpty(callback.getDownloadManager().getBookId());
    }

    @Override
    public List<ChapterInfo> getChapterList() {
        // The same catalog list FrontispiecePager copies chapter titles from.
        return dataSource.getCatalogList();
    }

    @Override
    public boolean hasMarkSupport() {
        return false;
    }

    @Override
    public boolean isPageLoaded() {
        return false;
    }

    @Override
    public boolean hasNoteSupport() {
        return false;
    }

    @Override
    public boolean isCommentEnabled() {
        return false;
    }

    @Override
    public boolean isSpeechEnabled() {
        return true;
    }

    @Override
    public boolean isBookmarkValid() {
        return false;
    }
}
