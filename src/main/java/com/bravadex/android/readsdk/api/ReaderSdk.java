/*
 * Builds and drives a reader around a Reader controller, an engine config and an optional host
 * view. The constructor registers the application context and creates the engine config; only when
 * a view is given does it also create a main-thread Handler, the built-in extension list and a
 * ResizeHandler wired into the view. Callers then initialise the engine (through init, open or
 * openWithSettings, or lazily through checkParams when a book is opened), open a book and forward
 * the lifecycle calls. Most other methods pass through checkViewAttached and then delegate to the
 * controller, the engine config or a held extension. A settings change flows through the engine
 * config, then to the SettingsListeners, then into a relayout.
 */
package com.bravadex.android.readsdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.athena.AthenaHelper;
import com.bravadex.android.readsdk.athena.EngineProxy;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;
import com.bravadex.android.readsdk.feature.PageEventAdapter;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.feature.background.BackgroundPainter;
import com.bravadex.android.readsdk.feature.body.ContentController;
import com.bravadex.android.readsdk.flip.slide.PageTurnController;
import com.bravadex.android.readsdk.flip.slide.TurnManager;
import com.bravadex.android.readsdk.feature.gesture.GestureFeature;
import com.bravadex.android.readsdk.feature.loading.LoadingView2;
import com.bravadex.android.readsdk.feature.status.StatusFeature;
import com.bravadex.android.readsdk.d.title.TitleView;
import com.bravadex.android.readsdk.loader.BitmapManager;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ViewHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main entry of the reader SDK: initializes the reader and exposes its functions.
 */
public class ReaderSdk {

    /**
     * The Context exactly as passed in; the constructor separately stores its application context
     * in SdkConfig.
     */
    private final Context mContext;
    /* Engine configuration. */
    private final EngineProxy engineConfig;

    /* 宿主视图对象，可能为空。*/
    private final ViewHost readerView;
    /**
     * Receives the book operations; most public methods forward to it or to its getController().
     */
    private final Reader readerController;

    // 直接持有的部分扩展项目。
    private TurnManager gestureExtension;
    /**
     * Set only by initExtensions, so it is null without a host view; setSelectionListener reaches
     * it only after checkViewAttached.
     */
    private GestureFeature contentExtension;
    /**
     * Null without a host view, which is why onDestroy checks it before use.
     */
    private ResizeHandler resizeHandler;
    /**
     * Held directly so setDrawListener can install the image tap listener on it.
     */
    private ContentController drawExtension;

    /**
     * Copy-on-write list: the loops in onResume and onPause iterate over a snapshot, so an
     * extension added or replaced during a loop does not disturb it. The same list object is
     * handed to loadChapters and to the view.
     */
    private final List<ReaderFeature> extensions = new CopyOnWriteArrayList<>();
    /**
     * Maps a replaceable-extension key to its position in extensions. With the built-ins appended
     * in their fixed order, keys 0, 3, 1 and 2 map to positions 2, 4, 5 and 6.
     */
    private final SparseIntArray extensionIndexes = new SparseIntArray();
    /**
     * Main-looper Handler, created only with a host view; onResume uses it to post the repaginate.
     */
    private Handler handler;


    // 记录更新设置的监听列表。
    private final Set<SettingsListener> settingsListeners = new HashSet<>();

    /**
     * @param context context; its application context is stored globally.
     * @param readerView host view, may be null.
     * @param readerController reader controller.
     */
    public ReaderSdk(Context context, ViewHost readerView,
        Reader readerController) {
        // Each constructed ReaderSdk overwrites the global application context, so the most
        // recently created instance's context is the one stored.
        SdkConfig.setAppContext(context.getApplicationContext());
        mContext = context;
        this.readerView = readerView;
        this.readerController = readerController;
        engineConfig = new EngineProxy();
        // The controller receives the extension list while it is still empty; initExtensions fills
        // this same list object afterwards.
        this.readerController.loadChapters(extensions, engineConfig, this.readerView);

        // Without a host view there are no extensions, no handler and no resize handler, and every
        // method that calls checkViewAttached throws.
        if (this.readerView != null) {
            handler = new Handler(Looper.getMainLooper());
            // 初始化功能项目列表。
            initExtensions();
            // The resize handler needs this SDK to read the settings and call updateSettings when
            // the view size changes.
            resizeHandler = new ResizeHandler(this);
            this.readerView.setReaderController(this.readerController);
            this.readerView.setExtensionList(extensions);
            this.readerView.setResizeScreenHandler(resizeHandler);
        }
    }

    public ReaderSdk(Context context, Reader readerController) {
        // Headless form: the view is null, so the methods guarded by checkViewAttached throw.
        this(context, null, readerController);
    }

    public Context getContext() {
        return mContext;
    }

    public EngineProxy getEngineConfig() {
        return engineConfig;
    }

    public Reader getReaderController() {
        return readerController;
    }

    /**
     * @return host view or null.
     */
    public ViewHost getReaderView() {
        return readerView;
    }

    /**
     * Order matters: each replaceable extension's key is recorded right after it is appended, as
     * extensions.size() - 1. Tracing it: the turn manager lands at 0, the gesture feature at 1,
     * the background at 2 (key 0), the content controller at 3, the loading view at 4 (key 3), the
     * title at 5 (key 1) and the status at 6 (key 2). Reordering these lines shifts the positions
     * that replaceExtension overwrites.
     */
    private void initExtensions() {
        // Page turn extension.
        gestureExtension = new TurnManager(this, readerView);
        extensions.add(gestureExtension);

        // 内容区域的处理扩展。
        contentExtension = new GestureFeature(this);
        extensions.add(contentExtension);

        // Background drawing extension.
        extensions.add(BackgroundPainter.create(this));
        // Replaceable extensions are indexed by key for replaceExtension().
        extensionIndexes.append(0,
            extensions.size() - 1);

        drawExtension = new ContentController(this,
            readerController.getController());
        extensions.add(drawExtension);

        extensions.add(LoadingView2.create(this));
        extensionIndexes.append(3,
            extensions.size() - 1);

        extensions.add(TitleView.create(this, readerController.getController()));
        extensionIndexes.append(1,
            extensions.size() - 1);

        // Status extension.
        extensions.add(new StatusFeature(this, readerController));
        extensionIndexes.append(2,
            extensions.size() - 1);
    }

    /**
     * Initializes the engine with default parameters.
     *
     * @throws InitEngineException if the engine fails to initialize.
     */
    public void init() throws InitEngineException {
        // Both arguments are null, so openWithSettings builds the default engine settings and,
        // with a view, a fresh ReaderSettings2.
        ReaderSettings2 ReaderSettings = null;
        openWithSettings(null, ReaderSettings);
    }

    /**
     * Initializes the engine.
     *
     * @param engineSettings engine parameters, defaults when null.
     * @throws InitEngineException if the engine fails to initialize.
     */
    public void open(ReaderSettings engineSettings) throws InitEngineException {
        // Reader settings are left null, so with a view they fall back to a new ReaderSettings2.
        openWithSettings(engineSettings, null);
    }

    /**
     * Initializes the engine and, when a view is present, applies the reader settings.
     *
     * @param engineSettings engine parameters, defaults when null.
     * @param readerSettings reader settings, defaults when null.
     * @throws InitEngineException if the engine fails to initialize.
     */
    public void openWithSettings(ReaderSettings engineSettings, ReaderSettings2 readerSettings)
            throws InitEngineException {
        // Engine parameters can be set only before a book is opened; a non-zero book id means a
        // book is open, and a RuntimeException is thrown.
        if (readerController.getController().getBookId() != 0) {
            throw new RuntimeException("书籍已经打开，无法设置引擎参数");
        }
        if (engineSettings == null) {
            engineSettings = ReaderSettings.createDefault(mContext);
        }

        // 初始化引擎。
        engineConfig.initEngine(engineSettings);
        // Without a host view the reader settings argument is ignored: it is neither applied nor
        // sent to the listeners.
        if (readerView != null) {
            if (readerSettings == null) {
                readerSettings = new ReaderSettings2();
            }
            // The config is applied before the listeners are notified, so the listeners see
            // settings that are already in effect.
            engineConfig.applyConfig(readerSettings);
            notifySettingsChanged(readerSettings);
        }
    }

    /**
     * Opens a book asynchronously.
     */
    public void openBook(Object book, Bookmark bookmark, ActionCallback callback) {
        // Opens with no crypto options.
        openBookAsync(book, bookmark, null, callback);
    }

    /**
     * Opens a book asynchronously; initializes the engine first if needed.
     */
    public void openBookAsync(Object book, Bookmark bookmark,
        CryptoParams options, ActionCallback callback) {
        // A failed lazy init is reported through the callback instead of being thrown, and the
        // book is then not opened.
        try {
            // 校验是否已初始化。
            checkParams();
        } catch (InitEngineException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }

        // The wrapper adds a relayout step between the controller's success and the caller's
        // callback, and passes errors straight through.
        readerController.openBookWithCallback(book, bookmark,
            options, new ActionCallback() {
                @Override
                public void onSuccess() {

                    // Only an open with a bookmark triggers the relayout, and
                    // repaginateOnFirstOpen still skips it when there is no view or no page size.
                    if (bookmark != null) {
                        repaginateOnFirstOpen();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(ReadSdkException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
    }

    /**
     * Opens a book at the given position.
     *
     * @throws ReadSdkException if opening fails.
     */
    public void openBookAt(Object book, Bookmark bookmark) throws ReadSdkException {
        // Opens with no crypto options.
        openBookWithOptions(book, bookmark, null);
    }

    /**
     * Opens a book at the given position; initializes the engine first if needed.
     *
     * @throws ReadSdkException if opening fails.
     */
    public void openBookWithOptions(Object book, Bookmark bookmark,
        CryptoParams options) throws ReadSdkException {
        // Step 1> 校验是否已初始化。
        checkParams();
        // Step 2> 打开书籍。
        readerController
            .openBook(book, bookmark, options);
    }

    /**
     * Lazy engine init, which does nothing once the engine is initialised. With a view it goes
     * through init(), which also applies default reader settings and notifies the listeners.
     * Without a view it only initialises the engine with default settings.
     */
    private void checkParams() throws InitEngineException {
        if (readerView != null) {
            if (!engineConfig.isInit()) {
                init();
            }
        } else if (!engineConfig.isInit()) {
            ReaderSettings settings = ReaderSettings.createDefault(mContext);
            engineConfig.initEngine(settings);
        }
    }

    /**
     * Does nothing when no book is open.
     */
    public void applyLayout(CryptoParams options) {
        // A view is required even though a closed book then makes this a no-op.
        checkViewAttached();

        if (!isOpen2()) {
            return;
        }

        engineConfig
            .openChapter(readerController.getController(), options);
    }

    /**
     * @return false when no book is open.
     */
    public boolean findText(String InputContent, String key) {
        checkViewAttached();

        // Short-circuits: with no open book, setFont is never called and the result is false.
        return isOpen2() && engineConfig
            .setFont(readerController.getController(), InputContent, key);
    }

    public void setReaderListener(ChapterResource listener) {
        checkViewAttached();

        readerController.setReadListener(listener);
    }

    public int getPageCount() {
        return readerController.getCurrentPageIndex();
    }

    public void jumpToBookmark(Bookmark bookmark) {
        checkViewAttached();

        readerController.setBookmark(bookmark);
    }

    public void addAnnotation(MarkInfo markInfo) {
        checkViewAttached();

        readerController.recordMark(markInfo);
    }

    public void gotoChapterByKey(String key) {
        checkViewAttached();

        readerController.jumpToUri(key);
    }

    public void gotoChapter(int pageIndex) {
        checkViewAttached();

        readerController.jumpToPage(pageIndex);
    }

    public int getCurrentChapterIndex() {
        checkViewAttached();

        return readerController.nextPage();
    }

    public int getCurrentPage() {
        checkViewAttached();

        return readerController.prevPage();
    }

    /**
     * Relayout after opening at a bookmark. It needs a known page size, which ResizeHandler writes
     * into the settings. For example, before the first size report the width and height are 0, so
     * the method returns without reloading.
     */
    private void repaginateOnFirstOpen() {
        if (readerView == null) {
            return;
        }
        ReaderSettings2 settings = getSettings();
        if (settings.getPageWidth() <= 0 || settings.getPageHeight() <= 0) {
            // 未设置页面大小，不处理。
            return;
        }
        if (SdkConfig.DEBUG) {
            SdkUtils.logTagged("READER", "repaginate on first open.");
        }
        readerController.reloadLayout();
    }

    private boolean isOpen2() {
        return readerController.getController().isOpen();
    }

    public List<TocItem> getPageLines() {

        return readerController.getCatalog();
    }

    /**
     * Gets the current chapter, falling back to the chapter list.
     *
     * @return chapter information or null.
     */
    public ChapterInfo getCurrentChapter() {
        // Example: at index 3, with no chapter from the controller and a list of 5 chapters, the
        // list entry at 3 is returned; an index of -1 or 5 leaves the result null.
        ReadController controller = readerController.getController();
        int ChapterIndex = controller.getChapterIndex();
        ChapterInfo chapterInfo = controller.getChapter(ChapterIndex);
        if (chapterInfo == null) {
            List<ChapterInfo> chapters = getChapters();
            // The bounds check guards against both a negative index and an index past the end of
            // the list.
            if (chapters != null && ChapterIndex >= 0
                && ChapterIndex < chapters.size()) {
                chapterInfo = chapters.get(ChapterIndex);
            }
        }
        return chapterInfo;
    }

    public List<ChapterInfo> getChapters() {

        return readerController.getChapters();
    }

    /**
     * @return the total number of chapters.
     */
    public int getChapterCount() {

        return readerController.getChapterCount();
    }

    public ReaderSettings2 getSettings() {

        return engineConfig.getConfig();
    }

    /**
     * Applies new reader settings and notifies the listeners.
     *
     * @param ReaderSettings new settings.
     * @throws ReadSdkException if applying fails.
     */
    public void updateSettings(ReaderSettings2 ReaderSettings) throws ReadSdkException {
        // Order: the engine config is updated first, then the listeners are notified, then the
        // layout is handled. With a book open the layout is reloaded; otherwise repaginate clears
        // the controller cache. ResizeHandler also calls this on every applied size change.
        checkViewAttached();
        engineConfig.updateConfig(ReaderSettings);
        notifySettingsChanged(ReaderSettings);

        if (readerController.getController().isOpen()) {
            readerController.reloadLayout();
        } else {
            repaginate();
        }
    }

    public void addSettingsListener(SettingsListener listener) {
        // A HashSet, so adding the same listener twice keeps one entry, and the order of
        // notification is not defined.
        settingsListeners.add(listener);
    }

    private void notifySettingsChanged(ReaderSettings2 settings) {
        // Runs synchronously on the caller's thread, once for each registered listener.
        for (SettingsListener listener : settingsListeners) {
            listener.onSettingsChanged(settings);
        }
    }

    public void setPageTurnMode(int effect) {
        checkViewAttached();

        gestureExtension.setTurnType(effect);
    }

    public PageTurnController getPageTurnState() {
        checkViewAttached();

        return gestureExtension.activateAnimator();
    }

    public void resetPageTurn() {
        checkViewAttached();

        gestureExtension.reapplyTurnType();
    }

    public boolean isPageTurning() {
        checkViewAttached();

        return gestureExtension.isAnimating();
    }

    public int getPageTurnMode() {

        return gestureExtension.getTurnType();
    }

    public void setSizeChangeHandler(SizeChangeHandler sizeChangeHandler) {
        checkViewAttached();

        resizeHandler.setSizeChangeHandler(sizeChangeHandler);
    }

    public void setSelectionListener(Measurer selectionListener) {
        checkViewAttached();

        contentExtension.setZoneDetector(selectionListener);
    }

    public void setDrawListener(ImageEventListener drawListener) {
        checkViewAttached();
        drawExtension.setTapListener(drawListener);
    }

    public int getCurrentHorizontalZone() {

        // Delegates with a null event rather than a real touch.
        return getHorizontalZone(null);
    }

    public int getCurrentVerticalZone() {

        // Delegates with a null event rather than a real touch.
        return getVerticalZone(null);
    }

    /**
     * A tap's zone 2 turns back, zone 1 forward. The turn handlers' turnToPrevPage moves forward
     * (to getFirstMark's page, as the auto turn uses it) and turnToNextPage back.
     */
    public int getHorizontalZone(MotionEvent event) {
        checkViewAttached();

        return gestureExtension.turnToNextPage(event);
    }

    public int getVerticalZone(MotionEvent event) {
        checkViewAttached();

        return gestureExtension.turnToPrevPage(event);
    }

    public boolean isAnimating() {
        checkViewAttached();

        return readerController.isDrawing();
    }

    /**
     * Adds an extension; must be called before onResume.
     */
    public void addExtension(ReaderFeature extension) {
        // Once the view reports render-ready, adding an extension throws a RuntimeException.
        checkViewAttached();
        if (readerView.isRenderReady()) {
            throw new RuntimeException("需要在 onResume 之前添加扩展项目。");
        }

        // Appended after the built-ins and given no key in extensionIndexes, so it cannot later be
        // replaced by key.
        extensions.add(extension);
    }

    /**
     * Replaces a built-in extension; must be called before onResume.
     *
     * @param replaceableExtension key of the extension to replace.
     * @param extension new extension.
     */
    public void replaceExtension(int replaceableExtension,
        ReaderFeature extension) {
        checkViewAttached();
        if (readerView.isRenderReady()) {
            throw new RuntimeException("需要在 onResume 之前替换扩展项目。");
        }

        // Unknown keys yield -1. After onDestroy clears the list, even known keys fail the size
        // check.
        int index = extensionIndexes.get(replaceableExtension, -1);
        if (index < 0 || index >= extensions.size()) {
            throw new IndexOutOfBoundsException(
                "无效的扩展键值，请使用 ReplaceableExtension 中的值。");
        }
        // The loading slot's layer keeps LoadingView2's rule: it draws only while a page is not
        // composed.
        if (replaceableExtension == 3) {
            // The list receives the wrapper, not the extension that was passed in, so the
            // setEnable call below acts on the wrapper.
            extension = whileNotComposed(extension.getPageListener());
        }
        // 关闭被替换项，启用新增项。
        extensions.get(index).setEnable(false);
        // set keeps the position, so the recorded indexes of every other extension stay valid.
        extensions.set(index, extension);
        extension.setEnable(true);
    }

    /**
     * Builds a feature whose page listener always forwards size changes and recycle events, but
     * forwards drawPage only for marks that are not composed.
     */
    private ReaderFeature whileNotComposed(final PageEventListener layer) {
        return ConfiguredFeature.create(this, new PageEventAdapter(this) {
            @Override
            public void onSizeChanged(int width, int height) {
                layer.onSizeChanged(width, height);
            }

            @Override
            public void drawPage(MarkInfo mark, Bitmap page) {
                if (!mark.isComposed()) {
                    layer.drawPage(mark, page);
                }
            }

            @Override
            public void onPageRecycled(MarkInfo mark) {
                layer.onPageRecycled(mark);
            }
        });
    }

    public Bookmark getCurrentBookmark() {
        checkViewAttached();
        return readerController.getBookmark();
    }

    public boolean hasContent() {
        checkViewAttached();

        return readerController.isFinished();
    }

    public String getChapterTitle(int pageIndex) {
        checkViewAttached();

        return readerController.getChapterName(pageIndex);
    }

    public List<SentenceInfo> getPageElements() {
        checkViewAttached();

        return readerController.getAnnotations();
    }

    public float getProgress() {
        checkViewAttached();

        return readerController.getProgress();
    }

    public void repaginate() {
        checkViewAttached();

        // Repaginating only clears the controller's cache.
        readerController.clearCache();
    }

    public void removeAnnotation(MarkInfo markInfo) {
        checkViewAttached();

        readerController.releaseMark(markInfo);
    }

    public void setColorScheme(PageEventListener listener) {
        checkViewAttached();

        readerController.setConfig(listener);
    }

    public void onStart() {
        checkViewAttached();

        // onStart resumes the view; onResume separately resumes the controller and the extensions.
        readerView.onResume();
    }

    public void onResume() {
        checkViewAttached();

        // The controller resumes first, then each extension in list order.
        readerController.onResume();
        for (ReaderFeature extension : extensions) {
            extension.onResume();
        }

        // Refresh the page.
        if (handler != null && isOpen2()) {
            // Posted rather than run inline, so the repaginate happens on a later main-loop pass
            // after this method returns. The handler is non-null whenever checkViewAttached has
            // passed, because both exist only with a view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    repaginate();
                }
            });
        }
    }

    public void onPause() {
        checkViewAttached();

        // The bitmap manager is paused first and the controller last, the reverse of onResume,
        // where the controller comes before the extensions.
        BitmapManager.getInstance().onPause();

        for (ReaderFeature extension : extensions) {
            extension.onPause();
        }
        readerController.onPause();
    }

    public void onStop() {
        checkViewAttached();

        // Mirrors onStart by pausing the view.
        readerView.onPause();
    }

    /**
     * Does nothing when no book is open.
     */
    public void refreshRender() {
        if (!isOpen2()) {
            return;
        }

        // Refreshing means recycling through the controller, and only while a book is open.
        readerController.recycle();
    }

    /**
     * Works with or without a host view, since it skips checkViewAttached and null-checks
     * resizeHandler. After the list is cleared, replaceExtension throws for every key.
     */
    public void onDestroy() {
        extensions.clear();
        readerController.onDestroy();

        BitmapManager.getInstance().onDestroy();

        if (resizeHandler != null) {
            resizeHandler.onDestroy();
        }
        // Resets a static position that is shared across all instances.
        PageEvents.resetLastPosition();
    }

    private void checkViewAttached() {
        if (readerView == null) {
            // A NullPointerException is thrown on purpose as the signal that no view was supplied.
            throw new NullPointerException("无页面情况不提供该功能，请在初始化时传入IReaderView。");
        }
    }

    /** SDK and engine versions. */
    public static String getVersion() {
        // A fixed SDK version string joined with the version reported by the engine.
        return "ReaderSdk V1.01.11; Engine V" + AthenaHelper.getVersion();
    }

    public static void setLogHandler(NativeLoader loader) {
        AthenaHelper.setSoLoader(loader);
    }
}
