/*
 * Hosts a small floating play control in the bottom-left corner and keeps its play/pause look in
 * step with the music library's playback callbacks. The playback listener is registered on attach
 * and removed on detach, so updates only arrive while the view is in a window. On attach,
 * updateView shows the cover of the song given to setCurrentSong, or hides the whole view if none
 * was set. Clicks on the control open the full player, toggle pause and resume through
 * PlayerManager, or release the floating window through AudioFloatManager.
 */
package com.bravadex.tmreader.business.player.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bravadex.reader.menu.widget.MiaoduPlayView;
import com.bravadex.tmreader.business.player.AudioFloatManager;
import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.lzx.musiclibrary.aidl.a.b;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.d.d;
import com.bravadex.android.utils.DensityUtils;

public class MiniPlayerView extends FrameLayout {
    private MiaoduPlayView playView;
    /**
     * Set between onAnimationStart and onAnimationEnd. While it is true, the NS and NT overrides
     * leave the play state alone, but NU and onError still switch it off.
     */
    private boolean animating;
    private SongInfo songInfo;

    private b playbackListener = new b() {
        @Override
        public void NS() {
            // 播放音乐
            if (!animating) {
                playView.setPlaying(true);
            }
        }

        @Override
        public void NT() {
            // 暂停音频
            if (!animating) {
                playView.setPlaying(false);
            }
        }

        @Override
        public void NU() {
            // Shows stopped only when hasNext is false, so the control keeps its playing look when
            // another item follows.
            if (!d.arF().hasNext()) {
                playView.setPlaying(false);
            }
        }

        @Override
        public void NV() {
            // no op
        }

        @Override
        public void a(SongInfo songInfo) {
            // no op
        }

        @Override
        public void onError(String errorMsg) {
            playView.setPlaying(false);
        }

        @Override
        public void cT(boolean isError) {
            // no op
        }
    };

    private MiaoduPlayView.OnPlayViewClickListener playViewClickListener = new MiaoduPlayView.OnPlayViewClickListener() {
        @Override
        public void onCoverClick() {
            SongInfo songInfo = d.arF().ard();
            if (songInfo != null) {
                String bookId = songInfo.aqP();
                // parseInt throws NumberFormatException if aqJ returns something other than a
                // decimal integer. When there is no SongInfo, nothing is launched.
                int firstChapterId = Integer.parseInt(songInfo.aqJ());
                PlayerActivity.launchPlayer(getContext(), bookId, firstChapterId, false);
            }
        }

        @Override
        public void onPlayClick() {
            if (d.isPlaying()) {
                PlayerManager.getInstance().pause();
            } else {
                PlayerManager.getInstance().resume();
            }
        }

        @Override
        public void onExitClick() {
            // The cast needs this view to have been created with an Activity context; any other
            // Context throws ClassCastException here.
            AudioFloatManager.getInstance().release((Activity) getContext());
        }
    };

    public MiniPlayerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        playView = new MiaoduPlayView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // Offsets the control from the bottom and left edges by 72 and 7, each passed through
        // DensityUtils.dip2px.
        layoutParams.bottomMargin = DensityUtils.dip2px(context, 72.0F);
        layoutParams.leftMargin = DensityUtils.dip2px(context, 7.0F);
        addView(playView, layoutParams);
        playView.setOnViewClickListener(playViewClickListener);
    }

    public void setNightMode(boolean nightMode) {
        playView.applyTheme(null, nightMode);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        d.arF().a(playbackListener);
        // songInfo is read only here, so setCurrentSong must be called before the view is attached
        // for the cover and visibility to match it.
        updateView();
    }

    public void setCurrentSong(SongInfo songInfo) {
        this.songInfo = songInfo;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void updateView() {
        if (songInfo == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        playView.setCoverImageUrl(songInfo.aqL());
        if (d.isPlaying()) {
            playView.setPlaying(true);
        } else {
            playView.setPlaying(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        d.arF().b(playbackListener);
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }
}
