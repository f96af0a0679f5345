/*
 * Drives an Android audio player screen for the chapters of one book. It inflates a layout, wires
 * buttons and a seek bar to a playback object from d.arF() and to PlayerManager.getInstance(), and
 * redraws the controls from the library callbacks it implements. A timer runnable keeps the seek
 * bar moving, except while the user drags it. setDataController must run before resetPlayer,
 * initPresenter or any click, since each of them reads dataController. resetPlayer then loads the
 * cover, title and bookmark state and starts playback, and notifyPlayFinish hands the end of the
 * book to playerViewListener.
 */
package com.bravadex.tmreader.business.player.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.service.share.ShareUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.dispatch.EventDispatcher;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkManager;
import com.bravadex.tmreader.business.bookshelf.data.BookMarkUtils;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfEvent;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.player.PlayerDataController;
import com.bravadex.tmreader.business.player.PlayerHelper;
import com.bravadex.tmreader.business.player.listener.FinishListener;
import com.bravadex.tmreader.business.player.listener.VolumeListener;
import com.bravadex.tmreader.business.player.utils.PlayerLog;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.business.player.presenter.PlayIconAnimator;
import com.bravadex.tmreader.business.player.presenter.PlayerSilentPresenter;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.external.share.ShareAgent;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.d.d;
import com.lzx.musiclibrary.d.f;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.util.ClickGuard;
import com.melnetro.android.util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频播放控件
 */
public class AudioPlayerView extends RelativeLayout implements VolumeListener, com.lzx.musiclibrary.aidl.a.b {

    /**
     * Set in init; the back button calls finish() on it, and initPresenter passes it to the
     * presenter.
     */
    private PlayerActivity activity;
    /**
     * Null until setDataController runs; resetPlayer, share2, updateBookmarkState and every click
     * read it.
     */
    private PlayerDataController dataController;
    private ActionView actionView;
    /**
     * Shown and hidden together with controlContainer, progressBar and actionView by showControls
     * and hideControls.
     */
    private ViewGroup coverContainer;
    private ViewGroup controlContainer;

    //暂停动画
    private LottieAnimationView pauseIcon;
    //播放动画
    private LottieAnimationView playIcon;
    //loading动画
    private LottieAnimationView loadingIcon;

    private TextView shareButton;
    private ImageView backButton;
    private BookCoverView2 coverView;
    private PlayerSeekBar progressBar;
    private TextView titleView;

    private TextView chapterDesc;

    //后退15秒
    private ImageView rewindButton;
    //上一个按钮
    private ImageView prevButton;
    //下一个按钮
    private ImageView nextButton;
    //播放按钮
    private View playContainer;
    //快进15秒
    private ImageView forwardButton;

    /**
     * Gets its click listener only in setupBookmark, so it does nothing before resetPlayer.
     */
    private TextView addShelfText;

    /**
     * Obtained once from d.arF() in the constructor. The view reads status, duration, the SongInfo
     * list and neighbour checks from it, and sends the button actions to it.
     */
    private d playerManager;
    /**
     * Runs the runnable given in init; refreshPlayer calls arR, NT calls arS and onDestroy calls
     * arT on it.
     */
    private f progressTimer;
    private PlayIconAnimator playerStateController;

    //播放结束监听器
    private FinishListener playerViewListener;

    /**
     * True while the user drags the seek bar, so the timer does not overwrite the thumb.
     * onProgressChanged also resets it to false whenever progress changes in code.
     */
    private boolean seeking = false;

    private float pendingValue = -1;
    /**
     * Static, so it is shared by every instance; setVolume passes it along with the volume.
     */
    public static float playbackSpeed = 1.0f;
    private static final String LOG_TAG = "PlayerView";


    public AudioPlayerView(PlayerActivity context) {
        this(context, null);
    }

    /**
     * playerManager and progressTimer must exist before init, because init registers with the
     * first and hands a runnable to the second.
     */
    public AudioPlayerView(PlayerActivity context, AttributeSet attrs) {
        super(context, attrs);
        playerManager = d.arF();
        progressTimer = new f();
        init(context);
    }

    /**
     * initPresenter overwrites whatever is set here.
     */
    public void setPlayerViewListener(FinishListener viewListener) {
        this.playerViewListener = viewListener;
    }


    /**
     * 初始化表现器
     */
    public void initPresenter() {
        // Needs activity from init and dataController from setDataController already set.
        // notifyPlayFinish calls onFinished on this presenter.
        playerViewListener = new PlayerSilentPresenter(activity, dataController, this);
    }

    private void init(PlayerActivity context) {
        activity = context;
        LayoutInflater.from(context).inflate(R.layout.md_view_audio_player, this, true);
        backButton = (ImageView) findViewById(R.id.player_back);
        shareButton = (TextView) findViewById(R.id.player_share);
        coverView = (BookCoverView2) findViewById(R.id.player_cover);
        progressBar = (PlayerSeekBar) findViewById(R.id.player_progress);
        titleView = (TextView) findViewById(R.id.player_title);
        chapterDesc = (TextView) findViewById(R.id.player_chapter_des);
        titleView.setTypeface(ReaderFontLoader.getSongtiTypeface());
        rewindButton = (ImageView) findViewById(R.id.player_icon_goback);
        prevButton = (ImageView) findViewById(R.id.player_icon_pre);
        playContainer = findViewById(R.id.player_play_container);
        playIcon = (LottieAnimationView) findViewById(R.id.player_icon_play);
        loadingIcon = (LottieAnimationView) findViewById(R.id.player_icon_loading);
        pauseIcon = (LottieAnimationView) findViewById(R.id.player_icon_pause);
        nextButton = (ImageView) findViewById(R.id.player_icon_next);
        forwardButton = (ImageView) findViewById(R.id.player_icon_forward);
        addShelfText = (TextView) findViewById(R.id.add_bookshelf_text);

        // Stays hidden until setupBookmark shows it and attaches the listener.
        shareButton.setVisibility(GONE);

        // addShelfText is left out here; setupBookmark wires it.
        backButton.setOnClickListener(clickListener);
        rewindButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        playContainer.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seeking = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only on release, clamped by seekTo2, so dragging does not trigger a stream
                // of seeks.
                seekTo2(seekBar.getProgress());
                seeking = false;
                UTRecordApi.recordEvent("page_miaodu_audio", "player_progres");
            }
        });

        // The animator gets all three Lottie views; updatePlayButtonState later picks which one
        // shows.
        playerStateController = new PlayIconAnimator();
        playerStateController.bindAnimations(pauseIcon, loadingIcon, playIcon);

        playerManager.a(this);
        playerManager.pM(4);
        // Timer tick: the bar is refreshed only when no drag is in progress.
        progressTimer.q(new Runnable() {
            @Override
            public void run() {
                if (!seeking) {
                    updateProgress();
                }
            }
        });

        final ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
        coverContainer = (ViewGroup) findViewById(R.id.player_cover_container);
        controlContainer = (ViewGroup) findViewById(R.id.player_control);
        actionView = (ActionView) findViewById(R.id.player_actionView);

        final ViewGroup topContainer = (ViewGroup) findViewById(R.id.player_top_container);
        // Resizes topContainer whenever the root's height changes. Width-only changes and
        // relayouts at the same height leave it alone.
        root.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int oldHeight = oldBottom - oldTop;
                int newHeight = bottom - top;
                PlayerLog.debug(LOG_TAG, "onLayoutChange---oldHeight=" + oldHeight + "---newHeight=" + newHeight);
                if (newHeight != oldHeight) {
                    adjustTopHeight(topContainer, newHeight);
                }
            }
        });

        // Draws the play icon from the current status so it is right before any callback arrives.
        updatePlayButtonState();

    }

    private void adjustTopHeight(ViewGroup topContainer, int newHeight) {
        //中间静止部分的总高度=190dp
        int h = newHeight - DensityUtils.dpToPx(getContext(), 190);
        ViewGroup.LayoutParams params = topContainer.getLayoutParams();
        params.height = h;
        topContainer.setLayoutParams(params);
    }

    /**
     * Expects a non-null book from dataController. The default cover is set first. loadCoverBitmap
     * gets two runnables: one sets a freshly loaded bitmap, the other the default cover resource.
     * Playback of the book's chapters then starts through PlayerManager, with id passed through.
     */
    public void resetPlayer(boolean id) {
        final PayBookInfo bookInfo = dataController.getBook();
        setupBookmark();
        PlayerLog.info(LOG_TAG, "   resetPlayer: " + bookInfo.getBookName());
        coverView.setDefaultImage(R.drawable.miaodu_cover_bg);
        coverView.setImageBitmap(ShareUtils.loadCoverBitmap(bookInfo.getBookSubtitle(), new Runnable() {
            @Override
            public void run() {
                coverView.setImageBitmap(ShareUtils.loadCoverBitmap(bookInfo.getBookSubtitle(), null, null));
            }
        }, new Runnable() {
            @Override
            public void run() {
                coverView.setImageResource(com.bravadex.android.service.R.drawable.miaodu_cover_bg);
            }
        }));
        titleView.setText(bookInfo.getBookName());
        PlayerManager.getInstance().play(bookInfo, dataController.getChapters(), id);
        refreshPlayer(PlayerManager.getInstance().getCurrentSong());
    }

    @Override
    public void setVolume(float volume) {
        // Ignored on devices PlayerHelper rejects.
        if (!PlayerHelper.isDeviceSupported()) {
            return;
        }
        playerManager.Y(volume, playbackSpeed);
    }

    private void refreshPlayer(SongInfo songInfo) {
        // The max is set before the progress because SeekBar clamps progress to its current max.
        progressBar.setMax(getCurrentDuration());
        progressBar.setProgress((int) playerManager.arf());
        updatePlayButtonState();
        progressTimer.arR();
        updateSongInfo(songInfo);
    }

    private void updateProgress() {
        long currentPosition = playerManager.arf();
        progressBar.setProgress((int) currentPosition);
    }

    /**
     * Both the left and right bounds shift by 10dp, so the icon moves right while keeping its
     * intrinsic width.
     */
    private void showAddedBookmarkIcon() {
        Drawable drawable = getContext().getDrawable(R.drawable.icon_add_shelf_state);
        drawable.setBounds(DensityUtils.dpToPx(getContext(), 10), 0, drawable.getIntrinsicWidth() + DensityUtils.dpToPx(getContext(), 10), drawable.getIntrinsicHeight());
        addShelfText.setCompoundDrawables(drawable, null, null, null);
    }

    public void onBackClick() {
        activity.finish();
    }

    public void share2() {
        // Without a book it returns quietly. Otherwise ShareAgent gets the cover, title, book
        // details, share link and text.
        PayBookInfo bookInfo = dataController.getBook();
        if (bookInfo == null) {
            return;
        }
        new ShareAgent(getContext(), "3", "page_miaodu_audio")
                // 设定大内容
                .setImageUrl(bookInfo.getBookSubtitle(), bookInfo.isTopClass801())
                .setTitle(bookInfo.getBookName())
                .addItem(new ShareBookInfo(bookInfo.getBookId(), bookInfo.getBookName(), bookInfo.getBookSourceName(), bookInfo.getBookSubtitle(), bookInfo.isTopClass801()))
                .setTargetUrl(APIConstants.getShareUrl(bookInfo.getBookId(), true))
                .setText(getContext().getString(R.string.share_text))
                .share();
    }

    private void seekTo2(long seekTo) {

        // Clamps to [0, duration]. With duration 60000 and position 5000, rewind asks for -10000
        // and seeks to 0. Forward from 55000 asks for 70000 and seeks to 60000.
        int realSeek = (int) seekTo;
        if (realSeek < 0) {
            realSeek = 0;
        } else {
            int currentDuration = getCurrentDuration();
            if (realSeek > currentDuration) {
                realSeek = currentDuration;
            }
        }
        PlayerLog.info(LOG_TAG, "   seekProgress: " + seekTo + "," +
                "realSeek: " + realSeek + ", total: " + getCurrentDuration());

        // The request is dropped unless PlayerManager reports playing or paused, and then the bar
        // is not moved either.
        if (PlayerManager.getInstance().isPlayingOrPaused()) {
            PlayerManager.getInstance().seekTo(realSeek);
            progressBar.setProgress(realSeek);
        }
    }

    public void setDataController(PlayerDataController dataController) {
        this.dataController = dataController;
    }

    /**
     * Returns the value from arf() cast to int, the same value that drives the seek bar.
     */
    public int getProgress() {
        return (int) playerManager.arf();
    }

    private int getCurrentDuration() {
        return playerManager.getDuration();
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built for every click, including filtered ones, and sent with the analytics events.
            Map<String, String> params = new HashMap<>(8);
            params.put("book_id", dataController.getBookId());
            params.put("user_id", AccountHelper.getUserId());

            // Fast repeated taps are dropped before any action or event.
            if (ClickGuard.isFastDoubleClick()) {
                PlayerLog.error(LOG_TAG, "onClick: ---isFastDoubleClick");
                return;
            }
            PlayerLog.info(LOG_TAG, "onClick: " + v.hashCode());
            // Sits outside the else-if chain, but v matches only one view, so the chain below does
            // nothing for the previous button.
            if (v == prevButton) {
                if (playerManager.ara()) {
                    playerManager.aqZ();
                }
                UTRecordApi.recordEventWithParams("page_miaodu_audio", "page_miaodu_audio_prev_chap_clk", params);
            }


            if (v == backButton) {
                onBackClick();
            } else if (v == shareButton) {
                share2();
            } else if (v == nextButton) {
                if (playerManager.hasNext()) {
                    playerManager.aqY();
                }
                UTRecordApi.recordEventWithParams("page_miaodu_audio", "page_miaodu_audio_next_chap_clk", params);
            } else if (v == rewindButton) {
                long currentPosition = playerManager.arf();
                seekTo2(currentPosition - 15 * 1000);
            } else if (v == forwardButton) {
                long currentPosition = playerManager.arf();
                seekTo2(currentPosition + 15 * 1000);
            } else if (v == playContainer) {
                // Flags the animator before toggling, so the icon change is tied to this tap.
                playerStateController.setFromUser(true);
                // The choice between the two calls rests on the static d.isPlaying(), not on the
                // playerManager instance.
                if (d.isPlaying()) {
                    playerManager.aqU();
                    UTRecordApi.recordEventWithParams("page_miaodu_audio", "page_miaodu_audio_pause", params);
                } else {
                    playerManager.aqV();
                    UTRecordApi.recordEventWithParams("page_miaodu_audio", "page_miaodu_audio_play", params);
                }
            } else if (v == addShelfText) {
                BookMarkInfo bookMarkInfo = BookMarkUtils.buildBookMark(dataController.getBook());
                UTRecordApi.recordEventWithParams("page_miaodu_audio", "page_miaodu_audio_add2shelf", params);
                // Only result 1 changes the label, color and icon and posts a BookShelfEvent with
                // event 4; any other result leaves the view unchanged.
                int result = BookMarkManager.getInstance().saveBookMark3(bookMarkInfo);
                if (result == 1) {
                    addShelfText.setText(R.string.already_add_bookmark);
                    addShelfText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.already_add_bookmark));
                    showAddedBookmarkIcon();
                    BookShelfEvent bsbe = new BookShelfEvent();
                    bsbe.event = 4;
                    EventDispatcher.post(bsbe);

                }
            }
        }
    };

    @Override
    public void NS() {
        PlayerLog.debug(LOG_TAG, "   onPlayerStart...");
        refreshPlayer(PlayerManager.getInstance().getCurrentSong());
    }

    public void updatePlayButtonState() {
        int state = playerManager.getStatus();
        // Status 3 gives icon state 2, and status 2 gives icon state 1 with the play button
        // disabled, so taps are ignored. Any other status gives icon state 0.
        switch (state) {
            case 3:
                playContainer.setEnabled(true);
                playerStateController.updatePlayIconState(2, true);
                break;
            case 2:
                playContainer.setEnabled(false);
                playerStateController.updatePlayIconState(1, true);
                break;
            default:
                playContainer.setEnabled(true);
                playerStateController.updatePlayIconState(0, true);
                break;
        }
        PlayerLog.info(LOG_TAG, "   updatePlayerUIState: " + state + ", clickable: " + playIcon.isClickable());
    }

    @Override
    public void a(SongInfo songInfo) {
        PlayerLog.debug(LOG_TAG, "   onMusicSwitch..." + songInfo.aqK() + ", " + songInfo.aqM());
        updateSongInfo(songInfo);
    }

    private void updateSongInfo(SongInfo songInfo) {
        final List<SongInfo> list = playerManager.aqX();
        // With no list, nothing changes.
        if (list == null || list.isEmpty()) {
            return;
        }
        // -1 when the song is not in the list, so the label then shows chapter 0. For the third
        // song, index 2 shows 3.
        int index = list.indexOf(songInfo);

        PlayerLog.debug(LOG_TAG, "   updatePlayingMusicInfo...hasPre=" + playerManager.ara());
        PlayerLog.debug(LOG_TAG, "   updatePlayingMusicInfo...hasNext=" + playerManager.hasNext());
        prevButton.setEnabled(playerManager.ara());
        nextButton.setEnabled(playerManager.hasNext());
        chapterDesc.setText(getResources().getString(R.string.play_book_chapter_info, index + 1, songInfo.aqK()));
    }

    @Override
    public void NT() {
        PlayerLog.debug(LOG_TAG, "   onPlayerPause...");
        progressTimer.arS();
        updatePlayButtonState();
    }

    @Override
    public void NV() {
    }

    @Override
    public void NU() {
        boolean hasNext = playerManager.hasNext();
        PlayerLog.debug(LOG_TAG, "   onPlayCompletion...hasNext= " + hasNext);
        if (!hasNext) {
            updatePlayButtonState();
            notifyPlayFinish();
        }
    }

    /**
     * Reached from resetPlayer; only after this do share and add-to-shelf respond to taps.
     */
    private void setupBookmark() {
        shareButton.setVisibility(VISIBLE);
        shareButton.setOnClickListener(clickListener);
        addShelfText.setOnClickListener(clickListener);
        updateBookmarkState();
    }

    private void updateBookmarkState() {
        PayBookInfo payBookInfo = dataController.getBook();
        BookMarkInfo bookMarkInfo = BookMarkManager.getInstance().getBookMarkById(payBookInfo.getBookId());
        // Counts only when the stored id equals the book's id. TextUtils.equals treats two nulls
        // as equal.
        boolean hasBookMark = bookMarkInfo != null && TextUtils.equals(bookMarkInfo.getBookId(), payBookInfo.getBookId());
        if (hasBookMark) {
            addShelfText.setText(R.string.already_add_bookmark);
            addShelfText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.already_add_bookmark));
            showAddedBookmarkIcon();
            addShelfText.setClickable(false);
        } else {
            addShelfText.setText(R.string.add_bookmark);
            addShelfText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.common_text_black_color));
            addShelfText.setCompoundDrawables(null, null, null, null);
            addShelfText.setClickable(true);
        }
    }

    /**
     * Waits 300ms, then reads hasNext and status again. onFinished runs only if there is still no
     * next song and the status is 7, 5 or 1, so a change during the delay cancels it.
     * playerViewListener must be set by then.
     */
    private void notifyPlayFinish() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasNext = playerManager.hasNext();
                int state = playerManager.getStatus();
                boolean canFinish = state == 7 ||
                        state == 5 ||
                        state == 1;
                PlayerLog.debug(LOG_TAG, "   onPlayCompletion...hasNext= " + hasNext + ", state=" + state);
                if (!hasNext && canFinish) {
                    playerViewListener.onFinished();
                }
            }
        }, 300);
    }

    /**
     * Only these four areas change; views outside them keep their visibility.
     */
    public void showControls() {
        coverContainer.setVisibility(VISIBLE);
        controlContainer.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        actionView.setVisibility(VISIBLE);
    }

    public void hideControls() {
        coverContainer.setVisibility(GONE);
        controlContainer.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        actionView.setVisibility(GONE);
    }

    @Override
    public void onError(String errorMessage) {
        PlayerLog.error(LOG_TAG, "   onError..." + errorMessage);
        SongInfo songInfo = playerManager.ard();
        progressBar.setProgress(0);
        progressBar.setMax(0);
        ToastHelper.showText(TextUtils.isEmpty(songInfo.aqM()) ?
                getResources().getString(R.string.play_url_error) :
                NetworkUtils.isNetworkConnected() ?
                        getResources().getString(R.string.play_error) :
                        getResources().getString(R.string.no_net_work));
        updatePlayButtonState();
    }

    @Override
    public void cT(boolean isLoading) {
        PlayerLog.debug(LOG_TAG, "   onAsyncLoading() isFinishLoading = " + isLoading);
        if (!isLoading) {
            updatePlayButtonState();
        }
        rewindButton.setEnabled(isLoading);
        forwardButton.setEnabled(isLoading);
    }

    /**
     * Touches only the timer and playerManager; saving the bookmark through PlayerManager is left
     * to releasePlayer.
     */
    public void onDestroy() {
        progressTimer.arT();
        playerManager.b(this);
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Catches Error, not Exception, from saveBookmark and prints its trace; exceptions still
        // propagate to the caller.
        try {
            PlayerManager.getInstance().saveBookmark();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
