/*
 * Singleton that reads a book aloud. init builds a TtsEngine with download and backup directories
 * and starts an InterceptManager; once the engine reports status 0, the current page is loaded
 * through TtsPageProvider and spoken. Each finished utterance either advances to the next sentence
 * or turns the page with turnPage(8, 0), so reading continues until the provider reports it is
 * finished or cannot continue. Every status change goes through changeStatus, which stores the
 * codes listed on playStatus, asks for audio focus on entering playing and tells the view
 * listener. setBook must come before the engine is ready, since startPlayback and release use
 * pageProvider without a null check.
 */
package com.bravadex.tmreader.business.voice.tts;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.voice.core.VoiceController;
import com.bravadex.tmreader.common.stroage.DirTypeImpl;
import com.bravadex.tmreader.common.stroage.PathManager;
import com.bravadex.tmreader.reader.model.PageTurnResult;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;
import com.tmreader.voice.tts.TtsEngine;
import com.tmreader.voice.tts.TtsEngineConfig;
import com.tmreader.voice.tts.TtsEngineImpl;
import com.tmreader.voice.tts.TtsInitListener;
import com.tmreader.voice.tts.TtsSpeakListener;
import com.tmreader.voice.tts.TtsVoiceParams;

import java.util.List;

public class TtsPlayerManager {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static  volatile TtsPlayerManager instance;
	private Context mContext;
    // -1 error, 0 idle, 1 loading, 2 playing, 3 paused, 4 stopped, 5 closed
    private int playStatus = 0;
    /**
     * Cached voice parameters, which applyEngineConfig pushes to the engine before every
     * utterance.
     */
    private int voiceType = 1;
    private float speechRate = 1f;

    private InterceptManager interceptManager;
    /**
     * When false, reaching a new chapter by finishing a spoken page stops playback instead of
     * carrying on.
     */
    private boolean continuousPlay = true;
    /**
     * Set to 2 when an interruption paused active playback, and cleared by play(). Example: while
     * playing (2) a call rings, so resumeStatus becomes 2 and status becomes 3; when the call
     * ends, status 3 is not 2 and resumeStatus is 2, so play() resumes. A user pause leaves it at
     * 0, so a focus gain does not restart reading.
     */
    private int resumeStatus = 0;

    private TtsEngine ttsEngine;
    /**
     * True from the engine's onStart until onStop or onComplete. It lets play() from paused resume
     * the engine mid-utterance instead of restarting the sentence.
     */
    private boolean speaking = false;
    private TtsPageProvider pageProvider;
    private volatile boolean isInit = false;
    private TtsListeners.TtsViewListener viewListener;
    /**
     * Engine readiness and completion callbacks are posted here, so page and status changes run on
     * the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


	private TtsPlayerManager() {

	}

	public static TtsPlayerManager getInstance() {
		if (instance == null) {
			synchronized (TtsPlayerManager.class) {
				if (instance == null) {
					instance = new TtsPlayerManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
        changeStatus(1);
        notifyHighlight(null, context.getString(R.string.voice_book_loadding));

		ttsEngine = new TtsEngineImpl();
        TtsEngineConfig config = new TtsEngineConfig();
        config.setDownloadDir(PathManager.getInstance()
                .getDirPath(DirTypeImpl.IDST_DOWNLOAD));
        config.setBackupDir(
                PathManager.getInstance().getDirPath(DirTypeImpl.IDST_BACKUP));
        config.setDebug(AppConfig.DEBUG);
        ttsEngine.setConfig(config);
        ttsEngine.init(context, initListener);
		mContext = context;
        interceptManager = new InterceptManager(mContext, createInterceptListener());
        interceptManager.start();
	}

    private InterceptManager.InterceptListener createInterceptListener(){
       return new InterceptManager.InterceptListener(){
            @Override
            public void onTogglePlay() {

                // Only paused (3) plays; any other status calls pause(), which sets paused when
                // the engine is open. From stopped, the first press therefore pauses and the
                // second one plays.
                if(playStatus == 3){

                    play();
                }else{
                    pause();
                }
            }

            @Override
            public void onPauseForInterrupt() {
                // Ignored unless playing, so an interruption while paused or stopped leaves
                // resumeStatus untouched.
                if(playStatus == 2){

                    resumeStatus = playStatus;
                    pause();

                }
            }

            @Override
            public void onResumeAfterInterrupt() {

                if (playStatus != 2 &&
                        resumeStatus == 2) {

                    play();
                }
            }

            @Override
            public void next() {
                // Chapter skipping works only while playing. At the last chapter the announcement
                // text is spoken instead, with content playback flagged off.
                if (playStatus == 2) {
                    if (isOpen() && pageProvider != null) {
                        if(pageProvider.hasNextChapter()){
                            jumpToChapter(4);
                        }else{
                            pageProvider.setContentPlaying(false);
                            speak(mContext.getString(R.string.voice_last_chapter));
                        }
                    }
                }
            }

            @Override
            public void onPrevious() {

                if (playStatus == 2) {
                    if (isOpen() && pageProvider != null) {
                        if(pageProvider.hasPreviousChapter()){
                            jumpToChapter(1);
                        }else{
                            pageProvider.setContentPlaying(false);
                            speak(mContext.getString(R.string.voice_first_chapter));
                        }

                    }
                }
            }
        };

    }
    /**
     * Requires the engine to be created, available, and initialized with status 0; nearly every
     * action below returns early when this is false.
     */
    public boolean isOpen(){
        return ttsEngine != null && ttsEngine.isAvailable() && isInit;
    }

	private TtsInitListener initListener = new TtsInitListener() {
		@Override
		public void onInit(int status) {
			LogUtils.d("TtsPlayerManger", "onInit--status=" + status);
			// Any nonzero init status marks the session stopped and shows the error text.
			if (status == 0) {
                isInit = true;
                onEngineReady(status);
            }else{
                changeStatus(4);
                notifyHighlight(null, mContext.getString(R.string.voice_content_error));
            }
		}
	};

    private void onEngineReady(final int engineStatus){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("TtsPlayerManger", "onInit--mPlayStatus=" + playStatus);
                // closed while the engine was starting
                if(playStatus == 5){
                    close();
                    return;
                }
                if (engineStatus == 0) {

                    loadCurrentPageContent();
                    // Status 1 (from init) or 2 starts reading at once. A pause or stop that
                    // arrived during startup only loads the page.
                    if (getPlayStatus() == 2
                            || getPlayStatus() == 1) {
                        startPlayback();
                    }
                }
            }
        });
    }

	/**
	 * Fetch type 16 for the page that is already current does nothing. Otherwise the highlight is
	 * cleared, a NONE result highlights the current page again, and NO_NEXT announces the end of
	 * the book.
	 */
	public void switchPage(int fetchType, int page) {

        LogUtils.d("TtsPlayerManger", "switchPage---page=" + page);

        if (fetchType == 16 && !isPageChanged(page)) {
            return;
        }

        notifyHighlight(null, null);
        PageTurnResult result = turnPage(fetchType, page);

        LogUtils.d("TtsPlayerManger", "switchPage---result=" + result);
        if (result == PageTurnResult.NONE) {
            notifyHighlight(pageProvider.getCurrentRects(), null);

        }

        if(result == PageTurnResult.NO_NEXT){
            showBookComplete();
        }
    }
    private void showBookComplete(){
        pageProvider.setBookComplete(true);
        speak(mContext.getString(R.string.voice_book_complete));
    }

	/**
	 * Load state 3 shows the loading display and returns. A playing session drops to status 1
	 * there, so the next call here starts playback again.
	 */
	public void onPageLoadFinish() {
        LogUtils.d("TtsPlayerManger", "onPageLoadFinish");
        if(!isOpen()){
            LogUtils.e("TtsPlayerManger", "onPageLoadFinish--service is not open");
            return;
        }

        if(pageProvider == null
                || !pageProvider.isPageLoaded()){
            return;
        }

        resetPageState();
        loadCurrentPageContent();
        if (pageProvider.getLoadState() == 3) {
            restartLoading();
            return;
        }
        if (getPlayStatus() == 2
                || getPlayStatus() == 1) {

            startPlayback();
        } else {
            stop();
        }
    }
    /**
     * Readies the manager for a new voice session: a session closed (5) before its engine opened
     * goes back to idle.
     */
    public void prepare() {
        if (playStatus == 5) {
            playStatus = 0;
        }
    }

    public void resetPageState(){
        if(pageProvider != null){
            pageProvider.resetState();
        }
    }


    /**
     * Load state 1 with the page already finished is passed over by marking playing and turning
     * the page, without the chapter checks that apply after a spoken page.
     */
    public void startPlayback() {
       if (pageProvider.getLoadState() == 1
                && pageProvider.isPageFinished()){

            changeStatus(2);
            autoPlayNextPage(false);
        }else{
            play();
        }
    }

	private boolean isPageChanged(int page) {
		return page != pageProvider.getCurrentPage();
	}

	public PageTurnResult turnPage(int fetchType, int index) {

        if(isOpen()){
            return pageProvider.turnPage(fetchType, index);
        }

        return PageTurnResult.NONE;
    }

    public void jumpToChapter(int fetchType){

        if(isOpen() && pageProvider != null){
            pageProvider.jumpToChapter(fetchType);
        }
    }



	public void setBook(VoiceController book) {

		 if (pageProvider == null) {
		 pageProvider = new TtsPageProvider();
		 }
		 pageProvider.setBook(book);
	}

	public int getPlayStatus() {
		return playStatus;
	}

	/**
	 * Status 5 is set first. If the engine is open it is stopped and released; if its init failed
	 * (status 4) it is released directly; if it is still starting, status stays 5 and
	 * onEngineReady calls close again. Example: close during loading leaves 5, the engine then
	 * reports 0, and the second call finds it open, stops, releases, and ends at status 0.
	 */
	public void close() {
        LogUtils.d("TtsPlayerManger", "close");
		int lastStatus = playStatus;
		changeStatus(5);
        if(isOpen()){
            stop();
            ttsEngine.release(mContext);
            release();
        } else if (ttsEngine != null && lastStatus == 4) {
            // The engine reported a failed init, so it is released without stopping playback.
            ttsEngine.release(mContext);
            release();
        }
	}

    /**
     * From paused with an utterance in progress, the engine resumes. Every other listed status
     * speaks the current sentence from its start with a fresh highlight, which is how onComplete
     * continues after moving to the next sentence.
     */
    private void play(){

        if (!isOpen()) {
            return;
        }
        resumeStatus = 0;

        pageProvider.setContentPlaying(true);

        LogUtils.d("TtsPlayerManger", "play---mPlayStatus=" + playStatus);
        switch (playStatus) {
            case -1:
            case 0:

                speakCurrentPage(true);
                break;
            case 1:
            case 4:
            case 2:
                speakCurrentPage(true);
                break;
            case 3:
                if (speaking) {
                    ttsEngine.resume();
                } else {
                    speakCurrentPage(true);
                }
                changeStatus(2);
                break;
        }
    }

    /**
     * bNotify is false when the caller has already highlighted the sentence, as seekToPosition
     * does.
     */
    private void speakCurrentPage(boolean bNotify){

        String text = pageProvider.getCurrentText();
        LogUtils.d("TtsPlayerManger", "play---text=" + text);
        if(bNotify){
            notifyPageText();
        }
        speak(text);
    }

    private void notifyPageText(){
        String text = pageProvider.getCurrentText();
        notifyHighlight(pageProvider.getCurrentRects(), text);
    }

    private void notifyHighlight(List<Rect> rects, String text){
        if(viewListener != null){
            viewListener.onTextHighlight(rects, text);
        }
    }

	public void setContinuousPlay(boolean continuousPlay) {
		this.continuousPlay = continuousPlay;
	}

	public void loadCurrentPageContent() {
        LogUtils.d("TtsPlayerManger", "loadCurrentPageContent---isOpen=" + isOpen());
        if(pageProvider == null){
            return;
        }
        int drawType = pageProvider.loadDrawType(mContext);

        if(viewListener != null){
            viewListener.onDrawTypeLoaded(drawType);
        }
        LogUtils.d("TtsPlayerManger", "loadCurrentPageContent---drawType=" + drawType);

        pageProvider.loadPageContent();
	}

    /**
     * Null text means there is nothing to read, so playback stops. Voice parameters are pushed
     * before each utterance; a nonzero speak result stops with the error text, and zero marks
     * playing.
     */
    public void speak(String text) {
        if (!isOpen()) {
            return;
        }

        if(text == null){
            stop();
            return;
        }
        applyEngineConfig();
        int result = ttsEngine.speak(text, speakListener);
        if (result != 0) {
            LogUtils.e("TtsPlayerManger", "play error");
            stop();
            notifyHighlight(null, mContext.getString(R.string.voice_content_error));

        }else{
            changeStatus(2);
        }

    }

    TtsSpeakListener speakListener = new TtsSpeakListener() {
        @Override
        public void onStart() {
            LogUtils.d("TtsPlayerManger", "TtsSpeaking onStart");
            speaking = true;
        }

        @Override
        public void onStop() {
            LogUtils.d("TtsPlayerManger", "TtsSpeaking onStop");
            speaking = false;

        }

        @Override
        public void onPause() {
            LogUtils.d("TtsPlayerManger", "TtsSpeaking onPause");
        }

        @Override
        public void onResume() {
            LogUtils.d("TtsPlayerManger", "TtsSpeaking onResume");
        }

        @Override
        public void onComplete() {
            // The provider is checked in order. If it is finished, play ends with reason 1; if it
            // cannot continue, play ends with the provider's own reason. A remaining sentence is
            // spoken only if status is still 2; otherwise the page is turned as a
            // completion-driven advance.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    speaking = false;

                    if (pageProvider == null || !isOpen()) {
                        return;
                    }

                    if(pageProvider.isFinished()){
                        completePlay(1);
                        return;
                    }

                    if(!pageProvider.canContinue()){
                        completePlay(pageProvider.getCompleteReason());
                        return;
                    }
                    LogUtils.d("TtsPlayerManger", "TtsSpeaking onComplete--hasNext=" + pageProvider.hasNextSentence());

                    if(pageProvider.hasNextSentence()){
                        pageProvider.moveToNextSentence();
                        pageProvider.setContentPlaying(true);
                        if(playStatus == 2){
                            play();
                        }
                    }else{
                     autoPlayNextPage(true);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            LogUtils.d("TtsPlayerManger", "TtsSpeaking onError");

            changeStatus(-1);
            stop();
            notifyHighlight(null, mContext.getString(R.string.voice_content_error));
        }
    };

    /**
     * Coordinates of -1 mean no position, and the player only pauses. Otherwise y is made
     * page-relative by subtracting the second value of getPagePosition(), and the sentence found
     * there is highlighted. With bPlay, a different sentence becomes current and is spoken, while
     * the same sentence goes through play() and resumes where it paused.
     */
    public void seekToPosition(float x, float y, boolean bPlay) {
        if (!isOpen()) {
            return;
        }
        pause();
        int offset = -1;
        List<Rect> positions = null;

        if(y != -1 && x != -1){
            int[] curPosition = pageProvider.getPagePosition();

            offset = pageProvider.findSentenceIndex((int)y - curPosition[1]);

            String text = pageProvider.getSentenceText(offset);
            positions = pageProvider.getSentenceRects(offset);

            LogUtils.d("TtsPlayerManger", "seekToPosition---index=" + offset + "text=" + text);
            notifyHighlight(positions, text);
        }

        if(bPlay && offset != -1){
            // True when the tapped sentence is already current; the next line flips it to mean a
            // change.
            boolean isContentChange = offset == pageProvider.getCurrentSentenceIndex();
            isContentChange = !isContentChange;
            LogUtils.e("TtsPlayerManger",  "--isContentChange=" + isContentChange);
            if(isContentChange){
        pageProvider.setCurrentSentenceIndex(offset);

            speakCurrentPage(false);

            }else{
                play();
            }
        }
    }

    public void setInterceptionEnabled(boolean enabled){

        if(interceptManager != null){
            if(enabled){
                interceptManager.resumeInterception();
            }else{
                interceptManager.pauseInterception();
            }
        }


    }

	public void pause() {
        LogUtils.d("TtsPlayerManger", "pause");
        if (!isOpen()) {
            return;
        }
        changeStatus(3);
        ttsEngine.pause();

	}

	public void stop() {

        if (!isOpen()) {
            return;
        }
        changeStatus(4);
        notifyHighlight(null, null);
        ttsEngine.stop();

	}

	/**
	 * Only a playing session drops to loading and stops the engine. Paused or stopped sessions
	 * keep their status and just show the loading text.
	 */
	private void restartLoading(){

        if (!isOpen()) {
            return;
        }
        if (playStatus == 2) {

            changeStatus(1);
            ttsEngine.stop();

        }
        notifyHighlight(null, mContext.getString(R.string.voice_book_loadding));

	}

	/**
	 * Unregisters every interception source and resets each field to its start value, including
	 * continuousPlay back to true, so a later init starts clean.
	 */
	private void release() {


		mHandler.removeCallbacks(null);

        interceptManager.stop();
        interceptManager = null;

		mContext = null;
        clearViewListener();
        pageProvider.setBook(null);
		pageProvider = null;
        ttsEngine = null;
        continuousPlay = true;
		playStatus = 0;
        resumeStatus = 0;
        speaking = false;
        isInit = false;

	}

    /**
     * Nothing happens when speed and voice type are unchanged. With bRefresh false, the new values
     * wait for the next speak. Example: changing speed from 1.0 to 1.5 with bRefresh while playing
     * stops, pushes the parameters and speaks the current sentence again.
     */
    public void applyVoiceConfig(TtsVoiceParams config, boolean bRefresh){

        if(speechRate != config.getSpeed() || voiceType != config.getVoiceType()) {
            speechRate = config.getSpeed();
            voiceType = config.getVoiceType();

            if(bRefresh){
                reapplyConfig();
            }
        }
    }

    /**
     * The status is read before stop(), which turns it into 4.
     */
    private void reapplyConfig(){

        if (!isOpen()) {
            return;
        }

        int status = playStatus;
        stop();
        applyEngineConfig();
        if (status == 2) {
            play();
        }

    }

    private void applyEngineConfig() {

        TtsVoiceParams config = new TtsVoiceParams();
        config.setVoiceType(voiceType);
        config.setSpeed(speechRate);

        if(ttsEngine != null){
            ttsEngine.setVoiceParams(config);
        }
    }

    /**
     * Repeated values are ignored, so the view is told once per change. Entering 2 needs
     * interceptManager, which exists after init; init's own change to 1 does not touch it.
     */
    private void changeStatus(int status){
        if(playStatus != status){
            playStatus = status;
            LogUtils.e("devuser",  "changeStatus--mPlayStatus=" + playStatus);

            if(playStatus == 2){
                interceptManager.requestAudioFocus();
            }
            if(viewListener != null){
                viewListener.onStatusChanged(playStatus);
            }

        }

    }

    public void setViewListener( TtsListeners.TtsViewListener viewListener){
        this.viewListener = viewListener;
    }
    public void clearViewListener( ){
        this.viewListener = null;
    }

    /**
     * NEXT_CHAPTER after a finished spoken page stops playback when continuousPlay is off, and
     * tells the view either way. NO_NEXT announces the end of the book, and other results do
     * nothing here.
     */
    private void autoPlayNextPage(boolean isFromUser){

        LogUtils.d("TtsPlayerManger", "autoPlayNextPage");
        PageTurnResult result = turnPage(8, 0);
        LogUtils.d("TtsPlayerManger", "autoPlayNextPage---result=" + result);
        if(result == PageTurnResult.NEXT_CHAPTER){
            if(isFromUser && !continuousPlay){
                stop();
            }
            if(isFromUser && viewListener != null){
                viewListener.onAutoPlayNextChapter();
            }
        }else if(result == PageTurnResult.NO_NEXT){
            showBookComplete();
        }

    }

    /**
     * The view receives the reason after playback stops; reason 1 is the one used when the
     * provider reports the book finished.
     */
    private void completePlay(int completeType){
        LogUtils.d("TtsPlayerManger", "completePlay---reason=" + completeType);

        stop();
        changeStatus(4);
        if(viewListener != null){
            viewListener.onComplete(completeType);
        }
    }

}
