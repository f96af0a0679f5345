/*
 * Plays the bundled raw video as a full-screen introduction and loops it by restarting on
 * completion. Two seconds after start, an image button fades in and then leads to the main
 * activity. A null source URI or any playback error switches to the image introduction instead.
 * onStop records the playback position and onStart restores it. onDestroy stops playback.
 */
package com.melnetro.android.features.introduction;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ViewUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.introduction.IntroductionVideoView;

/**
 * 基于视频的引导页。
 */
public class IntroductionVideoActivity extends IntroductionBaseActivity {
    private static final String TAG = "IntroductionVideoActivity";

    // 视频播放容器
    private IntroductionVideoView videoView;
    // 图片按钮
    private ImageView pageButton;

    // Activity 停止时的视频位置
    private int savedPosition = -1;

    // Activity 停止后是否需要恢复播放
    private boolean resumePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flags are set before super.onCreate and before any content is set.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // 视频源
        Uri uri = getSourceUri2(R.raw.intro_video);
        // 初始化 VideoView 参数
        if (uri == null) {
            // In this path videoView and pageButton stay null. The activity starts the image
            // introduction and finishes.
            skipToImageIntroduction();
        } else {
            setContentView(R.layout.view_introduction_video_page);
            // 状态栏部分设置为透明
            setStatusBarTintEnabled(false);

            pageButton = (ImageView) findViewById(R.id.introduction_page_button);
            videoView = (IntroductionVideoView) findViewById(R.id.introduction_page_videoview);
            videoView.setVideoURI(uri);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarting on completion makes the video play in a loop.
                    videoView.start();
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (AppConfig.DEBUG) {
                        Logger.e(TAG, "VideoView.onPrepared(), video prepared");
                    }
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (AppConfig.DEBUG) {
                        Logger.e(TAG, "VideoView.onError(), play video error, what = " + what + ", extra = " + extra);
                    }
                    skipToImageIntroduction();
                    // Returning true marks the error as handled. The video view then does not call
                    // the completion listener, which would otherwise restart the failed video.
                    return true;
                }
            });
            videoView.start();

            // The click listener is attached only inside this delayed task. The button therefore
            // does nothing until it has faded in, 2000 ms after start.
            MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setVisibleWithAnim(pageButton, true, null);
                    pageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitToMain();
                        }
                    });
                }
            }, 2000);
        }
    }

    @Override
    protected void onStart() {
        // resumePending is false on the first onStart and is set by onStop. For example, if onStop
        // recorded 5300 ms, the next onStart seeks to 5300 and plays from there.
        if (resumePending) {
            videoView.seekTo(savedPosition);
            videoView.start();
            resumePending = false;
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // This is set even when videoView is null, such as after skipping to the image
        // introduction.
        resumePending = true;
        // onStop()时记录当前播放位置
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoView.setOnTouchListener(null);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // stopPlayback ends playback when the activity is destroyed.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    protected Uri getSourceUri2(int resId) {
        Uri uri;
        try {
            uri = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
            if (AppConfig.DEBUG) {
                Logger.d(TAG, "getSourceUri(), uri = " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    @Override
    public Object getSystemService(String name) {
        // 这里指定AudioManager的Context为ApplicationContext。
        if (Context.AUDIO_SERVICE.equals(name)) {
            // All other services still come from the activity context through super.
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    /**
     * 启动图片引导，直接结束当前Activity。
     */
    protected void skipToImageIntroduction() {
        Intent intent = new Intent(this, IntroductionImageActivity.class);
        ActivityHelper.start(this, intent);
        // The zero transition removes the switch animation. finish removes this activity from the
        // back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
