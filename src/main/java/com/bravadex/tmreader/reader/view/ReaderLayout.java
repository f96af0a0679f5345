/*
 * Root view of the reading screen. It inflates the loading view, hosts the GL read view at the
 * bottom of the stack, and lazily builds the settings menu, drawer view and voice panel above it.
 * setupReader binds a book session and must run before createMenuView or getDrawerContentView can
 * return anything other than null. Calling setupReader again discards the current menu, so the
 * next createMenuView builds one for the new session. The host forwards lifecycle calls, key
 * events and activity results, which are routed to the menu, drawer and voice presenters.
 */
package com.bravadex.tmreader.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.view.OpenGlReadView;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.reader.menu.ReaderSettingMenuView;
import com.bravadex.reader.menu.drawer.DrawerView;
import com.bravadex.reader.note.highlight.NoteReadManager;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.voice.VoicePageView;
import com.bravadex.tmreader.business.voice.VoiceReaderPagePresenter;
import com.bravadex.tmreader.business.voice.core.VoiceController;
import com.bravadex.tmreader.business.voice.core.VoiceControllerImpl;
import com.bravadex.tmreader.business.voice.countdown.CountDownView;
import com.bravadex.tmreader.business.voice.highlight.VoiceHighlightLayer;
import com.bravadex.tmreader.business.voice.playerpanel.PlayerPanelView;
import com.bravadex.tmreader.business.voice.soundchooser.SoundChooserView;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.bookinfo.CommentCountLoader;
import com.bravadex.tmreader.reader.book.BookOpener;
import com.bravadex.tmreader.reader.book.ReaderBase;
import com.bravadex.tmreader.reader.business.MarkMenuPresenter;
import com.bravadex.tmreader.reader.business.ReaderCallback;
import com.bravadex.tmreader.reader.business.ReaderMenuPresenter;
import com.bravadex.tmreader.reader.business.bookmark.BookmarkManager;
import com.bravadex.tmreader.reader.business.note.NoteCountManager;
import com.bravadex.tmreader.reader.business.note.NoteEditor;
import com.bravadex.tmreader.reader.business.note.NoteRepository;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.model.ThemeChangeListener;
import com.bravadex.tmreader.reader.systembar.ReaderValueListener;
import com.bravadex.tmreader.reader.systembar.SystemUiHelper;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.LoadingView;
import com.melnetro.android.main.R;

public class ReaderLayout extends RelativeLayout {

    private LoadingView loadingView;
    private ReaderSettingMenuView menuView;
    private OpenGlReadView readView;
    private MarkMenuPresenter drawerCallback;
    private ReaderMenuPresenter menuPresenter;
    private DrawerView drawerContentView;
    private BookOpener readerSession;
    private ReaderDisplayManager readModel;
    private ReaderCallback pageController;
    private ChapterStateCache currentBook;
    private VoiceController voiceControl;
    private VoicePageView voicePanelView;
    private VoiceReaderPagePresenter voicePresenter;
    private VoiceHighlightLayer ttsExtension;
    /**
     * Whether the current book has a bookmark, as last found by refreshBookmarkState.
     */
    private boolean bookmarked;//书签

    /**
     * Snapshot of the current page taken in onPause and shown as the read view's background until
     * onResume makes that background transparent again.
     */
    private Bitmap backgroundBitmap;
    private Context mContext;

    public ReaderLayout(Context context) {
        this(context, null);
    }

    public ReaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated before the background is applied, and loadingView must exist
        // before showLoading, hideLoading, isLoadingShown or the menu-key branch of handleKey
        // runs.
        init(context);
        applyBackground();
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.activity_reader, this);
        loadingView = (LoadingView) findViewById(R.id.loading);
    }

    // 设置主题
    private void applyBackground() {
        // Uses the theme's progress color resource as the layout background; setupReader registers
        // a theme listener that calls this again.
        setBackgroundResource(ReaderSettings.getInstance(getContext()).getReaderTheme().getProgressColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (voicePresenter != null) {
            // Voice playback is released whenever the layout leaves the window, even if onDestroy
            // is never called.
            voicePresenter.releaseVoice();
        }
    }

    // 视图的显示
    public void onResume() {
        if (readView != null) {
            // Clears the paused-page snapshot so that the live GL view shows again.
            readView.setBackgroundColor(Color.TRANSPARENT);
        }

        refreshReadModel();
        if (drawerCallback != null) {
            drawerCallback.onResume();
        }
    }

    public void hideMenu() {
        if (menuView != null)
            menuView.hideMenu();
    }

    private void refreshReadModel() {
        if (readModel == null) {
            return;
        }
        readModel.applyPendingOptions();
    }

    public void onPause() {
        if (menuView != null)
            menuView.onPause();
        updateBackgroundBitmap();
    }

    private void updateBackgroundBitmap() {
        // Needs a bound session with an SDK. The front bitmap is set as the read view's
        // background, so the last rendered page shows as a static image until onResume.
        if (readerSession == null || readerSession.getReadSdk() == null) {
            return;
        }
        backgroundBitmap = readerSession.getReadSdk().getReaderController().getFrontBitmap();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            readView.setBackground(new BitmapDrawable(mContext.getResources(), backgroundBitmap));
        }
    }

    public ReaderSettingMenuView createMenuView(NoteEditor editor, NoteCountManager noteCountManager, ReaderBase readerBase) {
        // Without a session there is nothing to bind, so callers get null until setupReader has
        // run.
        if (readerSession == null) {
            return null;
        }
        if (menuView == null) {
            // mContext must be an Activity, and building the helper applies the full-screen window
            // flags right away.
            SystemUiHelper helper = new SystemUiHelper((Activity) mContext);
            menuView = new ReaderSettingMenuView(mContext);
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            addView(menuView, lps);

            // The navigation bar height taken from window insets is pushed into the menu each time
            // the insets listener fires.
            helper.setupInsetsListener(menuView, new ReaderValueListener() {
                @Override
                public void onChanged(int height) {
                    if (menuView != null)
                        menuView.setNavigationBarHeight(height);
                }
            });

            // 异步获取评论数量
            if (currentBook != null) {
                // Called here because refreshBookmarkState does nothing while menuView is null.
                refreshBookmarkState();

                CommentCountLoader.loadCommentCount(currentBook.getBookId(), new CommentCountLoader.CommentCountCallback() {
                    @Override
                    public void onCountLoaded(int count) {
                        // Reads the field when the count arrives, not the menu that existed at
                        // creation, so a count that arrives after the menu has been cleared is
                        // dropped.
                        ReaderSettingMenuView mMenuView = menuView;
                        if (mMenuView != null) {
                            mMenuView.setCommentCount(count);
                        }
                    }
                });
            }

            // 语音
            ReaderMenuPresenter.VoiceListener voiceListener = new ReaderMenuPresenter.VoiceListener() {
                @Override
                public void startVoice() {
                    // The voice panel and presenter are built on the first start only; later
                    // starts reuse them.
                    if (voicePanelView == null)
                        initVoicePanel();
                    if (voicePresenter != null)
                        voicePresenter.enterVoiceMode();
                }
            };
            menuPresenter = new ReaderMenuPresenter((Activity) mContext, helper, readerSession, voiceListener, pageController, editor, noteCountManager, readerBase);
            menuPresenter.setMenuPanel(menuView);
            menuView.bindPresenter(readerSession.getReadSdk(), menuPresenter);
        }
        return menuView;
    }

    public void refreshBookmarkState() {
        // Only a missing bookmark is checked again. Once the book is found bookmarked, it stays
        // marked until onDestroy resets the flag.
        if (currentBook != null && menuView != null && !bookmarked) {
            bookmarked = BookMarkManager.getInstance().findBookMark(currentBook.getBookId()) != null;
            menuView.setBookMark(bookmarked);
        }
    }

    public void setupReader(ReaderSdk readerSdk, BookOpener session, ReaderCallback controller, BookmarkManager bookmarkManager,
                            NoteEditor editor, NoteRepository repository, NoteReadManager noteReadManager, NoteCountManager noteCountManager) {

        // Tears down the menu and presenter built for the previous session, so the next
        // createMenuView binds to the new one.
        if (menuView != null) {
            menuView.onDestroy();
            removeView(menuView);
            menuView = null;
        }
        if (menuPresenter != null) {
            menuPresenter.onDestroy();
            menuPresenter = null;
        }
        this.pageController = controller;
        currentBook = session.getReaderModel();
        readerSession = session;
        readModel = readerSession.getPageState();
        drawerCallback = new MarkMenuPresenter(readerSdk, pageController, readerSession, bookmarkManager, editor, repository, noteReadManager, noteCountManager);
        drawerCallback.setListening(true);

        // 主题变化时刷新背景
        readModel.addThemeChangeListener(new ThemeChangeListener() {
            @Override
            public void onThemeChanged(ThemePalette palette, boolean isNight) {
                applyBackground();
            }
        });
    }

    private void initVoicePanel() {
        // Needs a bound session, because the controller is built from its SDK and current book.
        if (readerSession == null) {
            return;
        }
        //创建voice view
        voicePanelView = new VoicePageView(getContext());
        // Hidden until voice mode is entered; onVoiceModeEntered shows it.
        voicePanelView.setVisibility(GONE);
        addView(voicePanelView);

        PlayerPanelView mPlayerPanelView = (PlayerPanelView) voicePanelView
                .findViewById(R.id.voice_player_panel_page);

        // ttsExtension is read as it stands now, so setTtsExtension must be called before the
        // first voice start for the layer to reach the controller.
        voiceControl = new VoiceControllerImpl(readerSession.getReadSdk(), currentBook, ttsExtension);
        VoiceReaderPagePresenter presenter = new VoiceReaderPagePresenter(voicePanelView);
        presenter.attachModel(voiceControl);
        presenter.attachPanelView(mPlayerPanelView);
        // These lookups search the whole layout, including the panel added just above.
        presenter.attachCountdownView((CountDownView) findViewById(R.id.voice_countdown_content));
        presenter.attachSoundChooserView((SoundChooserView) findViewById(R.id.voice_sound_chooser_content));
        voicePresenter = presenter;

        voicePanelView.setPresenter(voicePresenter);
        voiceControl.setPageTurnListener(voicePresenter);
    }

    public void setTtsExtension(VoiceHighlightLayer ttsExtension) {
        this.ttsExtension = ttsExtension;
    }

    public void showLoading() {
        loadingView.show();
    }

    public boolean getSettingViewShown() {
        return menuView != null && menuView.isShown();
    }

    public void hideLoading() {
        loadingView.dismiss();
    }

    public void onDestroy() {
        // 语音资源释放
        if (voicePresenter != null) {
            // Voice mode is exited before the player is released. The voice views and controller
            // listener are dropped only when a presenter was created.
            voicePresenter.exitVoiceMode(true);
            voicePresenter.releaseVoice();

            if (voicePanelView != null) {
                removeView(voicePanelView);
                voicePanelView = null;
            }

            if (voiceControl != null) {
                voiceControl.unregisterListener();
                voiceControl = null;
            }

        }

        hideLoading();

        if (menuView != null) {
            menuView.onDestroy();
            removeView(menuView);
            menuView = null;
        }

        if (menuPresenter != null) {
            menuPresenter.onDestroy();
            menuPresenter = null;
        }

        if (drawerCallback != null) {
            drawerCallback.onDestroy();
            drawerCallback = null;
        }

        // The drawer view is dropped so that getDrawerContentView rebuilds it; it returns null
        // until a new setupReader supplies a drawer callback.
        drawerContentView = null;
        readerSession = null;
        bookmarked = false;
    }

    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press rejected by ClickUtils.isValidClick, or one that arrives with no menu, falls
            // through to return false and leaves back handling to the activity.
            if (menuView != null && ClickUtils.isValidClick()) {
                // When the bars are shown and a navigation bar height is known, back goes to
                // hideAddShelfGuide, and its result decides whether the key is consumed.
                if (menuView.isBarsShown() && readModel != null && readModel.getReaderConfig().getNavigationBarHeight() > 0) {
                    return menuView.hideAddShelfGuide();
                } else {
                    return menuView.handleBackPress();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is always consumed, even when the menu is not toggled. pageController
            // is dereferenced here without a check.
            if (isVoicePlaying()) {
                return true;
            }

            if (loadingView.isShown()) {
                return true;
            }
            // A null session and a session whose SDK reports ready both end here, so the toggle
            // below is reached only with a bound session whose SDK is not ready.
            if (readerSession == null || readerSession.isReadSdkReady()) {
                return true;
            }
            if (pageController.isMenuVisible()) {
                return true;
            }
            if (menuView != null && ClickUtils.isValidClick()) {
                menuView.toggleMenu();
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (menuView != null) {
                // Volume keys change the auto page-turn speed and are consumed only when the menu
                // returns true; with no menu they fall through to false.
                return menuView.increaseAutoTurnSpeed();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (menuView != null) {
                return menuView.decreaseAutoTurnSpeed();
            }
        }
        return false;
    }

    public boolean isLoadingShown() {
        return loadingView.isShown();
    }

    public boolean isMenuShown() {
        return menuView != null && menuView.isShown();
    }

    public void setReadView(OpenGlReadView readView) {
        this.readView = readView;
        // Index 0 puts the read view under the inflated loading view and under any menu or voice
        // panel added later.
        addView(readView, 0, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeReaderView() {
        if (readView != null) {
            removeView(readView);
        }
    }

    public OpenGlReadView getReaderView() {
        return readView;
    }

    /**
     * While reading aloud, the voice panel is on screen and a middle tap opens no menu.
     */
    public boolean consumeMiddleClick() {
        return isVoicePlaying();
    }

    public boolean isAutoReading() {
        return menuPresenter != null && menuPresenter.isAutoTurning();
    }

    /**
     * 是否正在语音朗读
     */
    public boolean isVoicePlaying() {
        return voicePresenter != null && voicePresenter.isVoiceMode();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (menuPresenter != null) {
            menuPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public DrawerView getDrawerContentView() {
        // Built on first use. While no drawer callback exists, null is returned and the next call
        // tries again.
        if (drawerContentView == null) {
            drawerContentView = createDrawerContentView();
        }
        return drawerContentView;
    }

    private DrawerView createDrawerContentView() {
        if (drawerCallback == null) {
            return null;
        }
        return new DrawerView(mContext, drawerCallback);
    }

    public MarkMenuPresenter getDrawerCallback() {
        return drawerCallback;
    }

}
