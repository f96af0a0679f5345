/*
 * Plays the bundled introduction video full screen and loops it until the user leaves. If the
 * resource URI cannot be built, or playback reports an error, it switches to
 * IntroductionImageActivity. A skip button fades in three seconds after creation and leads to the
 * main screen through goToMainUI. onStop saves the playback position and onStart restores it;
 * onDestroy stops playback.
 */
package com.bravadex.tmreader.business.splash.introduction;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ViewAnimator;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.AppResources;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

public class IntroductionVideoActivity extends IntroductionBaseActivity {

    private IntroductionVideoView videoView;
    private ImageView skipButton;
    /**
     * Playback position in milliseconds saved by onStop; -1 until the first stop.
     */
    private int stopPosition = -1;
    /**
     * Set by onStop so that the next onStart resumes from stopPosition; the first onStart after
     * creation skips the restore.
     */
    private boolean wasStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        Uri resUri = getSourceUri2(AppResources.INTRO_VIDEO_RES);
        // On failure the image introduction replaces this screen and videoView stays null, which
        // is why onStop and onDestroy check it.
        if (resUri == null) {
            goToImageIntroduction();
            return;
        }

        setContentView(R.layout.view_introduction_video_page);
        setStatusBarTintEnabled(false);
        skipButton = (ImageView) findViewById(R.id.introduction_page_button);
        videoView = (IntroductionVideoView) findViewById(R.id.introduction_page_videoview);
        videoView.setVideoURI(resUri);
        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (AppConfig.DEBUG) {
                    LogUtils.error("IntroductionVideoActivity", "VideoView.onPrepared(), video prepared");
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {//视频播放出现错误，跳转到图片引导页
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (AppConfig.DEBUG) {
                    LogUtils.error("IntroductionVideoActivity", "VideoView.onError(), play video error, " +
                            "what = " + what + ", extra = " + extra);
                }
                // Returning true marks the error as handled, so VideoView does not run its own
                // error handling on top of this switch.
                IntroductionVideoActivity.this.goToImageIntroduction();
                return true;
            }
        });

        videoView.start();

        //延迟3s显示跳过按钮
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimator.fadeView(skipButton, true, null);
                // The click listener is only attached once the button fades in, so taps during the
                // first three seconds do nothing.
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMainUI();
                    }
                });
            }
        }, 3000);
    }

    @Override
    protected void onStart() {
        if (wasStopped) {
            // The video was paused in onStop, so it is moved back to the saved position before
            // playing on.
            videoView.seekTo(stopPosition);
            videoView.start();
            wasStopped = false;
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        wasStopped = true;
        if (videoView != null) {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
            videoView.setOnTouchListener(null);
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }

        super.onDestroy();

    }

    /**
     * Builds an android.resource URI from the package name and resource id; any exception yields
     * null, which sends onCreate to the image fallback.
     */
    protected Uri getSourceUri2(int id) {
        try {
            String path = "android.resource://" + getPackageName() + "/" + id;
            Uri uri = Uri.parse(path);
            if (AppConfig.DEBUG) {
                LogUtils.debug("IntroductionVideoActivity", "getSourceUri(), uri = " + uri);
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Object getSystemService(String name) {
        // Requests for the audio service are answered by the application context rather than this
        // activity.
        if ("audio".equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }


    /**
     * 跳转到图片引导页面
     */
    protected void goToImageIntroduction() {
        Intent intent = new Intent(this, IntroductionImageActivity.class);
        ActivityUtils.startActivitySafely(this, intent);
        // No transition animation is used, and this screen finishes so it does not stay under the
        // image introduction.
        overridePendingTransition(0, 0);
        finish();
    }

}
