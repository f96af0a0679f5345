/*
 * Hosts an e-book reader screen that fixes its orientation from the reader settings, loads book
 * parameters from the shared object cache under "reader_params", and then rebuilds the reader. The
 * rebuild runs resetReader, which calls initView and then loadBook: loadBook creates the view and
 * engine, then loadBookInfo resolves the book detail on a worker thread. On the UI thread the book
 * is then opened as a local file, through catalog-based reader plugins, or through a network
 * publication fetch. The view, engine, helper and catalog fields are replaced on every reload and
 * torn down by releaseResources, which runs on destroy, on a new intent and on an account switch.
 * Screen broadcasts flip the orientation setting while the device sleeps in landscape and flip it
 * back on unlock.
 */
package com.melnetro.android.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.cache.ObjectCache;
import com.bravadex.android.utils.event.bus.EventBus;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.book.format.FormatDetector;
import com.melnetro.android.book.model.BookDetail;
import com.melnetro.android.book.model.PublicationResult;
import com.melnetro.android.book.publication.NetworkPublicationFetcher;
import com.melnetro.android.book.publication.PublicationCallbackRegistry;
import com.melnetro.android.book.publication.PublicationFetcher;
import com.melnetro.android.book.publication.PublicationTaskHost;
import com.melnetro.android.book.session.ReaderSessionHelper;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.stats.AppLogger;
import com.melnetro.android.device.DeviceUtils;
import com.melnetro.android.features.bookshelf.data.BookShelfBookmarkHelper;
import com.melnetro.android.features.bookshelf.data.BookShelfEvent;
import com.melnetro.android.features.bookshelf.data.BookShelfManager;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderEngine;
import com.melnetro.android.reader.api.ReaderHelper;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.BookInfoUpdater;
import com.melnetro.android.reader.business.BookPublicationHelper;
import com.melnetro.android.reader.business.BookStatusHelper;
import com.melnetro.android.reader.business.CatalogEventHandler;
import com.melnetro.android.reader.business.ReaderBusinessCallback;
import com.melnetro.android.reader.business.ReaderBusinessImpl;
import com.melnetro.android.reader.business.ReaderCacheManager;
import com.melnetro.android.reader.business.ReaderCallback;
import com.melnetro.android.reader.business.ReaderCatalogManager;
import com.melnetro.android.reader.business.ReaderEngineImpl;
import com.melnetro.android.reader.business.ReaderInfoManager;
import com.melnetro.android.reader.business.ReaderPlugin;
import com.melnetro.android.reader.business.ReaderTask;
import com.melnetro.android.reader.business.catalog.CatalogModel;
import com.melnetro.android.reader.business.catalog.CatalogModelFactory;
import com.melnetro.android.reader.business.catalog.ChapterListener;
import com.melnetro.android.reader.business.core.ReaderBusinessCore;
import com.melnetro.android.reader.business.format.FormatUtils;
import com.melnetro.android.reader.business.params.BookParams;
import com.melnetro.android.reader.business.params.FormatHandler;
import com.melnetro.android.reader.business.publication.PublicationCatalogEvent;
import com.melnetro.android.reader.business.publication.PublicationFormatPlugin;
import com.melnetro.android.reader.business.publication.PublicationReaderPlugin;
import com.melnetro.android.reader.business.view.CatalogViewEvent;
import com.melnetro.android.reader.business.view.CatalogViewService;
import com.melnetro.android.reader.business.view.DrawerPanel;
import com.melnetro.android.reader.business.view.ReaderMenuView;
import com.melnetro.android.reader.cache.BookCache;
import com.melnetro.android.reader.core.config.ReaderConfig;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.ReaderChapterInfo;
import com.melnetro.android.reader.model.ReaderPageInfo;
import com.melnetro.android.reader.model.ReaderScreenState;
import com.melnetro.android.reader.toast.ToastHelper;
import com.melnetro.android.reader.util.ScreenUtils;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.reader.view.ReaderView;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * 电子阅读器界面Activity
 */

public class ReaderBaseActivity extends DrawerActivity implements ReaderCallback {

    /**
     * Gates the debug log lines in the screen-state handlers.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    // 出版物数据获取
    protected PublicationFetcher publicationFetcher;
    // 书籍参数
    protected BookParams bookParams; // 书籍参数
    // 书籍信息
    protected BookDetail bookInfo = null;
    // 阅读器视图
    protected ReaderView readerView;
    /**
     * Taken from readerView in createReaderEngine, so it stays null until the first engine is
     * built; resume, pause and page turns use it.
     */
    protected IReaderView iReaderView;
    /**
     * Also taken from readerView in createReaderEngine, and replaced on every reload.
     */
    protected CatalogViewService catalogViewService;

    /**
     * Set to the drawer layout each time initView rebuilds the content view.
     */
    protected ViewGroup contentContainer;

    // 阅读器引擎
    private ReaderEngine readerEngine;
    /**
     * Set to a ReaderPlugin on the catalog path, or to a PublicationFormatPlugin when a
     * publication resolves to a file without the ".tepub" suffix; destroyed in releaseResources.
     */
    private ReaderHelper readerHelper;

    /**
     * Replaced by whichever open path runs, then handed to readerView so catalog actions reach the
     * right handler.
     */
    private CatalogViewEvent catalogViewEvent;
    /**
     * Rebuilt on each open path with that path's data source: the callback registry for catalog
     * books, the publication fetcher for publications.
     */
    private FormatHandler formatHandler;
    /**
     * Only created in initReaderPlugins; it stays null for local and publication books, so every
     * use of it is null-checked.
     */
    private CatalogModel chapterManager;

    /**
     * Holds a BookStatusHelper built in initReaderPlugins; it is null on the other open paths.
     */
    protected ReaderSessionHelper bookStatusHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before any view exists, so the first layout already uses
        // the orientation stored in the settings.
        super.onCreate(savedInstanceState);
        if (ReaderSettings.getInstance(this).isPortrait()) {
            // Portrait is used when the setting says portrait, and landscape in every other case.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The screen receiver is registered even if loading the parameters finished the activity;
        // onDestroy unregisters it in either case.
        loadReaderParams();// 初始化阅读器
        // Screen-off, screen-on and user-present broadcasts drive the orientation state machine
        // further down.
        registerScreenReceiver();
    }

    @Override
    protected DrawerPanel createDrawerPanel() {
        // Relies on initView having already built readerView before the drawer asks for its panel.
        return readerView.getDrawerPanel();
    }

    @Override
    protected View getContentView() {
        // The catalog view of the current readerView serves as the drawer's content.
        return readerView.getCatalogView();
    }

    private void loadReaderParams() {
        // 载入阅读参数
        BookParams oldBookParams = bookParams;
        // A cached value replaces the field only if it really is a BookParams; otherwise the
        // previous parameters stay, so a new intent with no new cache entry reloads the same book.
        Object paramsObj = ObjectCache.get("reader_params");
        if (paramsObj instanceof BookParams) {
            bookParams = (BookParams) paramsObj;
        }
        // 初始化阅读器
        if (bookParams == null) {
            // Only reached when nothing usable was ever cached, on the first load with an empty
            // cache.
            ToastHelper.show(R.string.bookinfo_error);
            finish();
        } else {
            // 缺少用户ID时使用当前账号
            if (TextUtils.isEmpty(bookParams.getUserId())) {
                // An empty user id is filled from the signed-in account, so cache lookups and
                // detail fetches use that account.
                String userId = AccountUtils.getUserId();
                bookParams.setUserId(userId);
            }
            // The previous parameters are passed so the old reader is paused and released before a
            // new one is built; on the first create they are null and nothing is released.
            resetReader(oldBookParams, bookParams);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the cache already holds the current parameters and detail;
        // loadReaderParams and loadBook read them back when the activity is recreated.
        saveReaderState();
        super.onSaveInstanceState(outState);
    }

    /**
     * Null values are skipped, so an earlier cache entry is not overwritten with null.
     */
    private void saveReaderState() {
        if (bookParams != null) {
            ObjectCache.put("reader_params", bookParams);
        }
        if (bookInfo != null) {
            ObjectCache.put("reader_bookInfo", bookInfo);
        }
    }

    // 重置Reader
    private void resetReader(BookParams oldParams, BookParams params) {
        // Covers callers that pass null even after loadReaderParams has checked it.
        if (params == null) {
            ToastHelper.show(R.string.bookinfo_error);
            finish();
            return;
        }

        if (oldParams != null) { // 保存旧数据
            // Pause runs before release because pauseReader needs the live engine to save the
            // reading record.
            pauseReader(oldParams);
            releaseResources();
        }

        // A new view is built every time, and loadBook then builds a new engine bound to it.
        initView();
        loadBook();
    }

    // 释放ReaderEngine和ReaderHelper
    private void releaseResources() {
        // Each part is destroyed only if it exists, so this also runs after a partial setup or a
        // second time.
        if (readerEngine != null) {
            readerEngine.onDestroy();
        }

        if (readerHelper != null) {
            readerHelper.onDestroy();
        }

        if (readerView != null) {
            readerView.onDestroy();
        }

        // These singleton managers are shared by the whole process, so their state is cleared
        // along with this reader.
        ReaderInfoManager.getInstance().destroy();
        // 清空缓存管理器中的数据
        ReaderCacheManager.getInstance().destroy();

        // Unregistering also runs when the listener was never registered, because registration
        // only happens after a book opens.
        AccountManager.getInstance().unregisterListener(accountListener);

        ReaderCatalogManager.getInstance().destroy();

        // 撤销章节信息管理器的更新监听
        if (chapterManager != null) {
            // The listener is removed from the old catalog model before chapterManager is replaced
            // on the next load.
            chapterManager.removeListener(chapterListener);
        }

        if (bookStatusHelper != null) {
            bookStatusHelper.onDestroy();
        }
    }

    // 当旧的参数存在的时候，需要将阅读记录保存
    private void pauseReader(BookParams param) {
        // Does nothing before the first engine exists.
        if (readerEngine != null) {
            // 书架存在，则保存阅读记录
            if (param != null && BookShelfManager.getInstance().getBook(param.getBookId()) != null) {
                readerEngine.saveReadingRecord(param);
            }
            readerEngine.onPause();
        }
    }

    /** 初始化阅读器视图 */
    private void initView() {
        // setContentView swaps out the old reader view completely, so listeners and overlays on
        // the old view are dropped.
        readerView = new ReaderView(this);
        setContentView(readerView);

        // The drawer layout is looked up again because the content view has just been replaced.
        contentContainer = getDrawerLayout();
    }

    // 构建ReaderEngine
    private void createReaderEngine(BookInfo bi) {
        // 构建ReaderEngine并进行交联
        iReaderView = readerView.getIReaderView();
        catalogViewService = readerView.getCatalogViewService();

		// The device values for the engine are taken from this context's display metrics.
		ReaderConfig config = buildReaderConfig(this);
        // The engine renders into the view's IReaderView and uses this activity as its callback.
        readerEngine = new ReaderEngineImpl(this, iReaderView, bi, config);
        readerView.bindReader(bi, readerEngine, this);

        // The business layer gets this activity both as context and as callback, together with the
        // current parameters and engine.
        ReaderBusinessImpl iBusiness = new ReaderBusinessImpl(this, this, bookParams, readerEngine);
        iReaderView.setBusiness(iBusiness);

        // 生命周期
        readerView.onReaderCreated();

        AppLogger.logBookOpen(bi);
    }

    /**
     * Runs two chained tasks: the worker task returns a Boolean telling whether the book can be
     * opened, and the UI task receives it as its argument and opens the book or finishes the
     * activity.
     */
    private void loadBookInfo(final String userId, final String bookId, final int type, final BookDetail bookInfo,
                              final BookInfo readerBookInfo) {
        // Fails fast, because the worker task dereferences bookParams and the cache lookups need a
        // book id.
        if (TextUtils.isEmpty(bookId) || bookParams == null) {
            ToastHelper.show(R.string.bookinfo_error);
            finish();
            return;
        }

        TaskManager mgr = new TaskManager("get_book_info");

        mgr.next(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public Object onExecute(TaskManager manager, Object arg) {
                // Stays empty when no detail can be obtained, so the fallback check below cannot
                // supply a file URL.
                String path = "";
                if (bookInfo != null) {
                    // A detail restored by loadBook is put back into BookCache and used as it is,
                    // with no staleness check.
                    BookCache.getInstance().put(bookInfo);

                    path = bookInfo.getFileUrl();
                    onBookInfoUpdated(readerBookInfo, bookInfo);
                    AppLogger.logBookState(bookInfo.getBookState());
                } else {
                    // The cache is keyed by user and book, so switching accounts misses the cache
                    // and fetches a new detail.
                    BookDetail bi = BookCache.getInstance().get(userId, bookId);
                    if (bi == null) {
                        bi = BookPublicationHelper.fetchBookDetail(userId, bookId, type);
                    } else {
                        // 超过5分钟，需要重新获取
                        if (Math.abs(bi.getUpdateTime() - System.currentTimeMillis()) >= 300 * 1000) {
                            // The old token is read before the refetch replaces bi.
                            String oldAuthToken = bi.getAuthToken();
                            bi = BookPublicationHelper.fetchBookDetail(userId, bookId, type);
                            // When the refreshed detail is not authorized but the old one had a
                            // token, the cached token is cleared, so it is not reused.
                            if (bi != null && !bi.isAuthorized() && !TextUtils.isEmpty(oldAuthToken)) {
                                BookCache.getInstance().setAuthToken(userId, bookId, "");
                            }
                        }
                    }

                    // bi is null when the fetch failed; the parameters below can still make the
                    // book usable.
                    if (bi != null) {
                        path = bi.getFileUrl();
                        onBookInfoUpdated(readerBookInfo, bi);
                        // This field is written from the worker thread; the UI task that follows
                        // runs after this task has returned.
                        ReaderBaseActivity.this.bookInfo = bi;

                        AppLogger.logBookState(bi.getBookState());
                    }
                }

                String format = bookParams.getFormat();
                String fileUrl = bookParams.getFileUrl();

                boolean usable = false;

                // The book counts as usable if the parameters already carry a format or a file
                // URL. Otherwise the detail's URL is copied in: with format "", fileUrl "" and
                // path "p", fileUrl becomes "p" and usable becomes true.
                if (!TextUtils.isEmpty(format) || !TextUtils.isEmpty(fileUrl)) {
                    usable = true;
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        bookParams.setFileUrl(path);
                        usable = true;
                    }
                }

                // The boxed Boolean becomes the argument of the next task.
                return usable;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager manager, Object arg) {
                boolean usable = false;
                // Any argument other than a Boolean is read as not usable.
                if (arg != null && arg instanceof Boolean) {
                    usable = (Boolean)arg;
                }

                if (usable) {
                    openBookByType(readerBookInfo);
                } else {
                    // Any failure to obtain a format or URL is shown as a network error.
                    ToastHelper.show(R.string.no_network);
                    ReaderBaseActivity.this.finish();
                }

                // The load is logged as finished whether the book opened or the activity is
                // closing.
                AppLogger.logLoadFinished();

                return null;
            }
        });

        // Nothing runs until execute is called; both tasks are queued first.
        mgr.execute();

    }

    // 根据不同type采用不同打开方式
    private void openBookByType(BookInfo bi) {
        // The source type alone decides between a local file and an online book.
        if (FormatUtils.isLocalBook(bookParams.getSourceType())) {
            openLocalFile(bi);
        } else { // ONLINE
            openByFormat(bi);
        }

        // The engine's onCreate runs right after the open call is made; on the publication path
        // the book itself is opened later, when the fetch completes.
        readerEngine.onCreate();

        // 无论是否登录都进行监听
        registerAccountListener();
    }

    // 打开本地书籍
    private void openLocalFile(BookInfo readerBookInfo) {
        // For local books the book id is the file path, and the local format is parsed from it.
        String path = readerBookInfo.getBookId();
        if (!TextUtils.isEmpty(path)) {
            int format = BookInfo.parseLocalFormat(path);
            bookParams.setLocalFormat(format);

            readerBookInfo.setFilePath(path);
            // Opened directly, with no detail fetch and no plugins.
            readerEngine.openBook(readerBookInfo);

        } else {
            ToastHelper.show(R.string.reader_book_file_notfound);
            finish();
        }
    }

    // 打开在线书籍
    private void openByFormat(BookInfo readerBookInfo) {
        String fileUrl = bookParams.getFileUrl();
        String format = bookParams.getFormat();
        // A format is detected from the URL only when none was given; a given format is never
        // checked against the URL.
        if (TextUtils.isEmpty(format) && !TextUtils.isEmpty(fileUrl)) {
            format = FormatDetector.detectFormat(fileUrl);
        }

        // An empty format means detection failed too.
        if (TextUtils.isEmpty(format)) {
            ToastHelper.show(R.string.book_unsupport);
            finish();
        } else {
            // The resolved format is written back so createFormatHandler and later reloads use it.
            bookParams.setFormat(format);

            readerBookInfo.setFormat(format);

            // Only "1" and "2" start a load here; any other non-empty format leaves the engine
            // with no book opened by this method.
            if ("1".equals(format)) {
                initReaderPlugins(readerBookInfo);
            } else if ("2".equals(format)) { // 2:publication
                fetchBookPublication(readerBookInfo, false, false);
            }
        }
    }


    @Override
    public void onBookInfoUpdated(BookInfo bi, BookDetail bookInfo) {
        // Called from the worker thread in loadBookInfo, with a detail that may be null; the shelf
        // entry is only updated when a detail exists.
        BookInfoUpdater.update(bi, bookInfo);

        if (bookInfo != null) {
            BookShelfManager.updateBook(bookInfo.getBookId());
        }
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ReaderMenuView getReaderMenu() {
        // Null before initView has run; callers such as addBookmark check for it.
        if (readerView != null) {
            return readerView.getReaderMenu(getTaskManager());
        } else {
            return null;
        }
    }

    // 在阅读视图上添加遮罩视图
    @Override
    public void showOverlay() {
        // Created once and then reused for the life of the activity.
        if (placeholderView == null) {
            placeholderView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            placeholderView.setLayoutParams(lp);
        }
        // A view can have only one parent, and addView throws if it already has one, so the
        // overlay is detached first; after a reload its parent may be an old reader view.
        final ViewGroup parent = (ViewGroup) placeholderView.getParent();
        if (parent != null) {
            parent.removeView(placeholderView);
        }
        // Added as the last child, so it sits above all other reader content.
        readerView.addView(placeholderView);
    }
    /**
     * The overlay added by showOverlay; it is removed only when it is the topmost child of
     * readerView.
     */
    private View placeholderView = null;

    // 抽屉关闭时移除最上层的遮罩视图
    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // An overlay covered by a later child is left in place.
        final int count = readerView.getChildCount();
        if (count > 0 && readerView.getChildAt(count - 1) == placeholderView) {
            readerView.removeView(placeholderView);
        }
    }

    /**
     * Catalog path: builds the catalog model, the status helper, the catalog events and the format
     * handler around the already created engine, then starts a ReaderTask to load the content.
     */
    private void initReaderPlugins(BookInfo readerBookInfo) {
        // The catalog model is keyed by book id, type and source id, taken from the reader's
        // BookInfo.
        chapterManager = CatalogModelFactory.create(
                readerBookInfo.getBookId(), readerBookInfo.getBookType(), readerBookInfo.getSourceId());

        // 阅读器数据加载回调
        PublicationCallbackRegistry pubCallbackRegistry = new PublicationTaskHost(this);

        // The status helper is registered as the callback of the registry that later feeds the
        // format handler.
        bookStatusHelper = new BookStatusHelper(this, bookParams, chapterManager, readerEngine);
        pubCallbackRegistry.setCallback(bookStatusHelper);

        catalogViewEvent = new CatalogEventHandler(
                this, bookStatusHelper, readerEngine);
        readerView.setCatalogViewEvent(catalogViewEvent);
        // The book is opened before the catalog refresh and the listener registration, so the
        // first refresh sees the opened book.
        readerEngine.openBook(readerBookInfo);
        // 刷新目录操作
        notifyCatalogChanged();
        // 刷新目录监听注册
        registerCatalogListener();

        // The handler reads from the callback registry, so loaded data passes through
        // bookStatusHelper.
        formatHandler = FormatUtils.createFormatHandler(bookParams.getFormat(), this, bookParams);
        formatHandler.setDataSource(pubCallbackRegistry);

        readerHelper = new ReaderPlugin(bookParams, readerEngine, formatHandler);
        readerEngine.setReaderHelper(readerHelper);

        // This activity becomes the reader callback of the business core that the task reports to.
        ReaderBusinessCallback iBusiness = new ReaderBusinessCore(readerEngine);
        iBusiness.setReaderCallback(this);

        // The application context is used here, not this activity, when the task is built.
        ReaderTask rt = new ReaderTask(BaseApplication.getAppContext(), formatHandler,
                true, readerBookInfo);
        rt.setBusinessCallback(iBusiness);
        rt.start();
    }

    /**
     * Has no effect on paths that do not create bookStatusHelper.
     */
    private void notifyCatalogChanged() {
        if (bookStatusHelper != null) {
            bookStatusHelper.refresh();
        }
    }

    private void registerCatalogListener() {
        if (chapterManager != null) {
            chapterManager.addListener(chapterListener);
        }
    }

    /**
     * Decides whether a cached detail may be reused, builds a fresh engine, then starts the detail
     * load.
     */
    private void loadBook() {
        //检查书籍参数合法性
        if (bookParams == null) {
            ToastHelper.show(R.string.bookinfo_error);
            finish();
            return;
        }

        // After any reload readerEngine is already set, because releaseResources does not clear
        // the field, so a cached detail is dropped and fetched again.
        Object obj = ObjectCache.get("reader_bookInfo");
        // A saved detail is only reused on the first load of this instance and only for the same book.
        if (readerEngine == null && obj instanceof BookDetail
                && TextUtils.equals(((BookDetail) obj).getBookId(), bookParams.getBookId())) {
            this.bookInfo = (BookDetail) obj;
        } else {
            this.bookInfo = null;
        }

        // A fresh BookInfo is built from the parameters on every load, so no page state carries
        // over from an earlier book.
        BookInfo readerBookInfo = new BookInfo(bookParams);
        // The engine exists before the detail is known, so the view is bound right away while
        // loading continues.
        createReaderEngine(readerBookInfo);

        String bookId = bookParams.getBookId();
        loadBookInfo(bookParams.getUserId(), bookId, bookParams.getBookType(), this.bookInfo, readerBookInfo);
    }

    /**
     * Every chapter change refreshes the catalog through bookStatusHelper; the index and name are
     * not used.
     */
    ChapterListener chapterListener = new ChapterListener() {

        @Override
        public void onChapterChanged(String index, String name) {
            notifyCatalogChanged();
        }

    };

    /**
     * Called only after a book has been opened.
     */
    private void registerAccountListener() {
        AccountManager.getInstance().registerListener(accountListener);
    }

    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(AccountInfo lastAccountInfo, AccountInfo curAccountInfo) {
            // Account changes before a book is loaded, or after bookParams is lost, are ignored.
            if (bookParams == null || readerEngine == null) {
                return;
            }
            String lastUid = lastAccountInfo.userId;
            String curUid = curAccountInfo.userId;
            // 账号变化后重新加载阅读器
            if (!TextUtils.isEmpty(curUid) && !curUid.equals(lastUid)) {
                // The same steps as resetReader, except that the same params object is reused with
                // only the user id changed.
                pauseReader(bookParams);
                releaseResources();
                bookParams.setUserId(curUid);
                initView();
                loadBook();
            }
        }
    };

    @Override
    public void onBookReady() {
        // Posted to the UI thread because callers may be on a worker thread, and the view must
        // only be touched from the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerView != null) {
                    readerView.onBookLoaded();
                }
                onReaderReady();
            }
        });
    }

    /**
     * Empty hook that runs on the UI thread once the book has loaded; subclasses override it.
     */
    protected void onReaderReady() {
    }

    @Override
    public void fetchBookPublication(final BookInfo readerBookInfo,
                                     final boolean isAutoBuy, final boolean isReauth) {
        // A null book is ignored without any message or finish.
        if (readerBookInfo == null) {
            return;
        }

        final String bookId = readerBookInfo.getBookId();
        final int type = readerBookInfo.getBookType();
        // The user id is read from the current account, not from bookParams.
        final String userId = AccountUtils.getUserId();
        final ReaderBaseActivity context = this;
        // A new fetcher is built on each call and kept in the field, because the UI task and the
        // format handler read it from there.
        publicationFetcher = new NetworkPublicationFetcher(context);
        PublicationReaderPlugin readerPlugin = new PublicationReaderPlugin(context, bookParams, readerEngine);
        publicationFetcher.setCallback(readerPlugin);

        // Publication books get their own catalog event handler, replacing any earlier one.
        catalogViewEvent = new PublicationCatalogEvent(context, context, readerEngine);
        readerView.setCatalogViewEvent(catalogViewEvent);

        TaskManager mgr = new TaskManager("book_publication_fetch");
        mgr.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object arg) {
                // 获取Publication数据
                PublicationResult pubResult = publicationFetcher.fetch(context, userId,
                        bookId, type);
                // The result may be null; the UI task treats null as closing the book.
                return pubResult;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager manager, Object arg) {
                PublicationResult result = (PublicationResult) arg;
                // A null result closes the reader with a generic message.
                if (result == null) {
                    ToastHelper.show(R.string.book_close);
                    ReaderBaseActivity.this.finish();
                } else {
                    final int code = result.getCode();
                    // Fatal codes show the server's message and finish; all other codes continue.
                    if (FormatUtils.isFatalCode(code)) {
                        ToastHelper.showText(result.getMessage());
                        ReaderBaseActivity.this.finish();
                    } else {
                        String filePath = result.getFilePath();
                        // With no file, a normal open still shows the book and passes the status
                        // code to the engine; an auto-buy attempt shows a load error instead.
                        if (TextUtils.isEmpty(filePath)) {
                            if (!isAutoBuy) {
                                readerEngine.openBook(readerBookInfo);
                                readerEngine.setStatusCode(code);
                                // Called directly here because no ReaderTask runs on this branch
                                // to report readiness.
                                onBookReady();
                            } else {
                                readerEngine.showLoadError();
                            }
                        } else {
                            // The result's state, extra info and file path are copied into
                            // BookInfo before it is opened.
                            readerBookInfo.setBookState(result.getBookState());
                            readerBookInfo.setExtraInfo(result.getExtraInfo());
                            readerBookInfo.setFilePath(filePath);

                            if (filePath.endsWith(".tepub")) {
                                // On re-authorization the current chapter, page and offset are
                                // copied into the chapter info, so the reopened book stays on the
                                // same page.
                                if (isReauth) { // 沿用当前阅读页的位置信息
                                    if (readerEngine != null) {
                                        ReaderPageInfo pageInfo = readerEngine.getCurrentPageInfo();
                                        if (pageInfo != null) {
                                            ReaderChapterInfo view = readerBookInfo.getChapterInfo();
                                            if (view != null) {
                                                view.setChapterIndex(pageInfo.getChapterIndex());
                                                view.setPageIndex(pageInfo.getPageIndex());
                                                view.setOffset(pageInfo.getOffset());
                                            }
                                        }
                                    }
                                } else {
                                    // A first open records the status code instead of a position.
                                    ReaderChapterInfo view = readerBookInfo.getChapterInfo();
                                    if (view != null) {
                                        view.setStatusCode(result.getCode());
                                    }
                                }
                                if (readerEngine != null) {
                                    readerEngine.openBook(readerBookInfo);
                                }
                            } else {
                                // Files without the ".tepub" suffix also get a new format handler
                                // fed by the fetcher and a publication plugin as the helper; the
                                // ".tepub" branch keeps the existing helper.
                                ReaderChapterInfo view = readerBookInfo.getChapterInfo();
                                if (view != null) {
                                    view.setStatusCode(result.getCode());
                                }
                                readerEngine.openBook(readerBookInfo);
                                formatHandler = FormatUtils.createFormatHandler(bookParams.getFormat(), ReaderBaseActivity.this, bookParams);
                                formatHandler.setDataSource(publicationFetcher);

                                readerHelper = new PublicationFormatPlugin(bookParams, readerEngine, formatHandler);
                                readerEngine.setReaderHelper(readerHelper);
                            }
                        }
                    }
                }
                return null;
            }
        });
        mgr.execute();
    }

    @Override
    public void showMessage(String message) {
        ToastHelper.showText(message);
    }

    /**
     * 获取用于进行横竖屏初始化的WindowState对象
     */
    private ReaderScreenState buildReadState() {
        // Null unless the orientation lock is on; a locked state carries only the force flag.
        ReaderScreenState windowState = null;
        ReaderSettings settings = ReaderSettings.getInstance(this);
        if (settings.isOrientationLocked()) {
            windowState = new ReaderScreenState();
            windowState.setForce(true);
        }

        return windowState;
    }

	/**
	 * Builds the engine's device config from this context's display metrics, the device id and the
	 * build manufacturer.
	 */
	private ReaderConfig buildReaderConfig(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		int dpi = dm.densityDpi;
		int density = dm.densityDpi;
		
		ReaderConfig config = new ReaderConfig();
		config.setDeviceId(DeviceUtils.getDeviceId(context));
		config.setXDpi(dpi);
		config.setYDpi(density);
		config.setManufacturer(Build.MANUFACTURER);
		
		return config;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The engine is resumed before the screen state is applied, so the layout refresh runs on
        // a live engine.
        if (readerEngine != null) {
            readerEngine.onResume();
        }
        // Refreshes the layout for the current orientation each time the activity comes back.
        applyReadState();

        readerView.onReaderResumed();
    }

    // 根据横竖屏设置进行切换
    private void applyReadState() {
        // A locked orientation goes through the engine's screen-state path; otherwise the view's
        // layout and content are simply refreshed.
        ReaderScreenState readState = buildReadState();
        if (readState != null && readState.isForce()) {
            // 横竖屏切换
            if (!readState.isKeepLayout()) {
                iReaderView.refreshLayout();
            }
            if (readerEngine != null) {
                readerEngine.applyScreenState(readState);
                // The panel width is updated only when the engine state asks for a resize.
                if (readState.isResizeNeeded()) {
                    updatePanelWidth();
                }
            }
        } else {
            iReaderView.refreshLayout();
            iReaderView.refreshContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view pauses before the reading record is saved.
        iReaderView.pause();
        // Saves the reading record for shelf books each time the activity leaves the foreground.
        pauseReader(bookParams);

        // A shelf event carrying the current parameters is posted on every pause.
        BookShelfEvent se = new BookShelfEvent();
        se.event = 5;
        se.info = bookParams;
        EventBus.post(se);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same teardown used before a reload, run a final time.
        releaseResources(); // 释放资源
        unregisterScreenReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored, but the parameters are read again from the object cache, not
        // from the intent.
        setIntent(intent);
        loadReaderParams(); // 更新阅读器
    }

    protected void updateBookPage(boolean isNextPage) {
        // Page turns are ignored while the view is busy, a panel is open or a dialog is showing.
        if (readerView != null && readerView.isBusy()) {
            return;
        }

        if (readerView != null && readerView.isPanelShowing()) {
            return;
        }

        if (readerView != null && readerView.isDialogShowing()) {
            return;
        }

        // A turn also needs the render view to be ready and not animating, so a turn during an
        // animation is dropped, not queued.
        if (iReaderView != null && !iReaderView.isAnimating() && iReaderView.isReady()) {
            iReaderView.turnPage(isNextPage);
        }
    }

    protected boolean isReadingInProgress() {
        boolean isReadingInProgress = false;
        if (readerEngine != null) {
            // False when there is no engine yet.
            isReadingInProgress = readerEngine.isReading();
        }
        return isReadingInProgress;
    }

    /**
     * screenOffPending means the orientation setting was flipped at screen-off and must be flipped
     * back at unlock; screenLocked means the screen-on handler should still run.
     */
    private boolean screenOffPending = false;
    private boolean screenLocked = false;
    private ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();

    /**
     * Exceptions are swallowed, so unregistering a receiver that is not registered is harmless.
     */
    public void unregisterScreenReceiver() {
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts arrive only while the
     * activity exists.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        /**
         * Holds the action of the latest broadcast.
         */
        private String currentAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three registered actions goes to its own handler; any other action is
            // ignored.
            currentAction = intent.getAction();

            if (Intent.ACTION_USER_PRESENT.equals(currentAction)) {
                ReaderBaseActivity.this.onUserPresent();
            } else if (Intent.ACTION_SCREEN_OFF.equals(currentAction)) {
                ReaderBaseActivity.this.onScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(currentAction)) {
                ReaderBaseActivity.this.onScreenOnResume();
            }
        }

    }

    /**
     * Runs only after onScreenOff flipped the setting; both flags are cleared and the setting is
     * flipped back, then the engine is forced to apply it.
     */
    private void onUserPresent() {
        if (screenOffPending) {
            if (DEBUG) {
                Logger.d("ReaderBaseActivity", "onUserPresent start");
            }
            screenOffPending = false;
            screenLocked = false;
            // 解锁后恢复锁屏前切换掉的横竖屏设置
            ReaderSettings.getInstance(this).setPortrait(!ReaderSettings.getInstance(this).isPortrait(),
                    false);
            // 进行一次横竖屏的检查
            resetReadState();
            if (DEBUG) {
                Logger.d("ReaderBaseActivity", "onUserPresent start");
            }
        }
    }

    private void onScreenOnResume() {
        // Runs only between a flipping screen-off and the next screen-off or unlock.
        if (screenOffPending && screenLocked && readerView != null) {
            readerView.handleScreenOn();

        }
    }

    /**
     * Trace with landscape set and the screen in landscape: the setting flips, both flags become
     * true. A second screen-off before unlock calls handleScreenOff and clears screenLocked; the
     * setting is now portrait, so no second flip happens, and unlock flips it back once.
     */
    private void onScreenOff() {
        // The view's screen-off handling runs only on a screen-off that follows an earlier flip.
        if (screenOffPending && screenLocked) {
            if (readerView != null) {
                readerView.handleScreenOff();
            }
            screenLocked = false;
        }

        // 非竖屏设置时，锁屏前切换横竖屏设置
        if (readerEngine != null && !ReaderSettings.getInstance(this).isPortrait()
                && ScreenUtils.isLandscape(this)) {
            ReaderSettings.getInstance(this).setPortrait(
                    !ReaderSettings.getInstance(this).isPortrait(), false);
            resetReadState();
            screenOffPending = true;
            screenLocked = true;
            if (DEBUG) {
                Logger.d("ReaderBaseActivity", "onScreenOff end");
            }
        }
    }

    // 进行横竖屏状态初始化
    private void resetReadState() {
        // Forces a new screen state with no animation; nothing happens before an engine exists.
        ReaderScreenState state;
        if (readerEngine != null) {
            state = new ReaderScreenState();
            state.setForce(true); // 强制更新
            state.setAnimated(false);

            readerEngine.applyScreenState(state);
        }
    }

    @Override
    public void addBookmark(final boolean toast) {
        BookShelfBookmarkHelper.addToShelf(ReaderBaseActivity.this,
                bookInfo, new BookShelfBookmarkHelper.BookmarkCallback() {

                    @Override
                    public void onResult(int code) {
                        ReaderMenuView view = getReaderMenu();
                        // The menu is marked and the optional toast shown only when the callback
                        // reports code 1.
                        if (view != null && code == 1) {
                            view.setBookMark(true);
                            if (toast) {
                                showMessage(getString(R.string.added_bookmark));
                            }
                        }
                    }
                });
    }

    @Override
    public void markBookRead() {
        // The view's BookInfo is always marked; the detail is marked and the shelf bookmark added
        // only when a detail is loaded, and no toast is shown.
        BookInfo bi = null;
        if (readerView != null) {
            bi = readerView.getBookInfo();
        }
        if (bi != null) {
            bi.setBookState(1);
            if (bookInfo != null) {
                bookInfo.setBookState(1);
                addBookmark(false);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // readerView receives the result before super, so it must already exist when a result
        // arrives.
        readerView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
