/*
 * Coordinates listen-to-book mode by linking the reader model (VoiceController), the voice view,
 * the player panel, countdown and sound chooser presenters, and the shared TtsPlayerManager. User
 * actions arrive through the presenter interface and become engine calls. Engine callbacks
 * (status, highlighted text, draw type, completion) arrive through TtsViewListener and are posted
 * to the main thread before they touch the view or model. Callers must attach the model before the
 * panel view, and attach the countdown and sound chooser views before entering voice mode or
 * changing status, because those paths call the sub-presenters directly.
 */
package com.bravadex.tmreader.business.voice;

import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.business.voice.core.PageInfo;
import com.bravadex.tmreader.business.voice.core.VoiceController;
import com.bravadex.tmreader.business.voice.core.VoicePreferences;
import com.bravadex.tmreader.business.voice.core.VoiceStatistics;
import com.bravadex.tmreader.business.voice.countdown.CountDownContract;
import com.bravadex.tmreader.business.voice.countdown.CountDownPresenter;
import com.bravadex.tmreader.business.voice.playerpanel.PlayerPanelContract;
import com.bravadex.tmreader.business.voice.playerpanel.PlayerPanelPresenter;
import com.bravadex.tmreader.business.voice.soundchooser.SoundChooserContract;
import com.bravadex.tmreader.business.voice.soundchooser.SoundChooserPresenter;
import com.bravadex.tmreader.business.voice.tts.TtsListeners;
import com.bravadex.tmreader.business.voice.tts.TtsPlayerManager;
import com.bravadex.tmreader.business.voice.tts2.TtsDataManager;
import com.bravadex.tmreader.common.utils.DeviceUtil;
import com.bravadex.tmreader.common.utils.MainThreadHandler;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.tmreader.voice.tts.TtsConfig;

import java.util.List;

/**
 * 听书控制器。
 * <p>
 * Controller of voice.
 */
public class VoiceReaderPagePresenter implements VoiceContract.VoicePresenter,
        VoiceController.PageTurnListener, TtsListeners.TtsViewListener {

    private static final boolean DEBUG = AppConfig.DEBUG;


    /**
     * 持有model的引用.
     */
    private VoiceController model;
    /**
     * View of voice.
     */
    private VoiceContract.VoiceViewContract view;

    /**
     * Player panel presenter.
     */
    private PlayerPanelContract.PanelPresenter   playerPanelPresenter;
    /**
     * Sound chooser presenter.
     */
    private SoundChooserContract.ChooserPresenter soundChooserPresenter;
    /**
     * Countdown presenter.
     */
    private CountDownContract.CountDownPresenterContract countdownPresenter;
    // -----------------------------------------------------
    private TtsPlayerManager ttsEngine;
    // ---------------------Flag----------------------
    /**
     * True表示可播放;False标识不能播放.
     */
    private boolean isPlaying;
    /**
     * 是否处在听书模式.
     */
    private boolean inVoiceMode;

    /**
     * True when the last draw type was 1, the same value that turns the loading indicator on; it
     * lets updateHighlightText forward empty text.
     */
    private boolean hasContent;
    private boolean isLoading;
    // -----------------------------------------------

    public VoiceReaderPagePresenter(VoiceContract.VoiceViewContract view) {

        this.view = view;
    }

    /**
     * 绑定数据源.
     */
    public void attachModel(VoiceController model) {

        // setModel must run first: it creates the panel presenter that attachPanelView hands out,
        // and refreshView reads the model.
        setModel(model);
        ttsEngine = TtsPlayerManager.getInstance();
        ttsEngine.setViewListener(this);
        // 刷新首页数据
        refreshView();
    }

    private void setModel(VoiceController model) {

        this.model = model;
        PlayerPanelPresenter presenter = new PlayerPanelPresenter();
        presenter.setController(this);
        this.playerPanelPresenter = presenter;
    }

    //-------------------- AttachView ----------------------//

    public void attachPanelView(PlayerPanelContract.PanelView panelView) {

        panelView.setPresenter(playerPanelPresenter);
    }

    public void attachCountdownView(CountDownContract.CountDownViewContract view) {

        CountDownPresenter presenter = new CountDownPresenter(view);
        presenter.setDisplayListener(this);
        this.countdownPresenter = presenter;
        view.setPresenter(this.countdownPresenter);
    }

    public void attachSoundChooserView(SoundChooserContract.ChooserView view) {

        SoundChooserPresenter presenter = new SoundChooserPresenter(view);
        this.soundChooserPresenter = presenter;
        presenter.setPlayer(this);
        view.setPresenter(presenter);
    }
    //-------------------- AttachView ----------------------//

    /**
     * 统一刷新页面.
     */
    private void refreshView() {
        // Each part is refreshed only when its data exists: no page info skips the highlight and
        // no book info skips the title, while the previous/next page controls are always updated.
        PageInfo pageInfo = model.getCurrentPageInfo();
        if (DEBUG) {
            FileLogger.e(
                    "VoiceReaderPagePresenter",
                    "notifyDataChange" + " chapterInfo[--"
                            + (pageInfo  == null ? null : "pageIndex 【"
                            + pageInfo.getPageIndex()
                            + ("pageCount[" + pageInfo.getPageIndex()+ "]"))
                            + "--]");
        }

        if (pageInfo != null) {
            view.showHighlight(pageInfo.getName(),pageInfo.getPageIndex(), pageInfo.getPageCount());
        }
        final PayBookInfo payBookInfo = this.model.getReadModel().getBookInfo();
        if( payBookInfo != null){
            view.showChapter(payBookInfo.getCoverUrl(), payBookInfo.getBookName());
        }
        view.updateControls(model.hasPreviousPage(), model.hasNextPage());
    }

    @Override
    public void enterVoiceMode() {
        // On other CPU architectures the call returns without notifying the view, so voice mode is
        // not entered.
        if (!DeviceUtil.isArmV7OrV8()) {
            return;
        }

        // The theme is applied before the readiness check, so the unavailable path gets it too.
        final int theme = ReaderSettings.getInstance(BaseApplication.getAppContext()).
                getReaderTheme().getBackgroundColor();
        view.setTheme(theme);
        // 如果初始化配置文件数据成功，则开启听书模式
        if (TtsDataManager.getInstance().isReady()) {
            PlayerManager.getInstance().close();
            model.setTurnMode(true);
            model.setActive(true);
            inVoiceMode = true;
            view.onVoiceModeEntered();
            // 重置页面状态
            ttsEngine.resetPageState();
            ttsEngine.stop();
            // 刷新声音选择面板
            soundChooserPresenter.refresh();

            ttsEngine.prepare();
            ttsEngine.setViewListener(this);
            setVoiceStatus(2);
            ttsEngine.setInterceptionEnabled(true);
            // The sound chooser opens automatically only until VoicePreferences records that voice
            // has been initialised.
            if (!VoicePreferences.isVoiceHasInit()) {
                openSoundChooser();
                VoicePreferences.setVoiceHasInit(true);
            }
        } else {
            view.onVoiceModeUnavailable();
        }
    }

    @Override
    public void startVoicePlayback() {

        VoiceStatistics.reportPlayPanelShow();
        view.setVoiceEnabled(true);
    }

    @Override
    public void setSpeedAndPitch(float speed, float listenerTone, boolean isInit) {
        ttsEngine.seekToPosition(speed, listenerTone, isInit);

    }

    @Override
    public void setVoiceStatus(int status) {
        // Only 4 (pause) and 2 (start) are handled. A closed engine is given the model and
        // initialised instead of started. The countdown starts only if it is not already counting,
        // so repeated starts keep the running timer.
        switch (status) {
            case 4:// 暂停
                ttsEngine.pause();
                break;

            case 2:// 开始
                if (!ttsEngine.isOpen()) {
                    ttsEngine.setBook(model);
                    ttsEngine.init(BaseApplication.getAppContext());
                } else {
                    ttsEngine.startPlayback();
                }
                if (!countdownPresenter.isCounting()) {
                    countdownPresenter.startCountDown();
                }
                break;
        }
    }

    @Override
    public void setHighlightRange(final int chapterIndex, final int pageIndex) {
        // Clearing the touch-exclusion rects first drops the previous page's highlight areas
        // before the engine switches page.
        model.setTouchExcludeRects(null);
        ttsEngine.switchPage(chapterIndex, pageIndex);
    }

    @Override
    public void setTimer(int minutes) {
        model.setTouchExcludeRects(null);
        ttsEngine.jumpToChapter(minutes);
    }

    @Override
    public void setSpeakerParams(int acousticModel, boolean closeOrBitRate, float speed, String speaker) {

        // The config carries the acoustic model and speed and is applied with true; the view then
        // receives the values to display.
        TtsConfig ttsConfig = new TtsConfig();
        ttsConfig.setAcousticModel(acousticModel);
        ttsConfig.setSpeed(speed);
        ttsEngine.applyVoiceConfig(ttsConfig, true);
        view.showTtsProgress(acousticModel, speed, speaker);
    }

    public void updateHighlightText(List<Rect> rectList, String tts) {
        // Empty text reaches the view only while hasContent is true; otherwise the view keeps its
        // previous text.
        if (!TextUtils.isEmpty(tts) || hasContent) {
            view.showTtsText(tts);
        }
    }

    @Override
    public void tryExitVoiceMode() {
        // Only asks the view; the actual teardown happens in exitVoiceMode.
        view.onExitRequested();
        if (DEBUG) {
            FileLogger.verboseWithStack("VoiceReaderPagePresenter", "tryExitVoiceMode mIsPlaying[" + isPlaying + "] !minSizeSuccess[" + true + "]");
        }
    }

    @Override
    public boolean isVoiceMode() {
        return inVoiceMode;
    }

    @Override
    public void exitVoiceMode(boolean isAutoPlay) {
        if (DEBUG) {
            FileLogger.verboseWithStack("VoiceReaderPagePresenter", "exitVoiceMode");
        }
        // 退出听书
        if (inVoiceMode) {
            // The toast appears only when voice mode was active, but the rest of the teardown
            // always runs, so repeated calls just repeat the resets.
            ToastHelper.showText("已退出听书模式");
        }
        setLoadingFlag(true);
        inVoiceMode = false;
        view.onVoiceModeExited();
        model.setTurnMode(false);
        countdownPresenter.selectTime(-2, -2);
        ttsEngine.setInterceptionEnabled(false);
        // With isAutoPlay the engine is paused and closed; otherwise it stays open and only the
        // highlight touch rects are cleared.
        if (isAutoPlay) {
            setVoiceStatus(4);
            ttsEngine.close();
        } else {
            model.setTouchExcludeRects(null);
        }
        model.setActive(false);

        // 上传行为日志
        VoiceStatistics.reportExitListen();
    }

    @Override
    public void refreshCountdown() {
        countdownPresenter.openPanel();
    }

    public void openSoundChooser() {
        soundChooserPresenter.refresh();
    }

    @Override
    public void onProgress(final int currentProgress, final long maxProgress) {
        // Progress reaching its maximum while playing restarts the countdown, and a maximum of
        // zero pauses playback. Continuous play is off only when currentProgress is -1 with a
        // non-zero maximum: (-1, 30) gives false, while (10, 30) and (-1, 0) give true.
        if (currentProgress == maxProgress && isPlaying) {
            countdownPresenter.startCountDown();
        }

        if (maxProgress == 0) {
            setVoiceStatus(4);
        }
        ttsEngine.setContinuousPlay(currentProgress != -1 || maxProgress == 0);
        view.updateCountdown(currentProgress, maxProgress);
    }

    @Override
    public void onReaderDataChange() {

        refreshView();
    }

    @Override
    public void onPageTurnDone() {

        // The view is refreshed for the new page before the engine is told the page has loaded.
        refreshView();
        ttsEngine.onPageLoadFinish();
    }

    public void releaseVoice() {
        // The listener is cleared before closing, so this presenter stops receiving engine
        // callbacks.
        ttsEngine.clearViewListener();
        ttsEngine.close();
    }

    @Override
    public void onStatusChanged(final int status) {
        if (DEBUG) {
            FileLogger.verboseWithStack("VoiceReaderPagePresenter", "onStatusChange status[" + status + "]");
        }

        // Handed to the main thread, where isPlaying and the view's play state are set together,
        // with status 2 meaning playing.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                isPlaying = (status == 2);
                if (view != null) {
                    view.setPlaying(status == 2);
                }
            }
        });
    }

    @Override
    public void onTextHighlight(final List<Rect> rects, final String text) {

        if(DEBUG){
            FileLogger.verboseWithStack("VoiceReaderPagePresenter",
                    "onContentChange"+" List<DataObject.AthRectArea> rectAreaList [" + (rects == null ? null
                            : rects.size()) + "] tts[" + text + "]");
        }

        // On the main thread the rects become the model's touch-exclusion areas before the text is
        // shown.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                model.setTouchExcludeRects(rects);
                updateHighlightText(rects, text);
            }
        });
    }

    @Override
    public void onAutoPlayNextChapter() {
        if (DEBUG) {
            FileLogger.e("VoiceReaderPagePresenter", "onCurrentChapterReadFinish");
        }

        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check covers a countdown view that was never attached.
                if (countdownPresenter != null) {
                    countdownPresenter.onBookLimitReached();
                }
            }
        });
    }

    @Override
    public void onTtsReady(boolean isSuccess) {
    }

    @Override
    public void onDrawTypeLoaded(final int drawType) {

        // hasContent is set on the calling thread right away, and the view updates are posted.
        // Draw types 2, 4 and 10 leave voice mode without autoplay, so the engine stays open; 4
        // also shows the load-failed toast. Example: drawType 4 turns loading off, exits and
        // toasts, while drawType 1 turns loading on and stays in voice mode.
        hasContent = drawType == 1;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setLoading(drawType == 1);
                    isLoading = drawType == 1;
                    setLoadingFlag(isLoading);
                    if (drawType == 2 || drawType == 4
                            || drawType == 10) {
                        exitVoiceMode(false);
                    }
                    if (drawType == 4) {
                        ToastHelper.show(R.string.voice_content_load_failed_toast_str);
                    }
                }
            }
        });
    }

    @Override
    public void onComplete(int mode) {
        if (DEBUG) {
            FileLogger.verboseWithStack("VoiceReaderPagePresenter", "onComplete reason[" + mode + "]");
        }

        // Only mode 1 exits voice mode, with isAutoPlay true so the engine is paused and closed;
        // other modes are ignored.
        if (mode == 1) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    exitVoiceMode(true);
                }
            });
        }
    }

    private void setLoadingFlag(final boolean isLoading) {
    }
}
