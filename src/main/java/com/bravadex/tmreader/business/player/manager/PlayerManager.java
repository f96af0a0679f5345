/*
 * Keeps the one playback session for an audio book. It builds the song list from a book and its
 * chapters, starts the playback service on first use, resumes or restarts at the saved position,
 * and writes progress back to play history. play() records the list, book id and PLAY status, then
 * either calls open() or resetPlayer(). Because start-up finishes in a callback, that callback
 * calls resetPlayer itself when status is still PLAY. The status and mIsInit fields are shared by
 * every method: isActive needs both, and pause, resume, stop, seekTo and releasePlayer do nothing
 * until mIsInit is set.
 */
package com.bravadex.tmreader.business.player.manager;

import android.os.Build;
import android.text.TextUtils;

import com.bravadex.android.utils.LazyValue;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.player.PlayerHelper;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryDBControl;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryInfo;
import com.bravadex.tmreader.business.player.data.PlaySpeed;
import com.bravadex.tmreader.business.player.utils.PlayerLog;
import com.bravadex.tmreader.business.player.utils.PlayerUtil;
import com.bravadex.tmreader.business.player.view.AudioPlayerView;
import com.bravadex.tmreader.common.stroage.DirTypeImpl;
import com.bravadex.tmreader.common.stroage.PathManager;
import com.bravadex.tmreader.common.utils.MainThreadHandler;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.lzx.musiclibrary.aidl.a.b;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.cache.CacheConfig;
import com.lzx.musiclibrary.d.d;
import com.lzx.musiclibrary.notification.NotificationCreater;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.List;

/**
 * 功能：播放管理类 管理播放各项功能，单例
 */
public class PlayerManager {

    /**
     * Book of the current song list; resetPlayer compares it with the book of the player's current
     * song to choose between resuming and restarting.
     */
    private String bookId;
    private List<com.lzx.musiclibrary.aidl.model.SongInfo> songs;
    private static final LazyValue<PlayerManager> instanceHolder = new LazyValue<PlayerManager>() {
        @Override
        protected PlayerManager create(Object... args) {
            return new PlayerManager();
        }
    };
    /**
     * Start offset read from play history; it is applied by the seek that playMusic posts and then
     * reset to 0.
     */
    private int mProgress = 0;
    /**
     * Set only in the start-up success callback and cleared in releasePlayer.
     */
    private boolean mIsInit = false;
    /**
     * Updated both by the control methods and by the listener callbacks; IDLE and STOP make
     * isActive false.
     */
    private PlayStatus status = PlayStatus.IDLE;

    public static PlayerManager getInstance() {
        return instanceHolder.get();
    }

    private PlayerManager() {
    }

    public void open() {
        initPlayer();
    }

    private void initPlayer() {
        boolean isShowNotificaton = false;
        // The notification is enabled only on API levels above LOLLIPOP_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            isShowNotificaton = true;
        }
        PlayerLog.error("PlayerManager", "音频服务：初始化,isShowNotificaton=" + isShowNotificaton);

        // Play cache directory comes from PathManager's PLAY_CACHE entry.
        CacheConfig config = new CacheConfig.a_2()
                .gJ(true)
                .jL(PathManager.getInstance().getDirPath(DirTypeImpl.PLAY_CACHE))
                .arl();
        PlayerLog.debug("PlayerManager",
                "音频服务---cache path is =" + PathManager.getInstance().getDirPath(DirTypeImpl.PLAY_CACHE));
        NotificationCreater notificationCreater = new NotificationCreater.a_2()
                .jQ(PlayerActivity.class.getName())
                .gT(isShowNotificaton)
                .asv();
        com.lzx.musiclibrary.d.c.a_2 builder = new com.lzx.musiclibrary.d.c.a_2(MelneTroApplication.getAppContext());
        builder.gQ(true);
        // The notification creator is handed to the builder only when notifications are enabled.
        if (isShowNotificaton) {
            builder.d(notificationCreater);
        }
        builder.b(config);
        builder.arE()
                .a(new com.lzx.musiclibrary.a_2() {
                    @Override
                    public void Ot() {
                        // A play() made before this point only set status to PLAY, so the pending
                        // request is started here with replay true.
                        mIsInit = true;
                        PlayerLog.debug("PlayerManager", "onInitSuccess---mPlayStatus=" + status);
                        d.arF().pM(4);
                        if (status == PlayStatus.PLAY) {
                            resetPlayer(true);
                        }
                    }
                });
    }

    public void close() {
        // stop() runs first because it saves history and needs mIsInit, which releasePlayer
        // clears.
        stop();
        releasePlayer();
    }

    public void releasePlayer() {
        // Does nothing before start-up completes, so a second call has no effect.
        if (mIsInit) {
            // Failures are only logged, so listener removal, timer cancel and the state reset
            // below still run.
            try {
                d.arF().reset();
                d.arF().arG();
            } catch (Exception e) {
                PlayerLog.error("PlayerManager", "释放音频服务异常" + e);
            }
            d.arF().b(playerListener);
            cancelAutoPause();

            mIsInit = false;
            status = PlayStatus.IDLE;
        }
    }

    public void play(PayBookInfo bookInfo, List<ChapterInfo> catalogList, boolean replay) {
        // A missing book or an empty chapter list leaves the session in STOP without touching the
        // player.
        if (bookInfo == null || catalogList == null || catalogList.isEmpty()) {
            PlayerLog.error("PlayerManager", "   book info empty");
            status = PlayStatus.STOP;
            return;
        }
        // 构建播放列表
        songs = PlayerHelper.buildSongList(bookInfo, catalogList);
        bookId = bookInfo.getBookId();
        status = PlayStatus.PLAY;
        // The first play starts the service and leaves resetPlayer to its success callback; later
        // plays go straight to resetPlayer.
        if (!mIsInit) {
            open();
        } else {
            resetPlayer(replay);
        }
    }

    /**
     * If the same book is already playing, this returns early. If the same book is active, it
     * resumes only when playing or when replay is set. In any other case it saves the old position
     * and loads the list at the saved chapter.
     */
    private void resetPlayer(boolean replay) {
        if (songs.isEmpty()) {
            PlayerLog.error("PlayerManager", "   resetPlayer: catalog is empty, stop play");
            stop();
            return;
        }
        int index = 0;

        SongInfo playingSong = d.arF().ard();
        // Compares against the book of whatever song the player holds, which may belong to the
        // previous book.
        boolean sameBook = TextUtils.equals(bookId, PlayerUtil.getBookId2(playingSong));
        if (sameBook && isPlaying()) {
            return;
        }
        // 应用倍速
        applyPlaybackSpeed();

        // 读取上次播放进度
        VoicePlayHistoryInfo historyInfo = VoicePlayHistoryDBControl.getInstance().getByBookId(bookId);
        // Play history wins and supplies both chapter and offset; without it, a bookmark's
        // getBookStatus value becomes the chapter and the offset is 0.
        if (historyInfo != null) {
            index = historyInfo.getChapterIndex();
            mProgress = historyInfo.getPlaySecond();
        } else {
            mProgress = 0;
            BookMarkInfo bookMarkInfo = BookMarkManager.getInstance().findBookMark(bookId);
            PlayerLog.debug("PlayerManager", "   play--bookMarkInfo=" + bookMarkInfo);
            if (bookMarkInfo != null) {
                index = bookMarkInfo.getBookStatus();
            }
        }

        PlayerLog.debug("PlayerManager", "   play--chapterIndex=" + index);
        if (isActive() && sameBook) {
            if (isPlaying() || replay) {
                resume();
            }
        } else {
            // Saves the outgoing song's position before the list is replaced.
            saveBookmark();

            playMusic(index);
        }
    }

    public SongInfo getCurrentSong() {
        return d.arF().ard();
    }

    private boolean playMusic(int index) {
        if (songs == null || songs.isEmpty()) {
            return false;
        }
        // An out-of-range index falls back to the first chapter; for example, 7 with five songs
        // plays index 0.
        if (index < 0 || index >= songs.size()) {
            index = 0;
        }
        PlayerLog.debug("PlayerManager", "playMusic");
        if (isPlaying()) {
            pause();
        }

        // The listener is registered each time; its NV callback removes it again.
        d.arF().a(playerListener);
        d.arF().l(songs, index);

        // A newly loaded list starts without a sleep timer.
        cancelAutoPause();
        if (mProgress > 0) {
            // The seek is posted rather than done at once, and skipped if the session is no longer
            // active; mProgress is cleared only after a seek.
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        d.arF().seekTo(mProgress);

                        mProgress = 0;
                    }
                }
            });
        }
        return true;
    }

    public void setPlayIndex(int currentIndex) {
        List<SongInfo> list = d.arF().aqX();
        if (list == null || list.isEmpty()) {
            return;
        }
        int maxIndex = list.size();
        // Clamps only the upper end: with 5 songs, 9 becomes 4.
        int index = currentIndex >= maxIndex ? maxIndex - 1 : currentIndex;
        d.arF().pQ(index);
    }

    public void seekTo(int msec) {
        // Seeking is ignored unless a song is playing or paused.
        if (isPlayingOrPaused()) {
            PlayerLog.debug("PlayerManager", "seekTo---seconds=" + msec);
            d.arF().seekTo(msec);
        }
    }

    public boolean isActive() {
        // For example, PAUSE after start-up counts as active, while STOP does not.
        return mIsInit && status != PlayStatus.IDLE && status != PlayStatus.STOP;
    }

    public boolean isPlayingOrPaused() {
        return isPlaying() || isPaused();
    }

    public boolean isPlaying() {
        if (!mIsInit) {
            return false;
        }
        return d.isPlaying();
    }

    public boolean isPaused() {
        if (!mIsInit) {
            return false;
        }
        return d.isPaused();
    }

    public void pause() {
        if (mIsInit) {
            status = PlayStatus.PAUSE;
            d.arF().aqU();
        }
    }

    public void resume() {
        if (mIsInit) {
            status = PlayStatus.PLAY;
            d.arF().aqV();
        }
    }

    public void stop() {
        if (mIsInit) {
            // STOP is set before saving, so isActive is false from here on.
            status = PlayStatus.STOP;
            saveBookmark();
            d.arF().aqW();
        }
    }

    public void saveBookmark() {
        SongInfo playingSong = getCurrentSong();
        List<SongInfo> songs = d.arF().aqX();
        if (playingSong == null || songs == null) {
            return;
        }
        // Takes the book id from the player's current song rather than the bookId field, so
        // history matches what the player holds.
        String bookId = playingSong.aqP();
        int chapterIndex = getCurrentIndex();
        if (PlayerUtil.isNotEmpty(bookId) && PlayerUtil.isValidId(chapterIndex)) {
            // Marks the book done when the current chapter is the last; with 10 songs, index 9
            // gives 1.
            int doneState = chapterIndex == songs.size() - 1 ? 1 : 0;
            VoicePlayHistoryInfo info = new VoicePlayHistoryInfo();
            info.setBookId(bookId);
            int progress = (int) d.arF().arf();
            info.setPlaySecond(progress);
            info.setChapterIndex(chapterIndex);
            info.setDoneState(doneState);
            VoicePlayHistoryDBControl.getInstance().saveReadHistory(info);
        }
    }

    private void applyPlaybackSpeed() {
        setSpeed(PlaySpeed.getSpeed());
    }

    private void cancelAutoPause() {
        // Cancelling notifies AutoPauseManager's listeners with onTimerCancel(true), so it is done
        // only while a timer runs.
        if (AutoPauseManager.getInstance().isRunning()) {
            AutoPauseManager.getInstance().cancel();
        }
    }

    public void setSpeed(float speed) {
        // Speed changes are skipped on devices that PlayerHelper reports as unsupported.
        if (!PlayerHelper.isDeviceSupported()) {
            return;
        }
        d.arF().Y(speed, AudioPlayerView.playbackSpeed);
    }

    public int getCurrentIndex() {
        return d.arF().aqT();
    }

    /**
     * Callbacks registered in playMusic; the status updates here keep isActive in step with the
     * player.
     */
    private b playerListener = new b() {
        @Override
        public void a(SongInfo songInfo) {
            PlayerLog.error("PlayerManager", "onMusicSwitch");
        }

        @Override
        public void NS() {
            PlayerLog.error("PlayerManager", "onPlayerStart---mProgress=" + mProgress);
            // Sets status back to PLAY whenever this callback fires, including starts not made
            // through resume().
            status = PlayStatus.PLAY;
        }

        @Override
        public void NT() {
            PlayerLog.error("PlayerManager", "onPlayerPause");
            // History is written on each NT callback.
            saveBookmark();
        }

        @Override
        public void NU() {
            PlayerLog.error("PlayerManager", "onPlayCompletion");
        }

        @Override
        public void NV() {
            PlayerLog.error("PlayerManager", "onPlayerStop");

            // Unregisters itself, so the next playMusic registration is the only one held.
            d.arF().b(playerListener);
        }

        @Override
        public void onError(String errorMsg) {
            PlayerLog.error("PlayerManager", "onError--s=" + errorMsg + "--isPlaying=" + isActive());
            // Only an active session moves to STOP, so repeated errors save history once.
            if (isActive()) {
                status = PlayStatus.STOP;
                saveBookmark();
            }
        }

        @Override
        public void cT(boolean isOnline) {
            PlayerLog.error("PlayerManager", "onAsyncLoading--b=" + isOnline);
        }
    };
}
