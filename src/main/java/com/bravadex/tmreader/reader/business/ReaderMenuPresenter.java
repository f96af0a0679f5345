/*
 * Backs the reader's settings menu by routing each menu action to one of its collaborators: the
 * book opener and its SDK, the display manager, the page callback, or the note components.
 * Settings, typefaces, sharing and the audio player are reached through static helpers instead.
 * The constructor takes the SDK and display manager from the book opener once and registers a
 * note-count listener that refreshes the menu panel's bottom bar, which only reaches a view after
 * setMenuPanel has been called. openMoreSettings and onActivityResult work as a pair: the first
 * snapshots two settings and the second compares against them. createAutoTurner and
 * releaseAutoTurner bracket automatic page turning and toggle the autoTurning flag.
 */
package com.bravadex.tmreader.reader.business;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.flip.slide.PageTurnController;
import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.reader.menu.MenuPresenter;
import com.bravadex.reader.menu.ReaderSettingMenuView;
import com.bravadex.reader.menu.TypefaceMenuContract;
import com.bravadex.reader.note.count.NoteCountSource;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.comment.BookCommentListActivity;
import com.bravadex.tmreader.business.comment.CommentInfo;
import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.business.voice.core.VoicePreferences;
import com.bravadex.tmreader.business.voice.core.VoiceStatistics;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.external.share.ShareAgent;
import com.bravadex.tmreader.common.utils.DeviceUtil;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.activity.ReaderSettingActivity;
import com.bravadex.tmreader.reader.book.BookOpener;
import com.bravadex.tmreader.reader.book.ReaderBase;
import com.bravadex.tmreader.reader.business.note.NoteCountManager;
import com.bravadex.tmreader.reader.business.note.NoteEditor;
import com.bravadex.tmreader.reader.font.TypefaceManager;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;
import com.bravadex.tmreader.reader.model.ReaderFlags;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.systembar.CutoutScreenAdapter;
import com.bravadex.tmreader.reader.systembar.ReaderConfig;
import com.bravadex.tmreader.reader.systembar.SystemUiHelper;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

import java.util.List;

/**
 * Holds references to the hosting activity and its collaborators but manages none of their
 * lifecycles; onDestroy releases nothing.
 */
public class ReaderMenuPresenter implements MenuPresenter {


    /**
     * May be null; the constructor, getPageNoteCount and openPageNotes each check it, so without
     * it the page note count is 0 and the notes entry does nothing.
     */
    private final NoteCountManager noteManager;

    /**
     * Called by startVoiceReading only after the device architecture check passes and the current
     * chapter is cached.
     */
    public interface VoiceListener {

        void startVoice();

    }

    private Activity mCurrentActivity;

    private VoiceListener voiceListener;

    private ReaderCallback pageController;

    /**
     * Snapshot fields written by openMoreSettings and read by onActivityResult; both stay 0 until
     * openMoreSettings runs.
     */
    private int savedProgressScope;
    private int savedStyle;

    /**
     * Set after construction, so the note-count refresher null-checks it and drops refreshes that
     * arrive earlier.
     */
    private ReaderSettingMenuView menuPanel;

    private BookOpener readerController;

    private final ReaderSdk readSdk;

    private final NoteEditor noteEditor;

    private final ReaderDisplayManager displayManager;
    private final SystemUiHelper systemBarHelper;

    private ReaderBase bookSource;
    /**
     * Set by createAutoTurner and cleared by releaseAutoTurner.
     */
    private boolean autoTurning;

    public ReaderMenuPresenter(Activity activity, SystemUiHelper systemBarHelper,
                               BookOpener readerController, VoiceListener voiceListener,
                               ReaderCallback pageController, NoteEditor noteEditor,
                               NoteCountManager noteCountManager,ReaderBase bookSource) {
        this.mCurrentActivity = activity;
        this.systemBarHelper = systemBarHelper;
        this.readerController = readerController;
        this.voiceListener = voiceListener;
        this.pageController = pageController;
        this.noteEditor = noteEditor;

        // readerController is dereferenced here, so it must be non-null at construction; the SDK
        // and display manager are read once and never refreshed afterwards.
        readSdk = this.readerController.getReadSdk();
        this.displayManager = this.readerController.getPageState();
        this.noteManager = noteCountManager;
        this.bookSource = bookSource;
        if (this.noteManager != null) {
            this.noteManager.addNoteListener(new NoteCountSource.Refresher() {
                @Override
                public void onRefresh() {
                    if (menuPanel != null) {
                        menuPanel.updateBottomView();
                    }
                }
            });
        }
    }

    public void setMenuPanel(ReaderSettingMenuView menuPanel) {
        this.menuPanel = menuPanel;
    }

    /**
     * Created lazily by getDownloadPresenter and then reused for the presenter's lifetime.
     */
    private BookDownloadPresenter downloadPresenter;

    @Override
    public void exitReader() {

        if (mCurrentActivity != null) {
            mCurrentActivity.finish();
        }
    }
    @Override
    public void onMenuClose(){
        if (pageController!=null){
            pageController.hideMenu();
        }
    }

    @Override
    public void openMoreSettings() {

        // Snapshot style and scope before the settings screen opens, so onActivityResult can
        // tell what changed. Taking them after the launch would compare against values the user
        // may already have edited.
        savedStyle = ReaderSettings.getInstance(mCurrentActivity).getStyle();
        savedProgressScope = ReaderSettings.getInstance(mCurrentActivity).getReadProgressScope();

        Intent intent = new Intent(mCurrentActivity, ReaderSettingActivity.class);
        // The request code must match the one checked in onActivityResult, which runs only if the
        // host activity passes its own result to that method.
        mCurrentActivity.startActivityForResult(intent, 10001);
        ActivityUtils.transitionRight();
    }

    @Override
    public void setPageTurnMode(int mode) {
        // The mode is persisted and logged first. A fresh ReaderFlags with only the page-turn-mode
        // flag set then tells the controller which setting changed.
        ReaderSettings.getInstance(mCurrentActivity).setPageTurnMode(mode);
        ReaderStats.logTurnMode(String.valueOf(mode));

        ReaderFlags flags = new ReaderFlags();
        flags.setPageTurnModeChanged(true);
        readerController.setReaderSettings(flags);
    }

    @Override
    public ChapterStateCache getBookModel() {
        return readerController.getReaderModel();
    }

    @Override
    public PayBookInfo getBookInfo() {
        // Book info comes from readerController.getDownloadManager(), the same source
        // openOriginalBook and playBook use.
        return readerController.getDownloadManager();
    }

    @Override
    public void shareBook(ChapterStateCache readerModel) {
        if (canShare(readerModel)) {
            doShare(readerModel);
        }
    }

    /**
     * The network is checked first, so an offline user sees the no-network toast even when the
     * book info is also incomplete. With a connection, a null model, null info, or an empty id,
     * subtitle or name shows the generic error instead.
     */
    private boolean canShare(ChapterStateCache readerModel) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.show(R.string.no_network);
            return false;
        }
        PayBookInfo info = readerModel != null ? readerModel.getBookInfo() : null;
        if (info == null || TextUtils.isEmpty(info.getBookId()) || TextUtils.isEmpty(info.getBookSubtitle())
                || TextUtils.isEmpty(info.getBookName()) || TextUtils.isEmpty(String.valueOf(info.getBookTopClass()))) {
            ToastHelper.show(R.string.common_error);
            return false;
        }
        return true;
    }

    /**
     * Relies on canShare having passed, so the book info here is non-null.
     */
    private void doShare(ChapterStateCache readerModel) {
        PayBookInfo info = readerModel.getBookInfo();
        boolean nightMode = ReaderSettings.getInstance(mCurrentActivity).isNightMode();
        ShareAgent agent = new ShareAgent(mCurrentActivity, "3", "ReaderActivity");
        // The subtitle is passed both as the image URL and as a field of the share item, and
        // isTopClass801 goes to the image, the item and the target URL alike.
        agent.setImageUrl(info.getBookSubtitle(), info.isTopClass801())
                .setTitle(info.getBookName())
                .addItem(new ShareBookInfo(info.getBookId(), info.getBookName(), info.getBookSourceName()
                        , info.getBookSubtitle(), info.isTopClass801()))
                .setTargetUrl(APIConstants.getShareUrl(info.getBookId(), info.isTopClass801()))
                .setText(mCurrentActivity.getResources().getString(R.string.share_text))
                .setNightMode(nightMode)
                .share();
    }

    @Override
    public void startVoiceReading() { //朗读控制器

        // Recorded before the architecture check, so the click is marked even on devices that
        // cannot read aloud.
        VoicePreferences.setRedHasClicked(true); //标识已经点击了voice按钮

        // Unsupported devices return silently, with no toast and no statistics report.
        if (!DeviceUtil.isArmV7OrV8()) { //判断设备架构是否为armV7或armV8架构

            return;
        }
        VoiceStatistics.reportListen(); //统计当前启动朗读的次数
        // When either reference is null, nothing happens after the statistics report.
        if (voiceListener != null && readerController != null) {

            //判断当前章节的内容状态是否缓存
            if (readerController.getReaderModel().isChapterCached(readSdk.getCurrentBookmark().getChapterIndex())) {  //如果章节内容状态为缓存则跳入if中

                voiceListener.startVoice();  //打开listener中的startVoice

            } else {
                ToastHelper.show(R.string.voice_page_invalid_in_page); //当前章节状为非缓存则弹框提示
            }
        }
    }

    @Override
    public void setToolbarStates(boolean animVisible, boolean hideStatusBackground) { //设置顶部，底部显示与隐藏
        //当前阅读器属性
        ReaderDisplayManager pageState = readerController.getPageState();
        if (pageState == null) {  //为空直接跳
            return;
        }
        if (!pageState.getReaderConfig().isFullScreen()) { //全屏显示
            return;
        }
        View decorView = mCurrentActivity.getWindow().getDecorView(); //获取屏幕的DecorView
        if (animVisible) {  //显示
            // When the cutout adapter is disabled, showing uses the static full-screen UI and
            // hiding does nothing. Otherwise the helper instance applies the reader UI for show
            // and the themed UI for hide.
            if (CutoutScreenAdapter.isDisabled()) {
                SystemUiHelper.setFullScreenUi(decorView);
            } else {
                systemBarHelper.applyReaderSystemUi(decorView);
            }
        } else { //隐藏顶部和底部
            if (!CutoutScreenAdapter.isDisabled()) {
                SystemUiHelper.applyUiForTheme(decorView, hideStatusBackground);
            }
        }
    }

    @Override
    public void openBookDetail(ChapterStateCache readerModel) { //打开章节详情
        // Assumes readerModel and its book info are non-null; unlike shareBook, no check is made
        // here.
        PayBookInfo info = readerModel.getBookInfo();
        BookDetailActivity.start(mCurrentActivity, info.getBookId(),
                info.getBookName(), String.valueOf(info.getBookTopClass()));
    }
    @Override
    public void openComments(ChapterStateCache readerModel) {
        PayBookInfo info = readerModel.getBookInfo();
        // The subtitle is not validated here, so it may reach the comment list empty.
        if (TextUtils.isEmpty(info.getBookId()) || TextUtils.isEmpty(info.getBookName()) || TextUtils.isEmpty(info.getBookSourceName())) {
            ToastHelper.show(R.string.common_error);
            return;
        }
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.setBookId(info.getBookId());
        commentInfo.setBookName(info.getBookName());
        commentInfo.setAuthorName(info.getBookSourceName());
        commentInfo.setQuotedTitle(info.getBookSubtitle());
        commentInfo.setSource("14");
        BookCommentListActivity
                .open(mCurrentActivity, commentInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings screen's request code is handled. resultCode and data are ignored, so
        // this also runs when the user backs out. Each flag is true only if the value differs from
        // the snapshot taken in openMoreSettings. Both snapshot fields hold 0 until that method
        // has run.
        if (requestCode == 10001) {
            ReaderSettings readerSettings = ReaderSettings.getInstance(mCurrentActivity);
            final int currentStyle = readerSettings.getStyle();
            final int currentProgressScope = readerSettings.getReadProgressScope();
            //将styla和mode的变化存入readerSettings
            readerSettings.setStyleChanged(savedStyle != currentStyle);
            readerSettings.setProgressScopeChanged(savedProgressScope != currentProgressScope);
        }
    }

    @Override
    public List<TypefaceInfo> getTypefaceList() {
        return TypefaceManager.getTypefaces();
    }

    @Override
    public void onTypefaceMenuShow() {
        // Refreshes download states before the typeface menu is shown, so each entry reflects what
        // is already on the device.
        TypefaceManager.refreshDownloadStates();
    }

    @Override
    public TypefaceInfo getCurrentTypeface() {
        return TypefaceManager.getCurrentTypeface(mCurrentActivity);
    }

    @Override
    public void downloadTypeface(TypefaceInfo item) {
        TypefaceManager.downloadTypeface(mCurrentActivity, item);
    }

    @Override
    public void addToBookshelf() {
        // Unlike onMenuClose, pageController is not null-checked here.
        pageController.addToBookshelf(true);
    }

    @Override
    public boolean isVoiceReadingSupported() {
        // Both conditions must hold. startVoiceReading additionally requires the current chapter
        // to be cached.
        if (!bookSource.isBookmarkValid()) {
            return false;
        }
        if (!DeviceUtil.isArmV7OrV8()) { //支持tts功能
            return false;
        }
        return true;
    }

    @Override
    public void showMessage(int resId) {
        ToastHelper.show(resId);
    }

    @Override
    public void showAutoTurnSpeedTip(String tip) {
        ToastHelper.showText(tip);
    }

    @Override
    public TypefaceMenuContract.TypefaceLoader getDownloadPresenter() {
        // The reader model is captured at the first call, and later calls return that same
        // instance.
        if (downloadPresenter == null) {
            downloadPresenter = new BookDownloadPresenter(readerController.getReaderModel(), pageController);
        }
        return downloadPresenter;
    }

    @Override
    public PageTurnController createAutoTurner() {
        // The flag is set before the SDK's page-turn state is returned, so isAutoTurning reads
        // true while the menu drives auto turning.
        autoTurning = true;
        return readSdk.getPageTurnState();
    }

    @Override
    public void releaseAutoTurner() {
        autoTurning = false;
        readSdk.resetPageTurn();
    }

    /**
     * True from the menu's createAutoTurner until its releaseAutoTurner.
     */
    public boolean isAutoTurning() {
        return autoTurning;
    }

    @Override
    public boolean canStartAutoTurn() {
        // Any one of three sources is enough: cached, currently downloading, or already loaded in
        // the SDK controller. Example: chapter 5 downloading but not yet cached returns true.
        ChapterStateCache readerModel = readerController.getReaderModel();
        int chapterIndex = readSdk.getCurrentBookmark().getChapterIndex();
        return readerModel.isChapterCached(chapterIndex)
                || readerModel.isChapterDownloading(chapterIndex)
                || readSdk.getReaderController().isChapterLoaded(chapterIndex);
    }

    @Override
    public void onAutoTurnResume() {
        // 恢复自动翻页
        readerController.keepScreenOn();
    }

    @Override
    public void onAutoTurnHold() {
        // 暂停自动翻页
        //取消保持屏幕常亮
        readerController.applyScreenTimeout();
    }

    @Override
    public void openMenuFrom(String url) {
        // 从章节目录切换到指定url
        readerController.openBook(url);
    }

    @Override
    public void setBrightness(int brightness) {
        displayManager.changeBrightness(brightness);
    }

    @Override
    public void setFontSize(int sizeType) {
        // 修改页面排版，字体等
        displayManager.changeFontSize(sizeType);
        // Font size and typeface changes re-lay out the page through refreshPageLayout.
        // Brightness, theme and night-mode changes go only to the display manager.
        refreshPageLayout();
    }

    @Override
    public void applyTypeface(TypefaceInfo themeTypeface) {
        // 设置当前字体，修改页面字体
        displayManager.applyTypeface(themeTypeface);
        refreshPageLayout();
    }

    @Override
    public void applyTheme(ThemePalette theme) {
        displayManager.applyTheme(theme);
    }

    @Override
    public void onNightModeChange() {
        displayManager.toggleNightMode();
    }

    private void refreshPageLayout() {
        // 重置当前页布局
        pageController.refreshPage();
    }

    @Override
    public void openNoteEditor() {
        // 打开读书笔记
        if (noteEditor != null) {
            // Login state is only logged; the note editor opens whether or not the account is
            // valid.
            boolean isLogin = AccountHelper.isAccountTypeValid();
            ReaderStats.logMenuEditNote(isLogin);
            noteEditor.openNoteEditor("ReaderActivity", "1");
        }
    }

    @Override
    public int getPageNoteCount() {
        //获取当前页的笔记
        if (noteManager != null) {
            // The chapter and page come from the SDK's live read controller, not from the bookmark
            // that startVoiceReading uses.
            ReadController controller = readSdk.getReaderController().getController();
            return noteManager.getNoteCount(controller.getChapterIndex(), controller.getPageIndex());
        }
        return 0;
    }

    @Override
    public void openPageNotes() { // 打开当前页的笔记
        if (noteManager != null) {
            ReadController controller = readSdk.getReaderController().getController();
            noteManager.openNotes(mCurrentActivity, controller.getChapterIndex(), controller.getPageIndex());
        }
    }

    @Override
    public boolean isNoteEntryEnabled() {
        return bookSource.hasNoteSupport();
    }

    @Override
    public boolean isNightMode() {
        return bookSource.isPageLoaded();
    }

    @Override
    public boolean isCommentEnabled() {
        return bookSource.isCommentEnabled();
    }

    @Override
    public boolean isSpeechEnabled() {

        return bookSource.isSpeechEnabled();
    }

    @Override
    public boolean isTtsEnabled() { // 当前tts状态
        // Reports whether the shared player is active, which is independent of this book's speech
        // setting.
        return PlayerManager.getInstance().isActive();
    }

    @Override
    public boolean isPlaying() {
        return PlayerManager.getInstance().isPlaying();
    }

    @Override
    public String getTtsVoiceName() { // 获取tts音名
        // Stays empty when the player has no current song.
        String voiceName = "";
        SongInfo currentSong = PlayerManager.getInstance().getCurrentSong();
        if (currentSong != null) {
            voiceName = currentSong.aqL();
        }
        return voiceName;
    }

    @Override
    public boolean isOriginalBookAvailable() {
        return bookSource.isOriginalBookAvailable();

    }

    @Override
    public void openOriginalBook() {
        // Nothing happens when the cover image value is empty, and the stored tip is left
        // unchanged in that case.
        PayBookInfo bookInfo = readerController.getDownloadManager();
        String bookCoverImage = bookInfo.getBookCoverImage();

        if (!TextUtils.isEmpty(bookCoverImage)) {
            BookDetailActivity.start(mCurrentActivity, bookCoverImage, bookInfo.getBookPreview(),
                    String.valueOf(503));
            // Stores 1 as the origin-book tip. shouldShowOriginBookTip returns true only while the
            // stored tip is -1, so it returns false after this call.
            ReaderConfig.setOriginBookTip(mCurrentActivity, 1);
        }

    }
    @Override
    public boolean shouldShowOriginBookTip() {
        int originBookTip = ReaderConfig.getOriginBookTip(mCurrentActivity);
        // True only while the stored tip equals -1.
        return originBookTip == -1;
    }

    @Override
    public void controlPlayer(int action) {
        // Action 1 auto-plays the current book, 2 opens the player on its current song, 3 pauses,
        // 4 resumes and 5 closes the player; any other value is ignored.
        switch (action) {
            case 1:
                playBook();
                break;
            case 2:
                playCurrentSong();
                break;
            case 3:
                PlayerManager.getInstance().pause();
                break;
            case 4:
                PlayerManager.getInstance().resume();
                break;
            case 5:
                PlayerManager.getInstance().close();
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
    }

    private void playBook(){
        PayBookInfo bookInfo = readerController.getDownloadManager();
        // Uses the same book info source as getBookInfo, with auto-play turned on.
        PlayerActivity.launchAutoPlay(mCurrentActivity, bookInfo.getBookId(), true);
    }

    private void playCurrentSong() {
        // With no current song the player is still launched, with an empty id.
        String songId = "";
        SongInfo currentSong = PlayerManager.getInstance().getCurrentSong();
        if (currentSong != null) {
            songId = currentSong.aqP();
        }
        PlayerActivity.launch(mCurrentActivity, songId);
    }
}
