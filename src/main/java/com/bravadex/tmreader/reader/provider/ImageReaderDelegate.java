/*
 * Adapts an EPUB book to ReaderBase. It wires the reader SDK's page loading to EpubDataProvider
 * and ImageLoader, supplies the book detail, chapter list and decrypt parameters, and decides
 * whether a tapped image may open in the image browser. getPageStyle creates the CachedPageLoader
 * that load later fills, so it must run before load for the chapter loader to be attached.
 * onImageClick resolves the image path and stores it on the ImageInfo, which openImageBrowser then
 * reads.
 */
package com.bravadex.tmreader.reader.provider;

import android.app.Activity;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdkadapter.cache.CachedPageLoader;
import com.bravadex.android.readsdkadapter.cache.PageImageLoader;
import com.bravadex.android.readsdkadapter.cache2.AdapterPageView;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.book.BookOpener;
import com.bravadex.tmreader.reader.book.ChapterIndexListener;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.book.ReaderBase;
import com.bravadex.tmreader.reader.business.MelneTroImageBrowserActivity;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.bravadex.tmreader.ui.image.browser.LaunchParams;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader代理实现，处理EPUB数据加载与图片浏览。
 */
public class ImageReaderDelegate extends ReaderBase {
    /**
     * Null until load runs, so getChapterNameProvider returns null and getBookDetail returns null
     * before then.
     */
    private EpubDataProvider dataProvider;

    private BookOpener readerSession;
    private CachedPageLoader imageDrawer;
    private ReaderSdk readerView;

    public ImageReaderDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public Reader getPageStyle() {
        // Creates a new loader on each call; load attaches to whichever one was created last.
        imageDrawer = new CachedPageLoader();
        return imageDrawer;
    }

    @Override
    public ChapterNameProvider getChapterNameProvider() {
        return dataProvider;
    }

    @Override
    public void load(ReaderSdk readerView, final BookOpener readerSession) {
        this.readerView = readerView;
        this.readerSession = readerSession;
        // 创建EPUB数据提供者。
        dataProvider = new EpubDataProvider(getActivity(), readerSession.getDownloadManager());

        // 创建绘制器
        ImageLoader drawableProvider = new ImageLoader(readerView, readerSession.getReaderModel(), readerSession.getPageState());
        // The same PageImageLoader serves both the cached page loader and the page view extension
        // added below.
        PageImageLoader salDrawer = new PageImageLoader(readerView, drawableProvider);
        if (imageDrawer != null) {
            imageDrawer.setImageLoader(salDrawer);
            OnlineEpubChapterLoader chapterLoader = new OnlineEpubChapterLoader(getActivity(),
                    readerView, readerSession.getReaderModel(), dataProvider, new ChapterIndexListener() {
                @Override
                public void onChapterIndexChanged(int index) {
                    // Chapter index changes are forwarded so the session marks that chapter paid.
                    readerSession.markChapterPaid(index);
                }
            });
            imageDrawer.attach(chapterLoader);
        }
        readerView.addExtension(AdapterPageView.create(readerView, salDrawer));
    }


    @Override
    public LoadResult getBookDetail() {
        if (dataProvider == null) {
            return null;
        }

        // fetchEpubUrl is called for its side effect of filling an empty decrypt key on the
        // session's PayBookInfo; its return value is dropped.
        LoadResult loadResult = dataProvider.loadEpub();
        dataProvider.fetchEpubUrl();

        return loadResult;
    }


    @Override
    public List<ChapterInfo> getChapterList() {
        PayBookInfo configInfo = readerSession.getDownloadManager();
        // Chapter infos are built from the paid and free flags plus the reader view's page lines.
        return DisplayUtil.toChapterInfos(configInfo.isPaid(), configInfo.isFree(), readerView.getPageLines());
    }

    // 获取解密key
    @Override
    public CryptoParams getCatalog() {
        // Null unless both the decrypt key and the user id are present. The key and the user id,
        // used as the iv, are turned into bytes with the platform default charset.
        PayBookInfo configInfo = getReaderConfig();
        if (configInfo == null) {
            return null;
        }

        String key = configInfo.getPubDecryptKey();
        String iv = configInfo.getUserId();

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            return null;
        }

        return new CryptoParams(4, key.getBytes(), iv.getBytes());
    }

    @Override
    public boolean onImageClick(ImageHolder.ImageInfo imageInfo) {
        // A missing info or session is refused at once, and so is a full-screen image.
        if (imageInfo == null || readerSession == null || imageInfo.isFullScreen()) {
            return false;
        }

        Rect srcRect = imageInfo.getRegion();
        if (srcRect == null || srcRect.isEmpty()) {
            // 异常：图片没有区域
            return false;
        }

        if (isSizeOutOfRange(srcRect.width(), srcRect.height())) {
            // 异常：图片过小或者过大
            return false;
        }

        String imgPath = null;
        // Auto-size images are taken from the image loader's disk cache for their online URL and
        // refused if they are not cached; other images use their local path.
        if (imageInfo.isAutoSize()) {
            File imageFile = com.bravadex.android.core.imageloader.api.ImageLoader.getInstance()
                    .getDiskCacheFile(imageInfo.getOnlineUrl());
            if (imageFile == null || !imageFile.exists()) {
                return false;
            } else {
                imgPath = imageFile.getAbsolutePath();
            }
        } else {
            imgPath = imageInfo.getImagePath();
        }

        String imageUri = imageInfo.getUri();

        if (TextUtils.isEmpty(imgPath) && TextUtils.isEmpty(imageUri)) {
            // 图片不存在
            return false;
        }

        ChapterStateCache chapterState = readerSession.getReaderModel();
        // Export is tried only when no path was found and the chapter file exists as a regular
        // file.
        if (TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(chapterState.getFilePath())
                && new File(chapterState.getFilePath()).isFile()) {
            imgPath = ImageLoader.getExportImagePath(getActivity(), readerView, chapterState, imageUri);
        }

        if (TextUtils.isEmpty(imgPath)) {
            return false;
        }
        // The resolved path is stored on imageInfo, and openImageBrowser reads it from there.
        imageInfo.setImagePath(imgPath);
        return true;
    }

    /**
     * 判断给定图片信息是否超过放大限制。
     *
     * @param width  图片显示宽度。
     * @param height 图片显示高度。
     */
    private boolean isSizeOutOfRange(float width, float height) {
        // Any missing input counts as out of range, so the image is not opened.
        if (readerSession == null) {
            return true;
        }

        ReaderSettings settings = readerSession.getPageState().getReaderConfig();
        if (settings == null) {
            return true;
        }

        float density = settings.getDensity();
        if (0 == density) {
            // 异常：密度异常
            return true;
        }

        int textMarginTop = settings.getTextMarginTop1();
        int textMarginBottom = settings.getPageTextSize() + settings.getMarginBottomToContent();
        int paddingTop = settings.getPaddingTop();
        int paddingBottom = settings.getPaddingBottom();
        // Header and footer heights are divided by density. With density 2, top margin 20, text
        // size 30 and padding 10, topH is 30. A bottom content margin of 10 plus text size 30 and
        // padding 10 gives bottomH 25.
        int topH = (int) ((textMarginTop + settings.getPageTextSize() + paddingTop) / density);
        int bottomH = (int) ((textMarginBottom + paddingBottom) / density);

        float pageWidth = readerView.getSettings().getPageWidth();
        float pageHeight = readerView.getSettings().getPageHeight() - topH - bottomH;
        float maxWidth = pageWidth * 0.8f;
        float maxHeight = pageHeight * 0.8f;
        float minSize = getActivity().getResources().getDimensionPixelSize(R.dimen.image_enlarge_min_size);
        // An image is in range when at least one side is within 80% of the page and at least one
        // side exceeds minSize. For an 600 by 800 page with those heights, the limits are 480 and
        // 596. A 500 by 400 image then passes, while a 30 by 30 image fails when minSize is 48.
        return !((width <= maxWidth || height <= maxHeight)
                && (width > minSize || height > minSize));
    }

    @Override
    public void openImageBrowser(ImageHolder.ImageInfo imageInfo) {
        Rect rect = imageInfo.getRegion();
        String filePath = imageInfo.getImagePath();
        List<String> imageList = new ArrayList<>();
        // The browser receives a one-item list and starts at index 0.
        imageList.add(filePath);
        LaunchParams launchParams = new LaunchParams();
        launchParams.addUrls(imageList);

        launchParams.setSourceRect(rect);
        launchParams.setStartIndex(0);
        launchParams.setFullScreen(true);
        launchParams.setShowIndicator(true);
        // 显示标题
        launchParams.setShowThumbnails(ReaderSettings.getInstance(getActivity()).isShowTitle());
        launchParams.setFinishOnTouch(false);
        ColorMatrixColorFilter cf = readerSession.getPageState().getNightColorFilter();
        launchParams.setColorMatrixColorFilter(cf);
        // Sharing is allowed only when the session has a night color filter.
        launchParams.setAllowShare(cf != null);

        MelneTroImageBrowserActivity.start(getActivity(), launchParams);
    }

    @Override
    public boolean isBookmarkValid() {
        // Bookmarks count as valid when no book config is available; otherwise isEvenVersion
        // decides.
        boolean isVersion = true;
        PayBookInfo bookInfo = getReaderConfig();
        if (bookInfo != null) {
            isVersion = bookInfo.isEvenVersion();
        }

        return isVersion;
    }

    @Override
    public boolean hasNoteSupport() {
        // Fixed capability flags: notes, comments and marks are on, speech and the original book
        // are off, and pages always report as loaded.
        return true;
    }

    @Override
    public boolean isPageLoaded() {
        return true;
    }

    @Override
    public boolean isCommentEnabled() {
        return true;
    }

    @Override
    public boolean isSpeechEnabled() {
        return false;
    }

    @Override
    public boolean isOriginalBookAvailable() {
        return false;
    }

    @Override
    public boolean hasMarkSupport() {
        return true;
    }
}
