/*
 * Runs the book reader screen. It reads a book id and reading position from TempStore and loads
 * the book's PayBookInfo on a worker thread. Back on the UI thread it builds a ReaderSdk engine
 * inside a ReaderLayout, wraps the engine in a BookOpener, and attaches page extensions plus the
 * bookmark, note and voice-highlight features that the book source supports. Lifecycle callbacks
 * are passed on to the BookOpener, the layout and ReadTimeRecorder. Download-state and account
 * listeners both lead to refreshDownloadState. That method either reuses the open BookOpener or
 * tears everything down through releaseReader and loads the book again.
 */
package com.bravadex.tmreader.reader.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.EmptyReaderListener;
import com.bravadex.android.readsdk.api.ImageEventListener;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.Measurer;
import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.PageListener;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.SizeChangeHandler;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.exception.InitEngineException;
import com.bravadex.android.readsdk.view.OpenGlReadView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.a.TempStore;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.reader.label.PageController;
import com.bravadex.reader.menu.ReaderSettingMenuView;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.reader.note.highlight.NoteReadManager;
import com.bravadex.tmreader.app.BaseDrawerActivity;
import com.bravadex.tmreader.app.DrawerLifecycle;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfEvent;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookChapterInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.voice.highlight.VoiceHighlightLayer;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.bookdownload.BookDownloadManager;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateInfo;
import com.bravadex.tmreader.common.bookdownload.BookDownloadStateListener;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.reader.book.BookOpener;
import com.bravadex.tmreader.reader.book.LoadListener;
import com.bravadex.tmreader.reader.book.ReaderBase;
import com.bravadex.tmreader.reader.frontispiece.FrontispieceProvider;
import com.bravadex.tmreader.reader.provider.ImageReaderDelegate;
import com.bravadex.tmreader.reader.page.pay.PayPage;
import com.bravadex.tmreader.reader.miaodu.view.BookTagView;
import com.bravadex.tmreader.reader.miaodu.view.ErrorPage;
import com.bravadex.tmreader.reader.miaodu.view.LoadingPage;
import com.bravadex.tmreader.reader.miaodu.view.MiaoduPageLayer;
import com.bravadex.tmreader.reader.miaodu.view.MiaoduTitlePage;
import com.bravadex.tmreader.reader.miaodu.view.RetryPage;
import com.bravadex.tmreader.reader.business.MarkMenuPresenter;
import com.bravadex.tmreader.reader.business.ReaderCallback;
import com.bravadex.tmreader.reader.business.ReaderLocation;
import com.bravadex.tmreader.reader.business.bookmark.BookmarkManager;
import com.bravadex.tmreader.reader.business.bookmark.BookmarkPresenter;
import com.bravadex.tmreader.reader.business.note.NoteCountManager;
import com.bravadex.tmreader.reader.business.note.NoteDrawPresenter;
import com.bravadex.tmreader.reader.business.note.NoteEditor;
import com.bravadex.tmreader.reader.business.note.NoteRepository;
import com.bravadex.tmreader.reader.font.TypefaceManager;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.bravadex.tmreader.reader.systembar.SystemUiHelper;
import com.bravadex.tmreader.reader.view.ReaderLayout;
import com.melnetro.android.AppConfig;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.ut.mini.UTAnalytics;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses may override onCatalogAvailable, which page-content events call with whether the
 * current chapter is cached.
 */
public class ReaderBaseActivity extends BaseDrawerActivity implements ReaderCallback {

    protected ReaderLayout readerLayout;
    /**
     * Engine for the current book, assigned anew by initEngine on each open and handed to the
     * extensions and presenters built in setupReaderFeatures.
     */
    protected ReaderSdk readSdkReader;
    /**
     * Null before the first load and after releaseReader; openLocation treats null as the signal
     * for a full reload, and handlers check for null before using it.
     */
    protected BookOpener readerPresenter;
    /** 书源控制器。 */
    private ReaderBase bookSource;
    /**
     * Last known reading position: set from TempStore, from openLocation and from the live SDK
     * bookmark in refreshDownloadState, and saved by onSaveInstanceState when no engine exists.
     */
    private ReaderLocation bookProgress;
    /**
     * Holds theme and engine settings; features register on it as theme-change listeners so they
     * follow theme switches.
     */
    private ReaderDisplayManager readerDataModel;
    private BookmarkManager bookmarkStore;
    protected PageController pageController;
    protected NoteDrawPresenter selectionHelper;
    private NoteEditor noteEditor;
    private NoteCountManager noteCountManager;
    private NoteRepository noteSource;
    private NoteReadManager noteHelper;
    /**
     * Set through setExitCallback and run once at the very end of onDestroy, after
     * super.onDestroy.
     */
    private Runnable exitTask;
    private String bookId;
    /**
     * Created lazily by ensureOverlayView and reused across menu hides rather than rebuilt.
     */
    private View overlayView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientationAndFullScreen();

        // Registered once per activity and removed in onDestroy, so they stay in place across
        // books reopened by onNewIntent.
        BookDownloadManager.getInstance().addListener(downloadListener);
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);

        // Created once per activity, unlike the engine-bound features; releaseReader only detaches
        // it, and setupReaderFeatures binds it again to each new engine.
        noteEditor = new NoteEditor(this);
        readerLayout = new ReaderLayout(this);
        setContentView(readerLayout);

        // The book id and position come from TempStore, not from the Intent or savedInstanceState;
        // missing values make openBook end the activity.
        loadSavedBook();
    }

    private void applyOrientationAndFullScreen() {
        // 异形屏适配
        CutoutScreenAdapter.adaptActivity(this);

        // 根据设置切换横竖屏
        if (!ReaderSettings.getInstance(this).isShowTitle()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (ReaderSettings.getInstance(this).isFullScreen()) {
            SystemUiHelper.applyUiForTheme(getWindow().getDecorView(), false);
        } else {
            SystemUiHelper.setFullScreenUi(getWindow().getDecorView());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A voice jump intent is ignored entirely: the current intent, book and engine stay as
        // they are.
        if ("com.melnetro.android.controller.intent.action.VOICE_JUMPTO".equals(intent.getAction())) {
            return;
        }
        // Any other new intent replaces the current one, tears down the running book and reloads
        // from TempStore, so the new id and position have to be stored there beforehand.
        setIntent(intent);
        releaseReader();
        loadSavedBook();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Progress goes to TempStore, where loadSavedBook reads it, not into outState. The live
        // SDK bookmark is preferred so the page on screen is saved; bookProgress is the fallback
        // when no engine was built.
        TempStore.put("reader_book_id", bookId);
        if (readSdkReader != null) {
            TempStore.put("reader_progress", ReaderLocation.ofBookmark(readSdkReader.getCurrentBookmark()));
        } else {
            TempStore.put("reader_progress", bookProgress);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refreshDownloadState() {
        // With no opened book there is nothing worth keeping, so everything is released and a full
        // reload follows.
        if (readerPresenter == null || !readerPresenter.isBookOpened()) {
            releaseReader();
        } else {
            // Captures the current page before closing, so the reopen at the end lands on the same
            // spot.
            if (readSdkReader != null) {
                bookProgress = ReaderLocation.ofBookmark(readSdkReader.getCurrentBookmark());
            }

            // If the loaded book info belongs to the current user, only the book is closed and the
            // BookOpener survives for openLocation to reuse. For a different user, such as after
            // an account switch, everything is released, so openLocation sees a null presenter and
            // reloads the book info for the new user.
            if (TextUtils.equals(readerPresenter.getDownloadManager().getUserId(), AccountHelper.getUserId())) {
                readerPresenter.closeBook();
            } else {
                releaseReader();
            }
        }

        // Reopens using the activity's bookId field together with the position captured above.
        openLocation(bookId, bookProgress);

    }

    @Override
    public void openLocation(String bookId, ReaderLocation location) {
        // Three cases. With no presenter, or a book that is not paid, a full reload runs through
        // openBook. A paid book whose presenter is closed is reopened through the same presenter.
        // A paid book that is open simply moves to the location. Example: after releaseReader has
        // nulled the presenter, every call takes the first branch.
        if (readerPresenter == null || !readerPresenter.isPaidBook()) {
            if (readerPresenter != null) {
                releaseReader();
            }
            bookProgress = location;
            openBook(bookId, location);
        } else if (!readerPresenter.isBookOpened()) {
            bookProgress = location;
            readerPresenter.openBook(location, loadListener);
        } else {
            readerPresenter.setReadProgress(location);
        }
    }

    private void loadSavedBook() {
        // The casts expect a String and a ReaderLocation; a null from either key makes openBook
        // finish the activity.
        bookId = (String) TempStore.get("reader_book_id");
        bookProgress = (ReaderLocation) TempStore.get("reader_progress");
        openBook(bookId, bookProgress);
    }

    private void openBook(String bookId, ReaderLocation location) {
        // An empty id or missing location shows a book-info error and finishes before any loading
        // starts.
        if (TextUtils.isEmpty(bookId) || location == null) {
            ToastHelper.show(R.string.bookinfo_error);
            finish();
            return;
        }
        // Clears any previous reader view before initEngine installs a new one.
        initView();
        loadBookInfoAsync(bookId, location);
    }

    /**
     * Closes the book, pauses and drops the presenter, destroys the engine and layout state,
     * detaches the note editor, removes the drawer panel, unregisters the page listener and stops
     * read-time recording. The first four steps check for null, so they tolerate a load that never
     * got that far. readSdkReader keeps its reference; the next initEngine assigns a new one.
     */
    private void releaseReader() {
        if (readerPresenter != null) {
            readerPresenter.closeBook();
            readerPresenter.onPause();
            readerPresenter = null;
        }

        if (readSdkReader != null) {
            readSdkReader.onDestroy();
        }

        if (readerLayout != null) {
            readerLayout.onDestroy();
        }

        if (noteEditor != null) {
            noteEditor.detach();
        }
        removeDrawerPanel();
        PageEvents.removeListener(readerCallback);
        ReadTimeRecorder.stop();
    }

    private void initView() {
        if (readerLayout != null) {
            readerLayout.removeReaderView();
        }
    }

    /**
     * 加载书籍信息并初始化阅读引擎。
     * @param bookId 书 id
     * @param location 打开位置
     */
    private void loadBookInfoAsync(final String bookId, final ReaderLocation location) {
        // Captured on the UI thread before the worker task starts, so the lookup uses the user
        // signed in at call time.
        final String userId = AccountHelper.getUserId();
        // The loader stays visible until loadListener hides it, or until the activity finishes on
        // an engine failure.
        readerLayout.showLoading();
        new TaskManager("get_book_info")
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preResult) {
                        return fetchBookInfo(userId, bookId);
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preResult) {
                        // Relies on receiving the worker task's return value as preResult.
                        PayBookInfo payBookInfo = (PayBookInfo) preResult;
                        // A null result (empty user or book id, no info found, or an unsupported
                        // top class) still opens the engine. It uses a PayBookInfo holding only
                        // the book id and shows a no-network toast first.
                        if (payBookInfo == null) {
                            PayBookInfo fallBackInfo = new PayBookInfo();
                            fallBackInfo.setBookId(bookId);
                            payBookInfo = fallBackInfo;
                            ToastHelper.show(R.string.no_network);
                        } else {
                            // Only books whose info reports isPaid are added to the shelf
                            // automatically, with a toast.
                            if (payBookInfo.isPaid()) {
                                addToBookshelf(true); // 自动添加到书架
                            }
                            trackPageAppear();
                        }

                        // This one cache is shared by stats, the engine settings,
                        // ReadTimeRecorder, BookOpener and the feature layers.
                        ChapterStateCache stateCache = new ChapterStateCache(payBookInfo);
                        ReaderStats.setReaderBook(stateCache);
                        try {
                            // initEngine is what creates readerPresenter, so openBook can only
                            // follow it; a thrown InitEngineException skips both openBook and the
                            // enter log.
                            initEngine(stateCache);
                            readerPresenter.openBook(location, loadListener);
                            ReaderStats.logEnter(readSdkReader.getProgress());
                        } catch (InitEngineException e) {
                            e.printStackTrace();
                            // Shows the exception's error code in the message, then ends the
                            // activity.
                            ToastHelper.showText(
                                    getResources().getString(R.string.book_initial_engine_error, e.getErrorCode()));
                            finish();
                        }
                        return null;
                    }
                }).execute();
    }

    private PayBookInfo fetchBookInfo(String userId, String bookId) {
        // Returns null without calling BookInfoLoader when either id is empty.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }
        PayBookInfo payBookInfo = BookInfoLoader.getBookInfoWithCache(userId, bookId);
        if (payBookInfo != null) {
            // 设置付费信息，供统计使用
            ReaderStats.setPaidId(payBookInfo.getPaid());
            // 设置书源
            int topClass = payBookInfo.getBookTopClass();
            // The top class picks the book source: 503 gives ImageReaderDelegate and 801 gives
            // FrontispieceProvider. Any other value returns null, so the caller falls back as for
            // a failed load. This runs on the worker thread and writes bookSource, which the UI
            // task reads afterwards.
            if (topClass == 503) {
                bookSource = new ImageReaderDelegate(this);
            } else if (topClass == 801) {
                bookSource = new FrontispieceProvider(this, bookId);
            } else {
                return null;
            }
            bookSource.setReaderConfig(payBookInfo);
            // A free book that is not yet paid gets a limited-free toast.
            if (payBookInfo.isFree() && !payBookInfo.isPaid()) {
                ToastHelper.show(R.string.reader_limit_free_tips);
            }
        }
        return payBookInfo;
    }

    private void initEngine(ChapterStateCache stateCache) throws InitEngineException {
        // When fetchBookInfo returned before choosing a source, the image reader source is used by
        // default.
        if (bookSource == null) {
            bookSource = new ImageReaderDelegate(this);
        }
        // The read view must be installed first, because ReaderSdk is built around
        // readerLayout.getReaderView().
        readerLayout.setReadView(new OpenGlReadView(this));
        Reader reader = bookSource.getPageStyle();
        // 阅读器
        readSdkReader = new ReaderSdk(this, readerLayout.getReaderView(), reader);
        readerDataModel = new ReaderDisplayManager(this, readSdkReader, stateCache.getBookInfo());

        // 按照配置打开阅读器
        readSdkReader.openWithSettings(
                readerDataModel.createEngineConfig(readerDataModel.buildReadBook(stateCache.getBookInfo())),
                readerDataModel.createReadSdkSettings());

        // 绑定 SDK 提供的回调
        readSdkReader.setSizeChangeHandler(pageTurnListener);
        readSdkReader.setSelectionListener(clickZoneListener);
        readSdkReader.setDrawListener(readerEventListener);

        // Registered here and removed in releaseReader; the listener holds the activity only
        // weakly.
        PageEvents.addListener(readerCallback);
        ReadTimeRecorder.start(readSdkReader, stateCache);

        // Built after the engine is open and before bookSource.load and setupReaderFeatures, both
        // of which take it.
        readerPresenter = new BookOpener(this, readSdkReader, stateCache, bookSource, readerDataModel); // 书籍控制器

        bookSource.load(readSdkReader, readerPresenter); // 加载书籍

        // Must run before setupReader below. It is what assigns bookmarkStore, noteSource,
        // noteHelper and noteCountManager, which would otherwise be passed as null.
        setupReaderFeatures(stateCache);
        // 所有扩展功能设置完毕后再和 ReaderLayout 绑定
        readerLayout.setupReader(readSdkReader, readerPresenter, this, bookmarkStore, noteEditor, noteSource,
                noteHelper, noteCountManager);
    }

    private void setupReaderFeatures(ChapterStateCache stateCache) {
        // Only debug builds add the tag overlay showing the book id and top class.
        if (AppConfig.DEBUG) {
            readSdkReader.addExtension(BookTagView.create(readSdkReader, stateCache.getBookId(),
                    stateCache.getBookInfo().getBookTopClass()));
        }
        // Pay, retry and error pages are added as new extensions. Slots 3, 1 and 2 of the engine's
        // existing extensions are replaced with the loading page, title page and page layer.
        readSdkReader.addExtension(PayPage.create(readSdkReader, readerPresenter));
        readSdkReader.addExtension(RetryPage.create(readSdkReader, readerPresenter));
        readSdkReader.addExtension(ErrorPage.create(readSdkReader, readerPresenter));

        readSdkReader.replaceExtension(3, LoadingPage.create(readSdkReader, readerPresenter));

        readSdkReader.replaceExtension(1,
                MiaoduTitlePage.create(readSdkReader, stateCache, bookSource.getChapterNameProvider()));

        readSdkReader.replaceExtension(2,
                new MiaoduPageLayer(readSdkReader, stateCache, bookSource.getChapterNameProvider()));

        // Without mark support, bookmarkStore and pageController stay null; refreshPage
        // null-checks bookmarkStore for this reason.
        if (bookSource.hasMarkSupport()) {
            // 与书签相关的 feature
            bookmarkStore = new BookmarkManager(stateCache.getBookId());
            BookmarkPresenter bookmarkPresenter = new BookmarkPresenter(readSdkReader, bookmarkStore, stateCache);
            // The controller gets the current night mode before it is registered for theme changes
            // and added as an extension.
            pageController = new PageController(readSdkReader, bookmarkPresenter);
            pageController.setNightMode(readerDataModel.isNightMode());

            readerDataModel.addThemeChangeListener(pageController);
            readSdkReader.addExtension(pageController);
        }

        // The voice highlight layer depends on isBookmarkValid rather than mark support, and the
        // layout also keeps it as its TTS extension.
        if (bookSource.isBookmarkValid()) {
            VoiceHighlightLayer ttsLayer = new VoiceHighlightLayer(readSdkReader);
            // 设置主题。
            readerDataModel.addThemeChangeListener(ttsLayer);
            // Each feature here is given the current theme first and then registered for changes,
            // so it matches the display before any theme switch happens.
            ttsLayer.onThemeChanged(readerDataModel.getTheme(), readerDataModel.isNightMode());
            readSdkReader.addExtension(ttsLayer);
            readerLayout.setTtsExtension(ttsLayer);
        }

        // Without note support, noteSource, noteCountManager and noteHelper stay null and reach
        // setupReader and createMenuView as null.
        if (bookSource.hasNoteSupport()) {
            noteSource = new NoteRepository(stateCache.getBookId());
            noteCountManager = new NoteCountManager(readSdkReader, stateCache, noteSource, noteEditor);
            noteCountManager.applyTheme(readerDataModel.getTheme());
            readerDataModel.addThemeChangeListener(noteCountManager);

            selectionHelper = new NoteDrawPresenter(this, readSdkReader, readerPresenter.getDownloadManager(), noteEditor);
            selectionHelper.applyTheme(readerDataModel.getTheme(), readerDataModel.isNightMode());
            readerDataModel.addThemeChangeListener(selectionHelper);

            noteHelper = new NoteReadManager(readSdkReader);
            noteHelper.applyTheme(readerDataModel.getTheme());
            readerDataModel.addThemeChangeListener(noteHelper);

            // A BookNote left in TempStore under reader_book_note is handed to noteHelper before
            // it becomes an extension; any other stored object is ignored.
            Object note = TempStore.get("reader_book_note");
            if (note instanceof BookNote) {
                noteHelper.setNote((BookNote) note);
            }
            readSdkReader.addExtension(noteHelper);

            // Binds the activity-wide noteEditor to this engine and book; releaseReader detaches
            // it again.
            noteEditor.bindReader(readSdkReader, readerPresenter.getBookId(), noteSource);
            noteEditor.setThemeInfo(readerDataModel.getTheme());
            readerDataModel.addThemeChangeListener(noteEditor);
        }
    }

    public ReaderSettingMenuView getReaderMenu() {
        // Returns null when there is no layout; otherwise the layout builds the menu, which may
        // receive a null noteCountManager for books without note support.
        if (readerLayout != null) {
            return readerLayout.createMenuView(noteEditor, noteCountManager, bookSource);
        }
        return null;
    }

    @Override
    protected DrawerLifecycle createDrawerPanel() {
        // Expects readerLayout to exist by the time the base class asks for the drawer panel.
        return readerLayout.getDrawerContentView();
    }

    @Override
    public void hideMenu() {
        // The overlay is added before the base class hides the menu, and onDrawerClosed removes it
        // again.
        ensureOverlayView();
        super.hideMenu();
    }

    private void ensureOverlayView() {
        // 在阅读界面上方覆盖一层全屏 View
        if (overlayView == null) {
            overlayView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            overlayView.setLayoutParams(params);
        }
        // A View can have only one parent and addView throws if it already has one, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) overlayView.getParent();
        if (parent != null) {
            parent.removeView(overlayView);
        }
        // Added last so it sits above the reader content; onDrawerClosed relies on it still being
        // the last child.
        readerLayout.addView(overlayView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        int count = readerLayout.getChildCount();
        if (count > 0) {
            // Removes the overlay only while it is still the top child; if another view was added
            // after it, the overlay stays.
            if (readerLayout.getChildAt(count - 1) == overlayView) {
                readerLayout.removeView(overlayView);
            }
        }
    }

    @Override
    public void showToast(String msg) {
        ToastHelper.showText(msg);
    }

    @Override
    public boolean canSlideToFinish() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (readerPresenter != null) {
            readerPresenter.onStart();
        }
        // Tags native crash reports with the current book id once a presenter with a non-empty id
        // exists.
        reportBookIdToCrash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (readerPresenter != null) {
            readerPresenter.onResume();
        }

        readerLayout.refreshBookmarkState();

        // 应用读书字体
        new TaskManager().addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override public Object onExecute(TaskManager taskManager, Object preResult) {
                TypefaceManager.applyCurrentTypeface(ReaderBaseActivity.this, readerPresenter);
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override public Object onExecute(TaskManager taskManager, Object preResult) {
                readerLayout.hideMenu();
                return null;
            }
        }).execute();
        readerLayout.onResume();
        ReadTimeRecorder.onResume();

        trackPageAppear();
    }

    private void reportBookIdToCrash() {
        if (readerPresenter != null) {
            String bookId = readerPresenter.getBookId();
            if (!TextUtils.isEmpty(bookId)) {
                MotuCrashReporter.getInstance().addNativeHeaderInfo("bookId", bookId);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (readerPresenter != null) {
            readerPresenter.onPause();
            // A shelf record is posted on every pause while a presenter exists.
            postBookShelfEvent();
        }
        readerLayout.onPause();
        ReadTimeRecorder.onPause(isFinishing());

        trackPageDisappear();
    }

    private void postBookShelfEvent() {
        // Only paid books produce a shelf record. The event, code 5, carries the record's book id,
        // chapter name and last content, and nothing is posted when the record is null.
        if (readerPresenter == null || !readerPresenter.isPaidBook()) {
            return;
        }
        BookMarkInfo info = readerPresenter.createBookshelfRecord();
        if (info != null) {
            BookShelfEvent event = new BookShelfEvent();
            event.event = 5;
            event.info = new BookChapterInfo(info.getBookId(), info.getChapterName(), info.getLastContent());
            EventBus.post(event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (readerPresenter != null) {
            readerPresenter.onStop();
        }

    }

    @Override
    protected void onDestroy() {
        // 移除下载状态和帐号切换的监听
        BookDownloadManager.getInstance().removeListener(downloadListener);
        AccountManagerHolder.getAccountManager().removeAccountListener(accountListener);

        // 移除 Listener
        if (readerLayout != null) {
            // The drawer callback stops listening before the reader is released.
            MarkMenuPresenter callback = readerLayout.getDrawerCallback();
            if (callback != null) callback.setListening(false);
        }
        releaseReader();
        super.onDestroy();

        // 退出阅读界面的回调
        if (exitTask != null) exitTask.run();
    }

    /**
     * Called from page-content changes with whether the current chapter is cached; it does nothing
     * here.
     */
    protected void onCatalogAvailable(boolean cacheReady) {
        // 子类重写。
    }

    /**
     * False until the book's notes have been loaded.
     */
    protected boolean hasNotes() {
        List<BookNote> notes = noteSource != null ? noteSource.getNotes() : null;
        return notes != null && !notes.isEmpty();
    }

    protected boolean hasLabels() {
        // False for books without mark support, because bookmarkStore is then null.
        return bookmarkStore != null && !bookmarkStore.getAllBookmarks().isEmpty();
    }

    protected void turnPageIfAllowed(boolean next) {
        // Returns early while loading is shown, while either menu is open, when there is no
        // engine, or during a running page turn.
        if (readerLayout != null && readerLayout.isLoadingShown()) {
            return;
        }

        if (readerLayout != null && readerLayout.isMenuShown()) {
            return;
        }

        if (isMenuVisible()) {
            return;
        }

        if (readSdkReader == null || readSdkReader.isPageTurning()) {
            return;
        }

        if (next) {
            readSdkReader.getCurrentVerticalZone();
        } else {
            readSdkReader.getCurrentHorizontalZone();
        }
    }

    /**
     * Saves the book through BookMarkUtils.addBookMark2. Result 5 is ignored; only result 1
     * updates the menu and, if asked, shows a toast.
     */
    @Override
    public void addToBookshelf(final boolean showToast) {
        // Saves the book source's PayBookInfo, so bookSource has to exist when this is called.
        BookMarkUtils.addBookMark2(this, bookSource.getReaderConfig(),
                new BookMarkUtils.SaveBookMarkCallback() {
                    @Override
                    public void onSaveResult(int flag) {
                        if (flag == 5) return;
                        ReaderSettingMenuView menuView = getReaderMenu();
                        if (menuView != null && flag == 1) {
                            menuView.setBookMark(true);
                            if (showToast) {
                                ToastHelper.show(R.string.added_bookmark);
                            }
                        }
                    }
                });
    }

    public void onBookmarkAction() {
        if (readerPresenter != null) {
            // Catalogs are refreshed, then the book info is marked paid with 1 and saved to the
            // shelf without a toast.
            readerPresenter.updateAllCatalogs();
        }
        PayBookInfo info = bookSource.getReaderConfig();
        if (info != null) {
            info.setPaid(1);
            addToBookshelf(false);
        }
    }

    public void onMenuReset() {
        if (readerPresenter != null) {
            // Unlocks through the presenter when one exists, then refreshes the menu title.
            readerPresenter.unlockBook();
        }
        ReaderSettingMenuView menuView = getReaderMenu();
        if (menuView != null) {
            menuView.refreshTitle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The layout handles the result before the base class does.
        readerLayout.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Only one exit callback is kept; a later call replaces the earlier one.
     */
    public void setExitCallback(Runnable task) {
        exitTask = task;
    }

    /**
     * Returns "No Bid" when there is no presenter, model or book info. Example: a file path of
     * /data/book.epub appends "file type =.epub", while a path with no dot is appended whole.
     */
    public String buildDebugInfo() {
        if (readerPresenter != null) {
            ChapterStateCache model = readerPresenter.getReaderModel();
            PayBookInfo bookInfo = readerPresenter.getDownloadManager();
            if (model != null && bookInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("book name =").append(bookInfo.getBookName()).append(" ");

                sb.append("bookId =").append(bookInfo.getBookId()).append(" ");

                ChapterInfo chapter = readSdkReader.getCurrentChapter();
                // The page index comes from the engine's controller, while the page count comes
                // from the current chapter.
                int index = readSdkReader.getReaderController().getController().getPageIndex();
                if (chapter != null) {
                    sb.append("chapter index =").append(chapter.getChapterIndex()).append(" ");
                    sb.append("page =").append(index).append("/").append(chapter.getPageCount()).append(" ");
                    sb.append("percent =").append(readSdkReader.getProgress());
                }
                String filePath = model.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    int dot = filePath.lastIndexOf('.');
                    if (dot >= 0) {
                        sb.append("file type =").append(filePath.substring(dot));
                    } else {
                        sb.append("file type =").append(filePath);
                    }
                } else {
                    sb.append("file path is empty");
                }
                return sb.toString();
            }
        }
        return "No Bid";
    }

    @Override
    public void refreshPage() {
        // Clears the bookmark store's page index; books without mark support have no store, so
        // nothing happens.
        if (bookmarkStore != null) {
            bookmarkStore.clearPageIndex();
        }
    }

    /**
     * Page listener that holds the activity only through a WeakReference, so registration in
     * PageEvents does not keep the activity reachable. getActivity unregisters the listener the
     * first time it finds the activity collected or finishing, and from then on each callback
     * returns early.
     */
    private static class WeakReaderCallback extends EmptyReaderListener {

        private final Reference<ReaderBaseActivity> activityRef;

        private WeakReaderCallback(ReaderBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private ReaderBaseActivity getActivity() {
            ReaderBaseActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
            PageEvents.removeListener(this);
            return null;
        }

        private boolean isActivityAlive() {
            return getActivity() != null;
        }

        @Override
        public void onReachLast() {
            ReaderBaseActivity activity = getActivity();
            if (activity == null || activity.readerPresenter == null) {
                return;
            }
            BookOpener bookOpener = activity.readerPresenter;
            ChapterStateCache model = bookOpener.getReaderModel();
            // While the catalog is still pending, reaching the last page shows a loading toast;
            // otherwise the recommendation page opens.
            if (model.isStatusPending()) {
                ToastHelper.show(R.string.catalog_loading);
            } else {
                bookOpener.openRecomPage();
            }
        }

        @Override
        public void onReachFirst() {
            // The three boundary callbacks only show a toast, and only while the activity is
            // alive.
            if (isActivityAlive()) {
                ToastHelper.show(R.string.reader_no_last_page);
            }
        }

        @Override
        public void onNoPrevChapter() {
            if (isActivityAlive()) {
                ToastHelper.show(R.string.reader_no_last_chapter);
            }
        }

        @Override
        public void onNoNextChapter() {
            if (isActivityAlive()) {
                ToastHelper.show(R.string.reader_no_next_chapter);
            }
        }

        @Override
        public void onContentChanged() {
            ReaderBaseActivity activity = getActivity();
            // Needs both presenter and engine; it reports whether the chapter at the current
            // bookmark is cached.
            if (activity != null && activity.readerPresenter != null && activity.readSdkReader != null) {
                activity.onCatalogAvailable(
                        activity.readerPresenter.getReaderModel().isChapterCached(
                                activity.readSdkReader.getCurrentBookmark().getChapterIndex()));
            }
        }
    }

    /**
     * One instance per activity, added in initEngine and removed in releaseReader.
     */
    private PageListener readerCallback = new WeakReaderCallback(this);

    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        // 账号切换后重新加载书籍。
        @Override public void onAccountChanged(Account oldAccount, Account newAccount) {
            // Any account change takes the same path as a finished download; a different user id
            // then forces a full reload.
            refreshDownloadState();
        }
    };

    private LoadListener loadListener = new LoadListener() {
        @Override
        public void onStart() {
            readerLayout.showLoading();
            readSdkReader.repaginate();
        }

        @Override public void onSuccess() {
            readerLayout.hideLoading();
        }

        @Override
        public void onError(boolean noSdCard, String msg) {
            readerLayout.hideLoading();
            if (!TextUtils.isEmpty(msg)) {
                ToastHelper.showText(msg);
            }
            if (noSdCard) {
                finish();
            } else {
                readSdkReader.repaginate();
            }
        }
    };

    private SizeChangeHandler pageTurnListener = new SizeChangeHandler() {
        @Override
        public boolean onSizeChanged(int w, int h, int oldw, int oldh) {
            // Checks whether the bars failed to hide in cutout full-screen mode by comparing the
            // height the view lost with the bar heights. Example: with heightPixels 2340 and a
            // 90-pixel status bar, an h of 2250 means the status bar is showing. With a 120-pixel
            // navigation bar as well, an h of 2130 means both bars are showing.
            int statusBarHeight = DisplayUtil.getStatusBarHeight();
            ReaderSettings readerConfig = readerDataModel.getReaderConfig();
            boolean isFullScreenWithTitle = CutoutScreenAdapter.isCutoutAvailable() && readerConfig.isFullScreen()
                    && readerConfig.isShowTitle();
            if (isFullScreenWithTitle) {
                // 状态栏未能隐藏
                boolean isStatusBarShown =
                        getResources().getDisplayMetrics().heightPixels - h == statusBarHeight;
                // 导航栏未能隐藏
                int navigationBarHeight = readerConfig.getNavigationBarHeight();
                boolean isNavigationBarShown = navigationBarHeight > 0
                        && getResources().getDisplayMetrics().heightPixels - h == statusBarHeight + navigationBarHeight;

                boolean oppoSpecial = CutoutScreenAdapter.isSpecialOppoScreen();

                // In either of these cases, or on the special screen type, cutout filling is
                // disabled, full-screen flags are applied again and the engine settings are
                // refreshed.
                if (isStatusBarShown || isNavigationBarShown || oppoSpecial) {
                    //不回填刘海
                    CutoutScreenAdapter.disable();
                    SystemUiHelper.setFullScreenUi(getWindow().getDecorView());
                    SystemUiHelper.applyFullScreenFlags(ReaderBaseActivity.this);

                    if (readerDataModel != null) {
                        readerDataModel.refreshEngineSettings();
                    }
                }
            }
            // Always returns false, whatever was done above.
            return false;
        }
    };

    ImageEventListener readerEventListener = new ImageEventListener() {

        // Returns whether the source handled the tap, even when ClickUtils rejects the click and
        // the browser is not opened.
        @Override public boolean onImageTap(ImageHolder.ImageInfo imageInfo) {
            if (bookSource == null) {
                return false;
            }
            boolean processed = bookSource.onImageClick(imageInfo);
            if (processed && ClickUtils.isValidClick()) {
                bookSource.openImageBrowser(imageInfo);
            }
            return processed;
        }

        // A non-empty URL is always reported as handled; the chapter jump happens only for a click
        // that ClickUtils accepts.
        @Override public boolean onOnlineUrlTap(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (ClickUtils.isValidClick()) {
                readSdkReader.gotoChapterByKey(url);
            }
            return true;
        }

        // Local paths are never handled here.
        @Override public boolean onLocalPathTap(String path) {
            return false;
        }
    };

    private Measurer clickZoneListener = new Measurer() {
        @Override
        public int measure(int x, int leftExtraInfo, int y, int rightExtraInfo) {
            if (DisplayUtil.isInMiddleArea(x, y)) {
                if (readSdkReader.isPageTurning()) {
                    return 3;
                } else if (readerLayout.consumeMiddleClick()) {
                    return 3;
                }

                ReaderSettingMenuView menuView = getReaderMenu();
                if (menuView != null) {
                    menuView.toggleMenu();
                }
                // The click_menu event is logged only on the path that toggles the menu.
                ReaderStats.logEvent("click_menu");
                return 3;
            } else if (DisplayUtil.isInFirstArea(x, y)) {
                if (ReaderSettings.getInstance(ReaderBaseActivity.this).isTurnPageBothSide()) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (DisplayUtil.isInLastArea(x, y)) {
                return 1;
            }

            return 4;
        }
    };
    BookDownloadStateListener downloadListener = new BookDownloadStateListener() {
        @Override public void onStateChanged(String bookId, BookDownloadStateInfo info) {
            // Ignores events with no info, no book id or no presenter yet, and events for another
            // book; only UI state 6 triggers refreshDownloadState.
            if ((info == null) || TextUtils.isEmpty(bookId) || null == readerPresenter) {
                return;
            }
            if (!bookId.equals(readerPresenter.getBookId())) {
                return;
            }
            if (6 == info.getUIState()) {
                refreshDownloadState();
            }
        }
    };

    private void trackPageAppear() {
        // Paid books only: top class 801 reports page_miaodu_reader, 503 reports page_reader, and
        // any other class reports nothing.
        if (readerPresenter != null && readerPresenter.isPaidBook()) {
            PayBookInfo payBookInfo = readerPresenter.getDownloadManager();
            if (payBookInfo.isTopClass801()) {
                UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "page_miaodu_reader");
            } else if (payBookInfo.isTopClass503()) {
                UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "page_reader");
            }
        }
    }

    private void trackPageDisappear() {
        // Uses the same paid-book guard as trackPageAppear.
        if (readerPresenter != null && readerPresenter.isPaidBook()) {
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
        }
    }

}
