/*
 * Maps the player screen's callbacks to navigation, dialogs and the auto-pause timer. onPlay opens
 * the catalog, onPause returns to the reader at the current chapter, onStop shows tags, onSkip
 * opens an info dialog and seekTo sets or clears the stop timer. The presenter registers with
 * AutoPauseManager on construction and unregisters in onDestroy. Timer events reach
 * playerView.onSeek with code 0 for started, 1 for running, 2 for finished and 3 for off.
 */
package com.bravadex.tmreader.business.player.presenter;

import android.view.View;

import com.bravadex.tmreader.business.player.CenterDialog;
import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.player.PlayerDataController;
import com.bravadex.tmreader.business.player.catalog.CatalogActivity;
import com.bravadex.tmreader.business.player.listener.PlaybackListener;
import com.bravadex.tmreader.business.player.listener.PlayerInfoListener;
import com.bravadex.tmreader.business.player.listener.VolumeListener;
import com.bravadex.tmreader.business.player.manager.AutoPauseManager;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.business.player.manager.TimerManager;
import com.bravadex.tmreader.business.player.view.PlayerInfoView;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.melnetro.android.bookinfo.PayBookInfo;

public class PlayerPresenter implements PlaybackListener,
        TimerManager.TimerListener {
    private PlayerInfoListener playerView;
    private VolumeListener progressView;
    private PlayerActivity activity;
    private PlayerDataController playerData;

    public PlayerPresenter(PlayerActivity activity, PlayerDataController playData) {
        this.activity = activity;
        this.playerData = playData;
        // From here until onDestroy, the AutoPauseManager singleton holds a reference to this
        // presenter.
        AutoPauseManager.getInstance().addListener(this);
    }

    /**
     * Must be set before seekTo, onStop or any timer callback, all of which dereference it.
     */
    public void setPlayerView(PlayerInfoListener view) {
        this.playerView = view;
    }

    /**
     * Must be set before setSpeed is called.
     */
    public void setProgressView(VolumeListener view) {
        this.progressView = view;
    }

    /**
     * 打开目录
     */
    @Override
    public void onPlay() {
        PayBookInfo info = playerData.getBook();
        if (info != null) {
            CatalogActivity.start(activity, info.getBookId(), info.getBookName(), playerData.getChapters());
        }
    }

    /**
     * 设置播放速度
     */
    @Override
    public void setSpeed(float speed) {
        // Forwards the speed value through the listener's setVolume method.
        progressView.setVolume(speed);
    }

    /**
     * 设置定时停止
     *
     * @param progress
     */
    @Override
    public void seekTo(int progress) {
        // A positive value starts a timer of that length, and zero or a negative value cancels it.
        // For example, seekTo(30) calls startTimer(30) and then onSeek(0, 30), while seekTo(0)
        // cancels and calls onSeek(3, 0).
        if (progress > 0) {
            // 自动停止
            AutoPauseManager.getInstance().startTimer(progress);
            // 0：定时开始
            playerView.onSeek(0, progress);
        } else {
            // 自动停止--OFF
            AutoPauseManager.getInstance().cancel();
            // 3：定时关闭
            playerView.onSeek(3, progress);
        }
    }

    /**
     * 退出播放器，回到阅读器
     */
    @Override
    public void onPause() {
        PayBookInfo book = playerData.getBook();
        // The chapter comes from PlayerManager, not from playerData.
        int chapterIndex = PlayerManager.getInstance().getCurrentIndex();
        if (book != null) {
            ReadBookApi.openReaderAtChapter(activity, book.getBookId(), chapterIndex);

            // Finishing is posted to the main thread after the reader is launched. Nothing happens
            // when no book is loaded.
            activity.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 移除定时监听
     */
    @Override
    public void onDestroy() {
        AutoPauseManager.getInstance().removeListener(this);
    }

    /**
     * 更新标签
     */
    @Override
    public void onStop() {
        // Assumes a loaded book: its tags and publish date are passed to playerView.
        PayBookInfo book = playerData.getBook();
        playerView.onPlayInfo(book.getBookTags(), book.getBookPublishDate());
    }

    /**
     * 选集
     */
    @Override
    public void onSkip() {
        // The dialog opens only when both the book and its audio info are loaded.
        if (playerData.getBook() != null && playerData.getAudioInfo() != null) {
            final CenterDialog dialog = new CenterDialog(activity);
            PlayerInfoView la = new PlayerInfoView(activity);
            la.setData(playerData.getAudioInfo());
            la.setNegativeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(la);
            dialog.setYOffset(0);
            dialog.show();
        }
    }

    /**
     * 定时结束
     */
    @Override
    public void onTimeEnd() {
        // A timer ending after the activity has started finishing is ignored.
        if (activity.isFinishing()) {
            return;
        }
        // 2：定时完成
        playerView.onSeek(2, 0);
    }

    /**
     * 取消
     *
     * @param isMenu
     */
    @Override
    public void onTimerCancel(boolean isMenu) {
        // isMenu is not read; every cancel reports code 3 with progress 0.
        playerView.onSeek(3, 0);
    }

    /**
     * 定时进行中
     *
     * @param beginPosition
     * @param endPosition
     * @return
     */
    @Override
    public boolean onTimerRun(int beginPosition, int endPosition) {
        // Reports one past the start position. For example, beginPosition 4 gives onSeek(1, 5).
        // The method always returns true.
        int progress = beginPosition + 1;
        // 1：定时进行中
        playerView.onSeek(1, progress);
        return true;
    }
}
