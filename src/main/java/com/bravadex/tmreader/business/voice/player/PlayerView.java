package com.bravadex.tmreader.business.voice.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.tmreader.reader.theme.ReaderThemeUtils;
import com.melnetro.android.util.VoiceUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.TextThumbSeekBar;

import java.text.DecimalFormat;

public class PlayerView extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PlayerContract.PlayerDisplay, TextThumbSeekBar.ThumbPosListener {

    private PlayerContract.Presenter presenter;
    /**
     * The "00" pattern pads to two digits, so 5 formats as "05".
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    private boolean playing;

    private TextThumbSeekBar seekBar;
    private TextView seekTipText;
    /**
     * Latest horizontal thumb centre, taken from the seek bar's position callback or from
     * updateTipText, and used to place the tip.
     */
    private float thumbPosX;
    private TextView countdownText;
    private TextView speedText;
    private ImageView playButton;
    /**
     * Drawable resource ids for the play and pause animations, re-chosen on every theme change.
     */
    private int playAnimRes, pauseAnimRes;
    private AnimationDrawable playAnimation;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initListener();
    }

    private void init(Context context) {
        inflate(context, R.layout.voice_player_layout, this);
        countdownText = (TextView) this.findViewById(R.id.voice_countdown_text);
        speedText = (TextView) this.findViewById(R.id.voice_speed_text);

        seekTipText = (TextView) this.findViewById(R.id.voice_seek_bar_tip);
        seekBar = (TextThumbSeekBar) this.findViewById(R.id.voice_seek_bar);
        playButton = (ImageView) this.findViewById(R.id.voice_play);
        seekBar.setTextThumbRule(new TextThumbSeekBar.ThumbTextRule() {
            @Override
            public String getText(int progress) {
                // Progress is zero-based, so progress 0 labels the thumb with page 1.
                return "第" + (progress + 1) + "页";
            }
        });
        // Passing true selects the same variants that onThemeChanged selects for a night theme;
        // they stay until the first theme change.
        playAnimRes = PlayerTheme.getPlayAnimRes(true);
        pauseAnimRes = PlayerTheme.getPauseAnimRes(true);
    }

    private void initListener() {
        countdownText.setOnClickListener(this);
        speedText.setOnClickListener(this);
        findViewById(R.id.voice_countdown).setOnClickListener(this);
        findViewById(R.id.voice_last_chapter).setOnClickListener(this);
        findViewById(R.id.voice_play).setOnClickListener(this);
        findViewById(R.id.voice_next_chapter).setOnClickListener(this);
        findViewById(R.id.voice_speed).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setThumbPosListener(this);
    }

    @Override
    public void setPlayingStatus(boolean playing) {
        // Repeated reports of the same state are ignored, so an animation that is already running
        // is not restarted.
        if (this.playing != playing) {
            if (playAnimation != null && playAnimation.isRunning()) {
                playAnimation.stop();
            }
            this.playing = playing;
            // The returned drawable is the one the button now shows, so starting it plays the
            // transition on screen.
            playAnimation = startPlayAnimation(playButton, this.playing ? playAnimRes : pauseAnimRes, false);
            playAnimation.start();
        }
    }

    @Override
    public void setProgressSeekAble(boolean seekAble) {
        if (seekBar != null) {
            seekBar.setEnabled(seekAble);
        }
    }

    @Override
    public void setMaxProgress(int max) {
        if (seekBar != null && max != seekBar.getMax()) {
            // A synthetic cancel is sent before the range changes so that any drag in progress
            // ends first.
            MotionEvent event = MotionEvent.obtain(0L, 0L,
                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
            seekBar.dispatchTouchEvent(event);
            seekBar.setMax(max);
        }
    }

    @Override
    public void setProgress(float progress) {
        if (seekBar != null) {
            if (!seekBar.isTracking()) {
                // Updates are skipped while the user drags, so playback does not pull the thumb
                // away from the finger. The float is truncated, so 3.9 becomes page index 3.
                seekBar.setProgress((int) progress);
            }
        }
    }

    @Override
    public void setCountdown(int countDownStr, long countdownSec) {
        if (countdownText != null) {
            StringBuilder sb = new StringBuilder();
            // -2: no countdown; -1: countdown bound to the current chapter
            if (countDownStr == -2) {
                sb.append(getResources().getString(R.string.voice_count_down));
            } else if (countDownStr == -1) {
                if (countdownSec == 0) {
                    sb.append(getResources().getString(R.string.voice_count_down));
                } else {
                    sb.append(getResources().getString(R.string.voice_count_down_chapter_limit_tip));
                }
            } else {
                // Any other code is treated as a timed countdown, and a remaining time of zero or
                // less shows the plain label.
                if (countdownSec <= 0) {
                    sb.append(getResources().getString(R.string.voice_count_down));
                } else {
                    // Minutes come from the remaining seconds taken modulo 5940, and seconds from
                    // modulo 60. For example, 125 gives 2 and 5, shown as "02", the minute unit,
                    // then "05".
                    long second = countdownSec % 5940;
                    int minute = (int) (second / 60);
                    int sec = (int) (countdownSec % 60);
                    sb.append(timeFormat.format(minute))
                            .append(getResources().getString(R.string.voice_count_min_unit))
                            .append(timeFormat.format(sec));
                }
            }
            countdownText.setText(sb.toString());
        }
    }

    @Override
    public void setSpeedText(String speedStr) {
        if (speedText != null) {
            String speedSuffix = getResources().getString(R.string.voice_speed);
            String speedTip;
            // TextUtils.isEmpty is true for null as well as "", and in either case only the suffix
            // is shown; "1.5" becomes "1.5" followed by the suffix.
            if (!TextUtils.isEmpty(speedStr)) {
                speedTip = speedStr + speedSuffix;
            } else {
                speedTip = speedSuffix;
            }
            speedText.setText(speedTip);
        }
    }

    @Override
    public void setChapterButtonsEnabled(boolean hasLeft, boolean hasRight) {
        findViewById(R.id.voice_last_chapter).setEnabled(hasLeft);
        findViewById(R.id.voice_next_chapter).setEnabled(hasRight);
    }

    @Override
    public void setPresenter(PlayerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onThemeChanged(int oldTheme) {
        if (seekTipText != null) {
            seekTipText.setVisibility(GONE);
        }
        // The night flag is derived from the theme id passed in: any id that isDayTheme rejects
        // counts as night.
        boolean nightTheme = !ReaderThemeUtils.isDayTheme(oldTheme);
        setBackgroundColor(PlayerTheme.getBackgroundColor(nightTheme));
        int textColor = PlayerTheme.getTextColor(nightTheme);
        speedText.setTextColor(textColor);
        countdownText.setTextColor(textColor);
        playAnimRes = PlayerTheme.getPlayAnimRes(nightTheme);
        pauseAnimRes = PlayerTheme.getPauseAnimRes(nightTheme);
        // stop=true shows the new animation's last frame as a still image. playAnimation keeps the
        // animation so setPlayingStatus can stop it later.
        playAnimation = startPlayAnimation(playButton, playing ? playAnimRes : pauseAnimRes, true);

        int progressColor = PlayerTheme.getProgressColor(nightTheme);
        int orbColor = PlayerTheme.getOrbColor(nightTheme);
        seekBar.setThumbAndProgressColor(orbColor, progressColor);
        seekBar.setProgressBarStyleResId(PlayerTheme.getProgressBarStyleRes(nightTheme));
        seekBar.setBackgroundColor(PlayerTheme.getSeekBarBackgroundColor(nightTheme));
        seekTipText.setTextColor(orbColor);
        seekTipText.setBackgroundResource(PlayerTheme.getSeekTipBackgroundRes(nightTheme));

        findViewById(R.id.voice_last_chapter).setBackgroundResource(PlayerTheme.getLastChapterBackgroundRes(nightTheme));
        findViewById(R.id.voice_next_chapter).setBackgroundResource(PlayerTheme.getNextChapterBackgroundRes(nightTheme));
        findViewById(R.id.voice_countdown).setBackgroundResource(PlayerTheme.getCountdownBackgroundRes(nightTheme));
        findViewById(R.id.voice_speed).setBackgroundResource(PlayerTheme.getSpeedBackgroundRes(nightTheme));
    }

    /**
     * The resource must inflate to an AnimationDrawable, or the cast fails. When stop is set and
     * there is at least one frame, the image is replaced by the final frame, so nothing animates.
     */
    private AnimationDrawable startPlayAnimation(ImageView imageView, int resId, boolean stop) {
        imageView.setImageResource(resId);
        AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
        if (stop) {
            int animCount = anim.getNumberOfFrames();
            if (animCount > 0) {
                imageView.setImageDrawable(anim.getFrame(animCount - 1));
            }
        }
        return anim;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The countdown and speed actions respond to both the container and its text label.
        if (viewId == R.id.voice_countdown || viewId == R.id.voice_countdown_text) {
            if (presenter != null) {
                presenter.onCountdownClicked();
            }
        } else if (viewId == R.id.voice_last_chapter) {
            // The chapter and play buttons ignore taps that isFastClick flags. The codes 1 and 4
            // are passed to changeChapter exactly as they stand.
            if (!VoiceUtils.isFastClick() && presenter != null) {
                presenter.changeChapter(1);
            }
        } else if (viewId == R.id.voice_play) {
            if (!VoiceUtils.isFastClick() && presenter != null) {
                // The choice depends on the last reported state, not on the tap itself; the icon
                // changes only when the presenter calls setPlayingStatus.
                if (playing) {
                    presenter.pause();
                } else {
                    presenter.play();
                }
            }
        } else if (viewId == R.id.voice_next_chapter) {
            if (!VoiceUtils.isFastClick() && presenter != null) {
                presenter.changeChapter(4);
            }
        } else if (viewId == R.id.voice_speed || viewId == R.id.voice_speed_text) {
            if (presenter != null) {
                presenter.onSpeedClicked();
            }
        }
    }

    @Override
    public void onThumbPosChanged(float newPosX, float newPosY) {
        thumbPosX = newPosX;
        updateTipPosition(thumbPosX);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The text is updated and re-measured first so that positioning uses the new width.
        updateTipText(progress);
        updateTipPosition(thumbPosX);
    }

    private void updateTipPosition(float thumbPosX) {
        if (seekTipText != null) {
            // The tip's unshifted centre is its left edge plus half its measured width; the half
            // is integer division. With left 100 and width 60 the centre is 130, so a thumb at 200
            // shifts the tip by 70.
            float m = seekTipText.getLeft() + seekTipText.getMeasuredWidth() / 2;
            float transX = thumbPosX - m;
            seekTipText.setTranslationX(transX);
        }
    }

    private void updateTipText(int progress) {
        if (seekBar != null) {
            // The thumb centre is re-read here, so the tip follows the new progress even before a
            // position callback arrives.
            thumbPosX = seekBar.getThumbPosCenterX();
            if (seekTipText != null) {
                seekTipText.setText("第" + (progress + 1) + getContext().getString(R.string.voice_page));
                // Measuring with UNSPECIFIED specs sizes the tip to the new text at once, without
                // waiting for a layout pass.
                int widthMeasureSpr = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int heightMeasureSpr = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                seekTipText.measure(widthMeasureSpr, heightMeasureSpr);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekTipText != null) {
            seekTipText.setVisibility(VISIBLE);
        }
        if (this.seekBar != null) {
            // The tip is filled in and placed as soon as dragging starts, before any progress
            // change arrives.
            updateTipText(this.seekBar.getProgress());
            updateTipPosition(thumbPosX);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekTipText != null) {
            seekTipText.setVisibility(GONE);
        }
        // The seekBar parameter, not the field, supplies the final progress passed to seekTo.
        if (seekBar != null && presenter != null) {
            presenter.seekTo(seekBar.getProgress());
        }
    }
}
