/*
 * Hosts the voice-reading screen. It inflates a layout with a player panel, countdown panel, sound
 * chooser and reader content view, creates a notification player, and passes presenter callbacks
 * on to these children. The presenter given to setPresenter is shared with the content view and
 * the notification player by wrapping it in a ReaderContentPresenter and a PlayerController.
 * Entering voice mode makes the view visible and focused so its key listener receives Back, which
 * asks the presenter to try exiting. Exiting hides the view, collapses the panels and resets the
 * status bar placeholder. dispatchTouchEvent dereferences the presenter, so setPresenter must run
 * before any touch arrives.
 */
package com.bravadex.tmreader.business.voice;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.voice.core.VoiceStatistics;
import com.bravadex.tmreader.business.voice.countdown.CountDownContract;
import com.bravadex.tmreader.business.voice.notificationplayer.NotificationPlayerView;
import com.bravadex.tmreader.business.voice.notificationplayer.PlayerContract;
import com.bravadex.tmreader.business.voice.notificationplayer.PlayerController;
import com.bravadex.tmreader.business.voice.playerpanel.PlaceHolder;
import com.bravadex.tmreader.business.voice.playerpanel.PlayerPanelContract;
import com.bravadex.tmreader.business.voice.readcontent.ReaderContentContract;
import com.bravadex.tmreader.business.voice.readcontent.ReaderContentPresenter;
import com.bravadex.tmreader.business.voice.readcontent.VoiceGuideView;
import com.bravadex.tmreader.business.voice.soundchooser.SoundChooserContract;
import com.bravadex.tmreader.business.voice.tts2.TtsDownloadDialog;
import com.bravadex.tmreader.business.voice.tts2.TtsDownloadPresenter;
import com.bravadex.tmreader.common.utils.DeviceUtil;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.ClickGuard;
import com.melnetro.android.utils.ScreenUtils;
import com.melnetro.android.main.R;

/**
 * TTS View
 */

public class VoicePageView extends ConstraintLayout implements VoiceContract.VoiceViewContract {

    /**
     * Gates the file logging in onLayout.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    // Child components
    private PlaceHolder statusBarPlaceHolder;
    private PlayerPanelContract.PanelView playerPanel;
    private CountDownContract.CountDownViewContract countdownView;
    private SoundChooserContract.ChooserView soundChooser;
    private ReaderContentContract.ContentView contentView;
    private PlayerContract.PlayerView notificationPlayer;

    // Exit confirmation dialog
    private AlertDialog exitDialog;

    // Dialog shown when voice mode is unavailable
    private TtsDownloadDialog timerPanel;

    // Presenter
    private VoiceContract.VoicePresenter presenter;

    // Status properties
    private int themeMode = 1;
    /**
     * Read by dispatchTouchEvent. The field starts true, but initView sets it to false, so
     * secondary-pointer down and up events are dropped until setMultiFingerTouch(true) is called.
     */
    private boolean multiFingerTouchEnabled = true;

    private int screenHeight;
    private int screenWidth;
    /**
     * Pixel height that onLayout compares against changes in layout height to detect the status
     * bar appearing or disappearing.
     */
    private int statusBarHeight;
    /**
     * Baseline layout height taken from the first changed layout; 0 means no baseline yet, and
     * onVoiceModeExited resets it to 0 so the next layout records a fresh one.
     */
    private int lastWindowHeight;

    public VoicePageView(Context context) {
        this(context, null);
    }

    public VoicePageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before setupListeners, because setupListeners dereferences contentView,
     * which initView looks up.
     */
    public VoicePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setupListeners();
    }

    /**
     * Returning false tells the parent this view did not handle the event; if that happens on
     * ACTION_DOWN, Android sends no further events of that gesture here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow touches while not in voice mode
        if (!presenter.isVoiceMode()) {
            return false;
        }

        // Block multi-finger touch when disabled
        if (!multiFingerTouchEnabled) {
            // getActionMasked strips the pointer index, so a secondary finger going down or up
            // matches whichever pointer index it has.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return false;
            }
        }
        // Guard against exceptions thrown while dispatching to children
        try {
            // Any exception thrown while dispatching to children is caught, and the event is
            // reported as not consumed by the return below.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // ignored
        }
        return false;
    }

    /**
     * The layout is inflated into this view, so findViewById finds the children; each cast
     * requires the layout's view with that id to implement the matching contract interface.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_reader_root_view_group, this);

        // Initialize player panel
        playerPanel = (PlayerPanelContract.PanelView) findViewById(R.id.voice_player_panel_page);

        // Initialize timer panel
        countdownView = (CountDownContract.CountDownViewContract) findViewById(R.id.voice_countdown_content);

        // Initialize sound chooser panel
        soundChooser = (SoundChooserContract.ChooserView) findViewById(R.id.voice_sound_chooser_content);

        // Initialize content view
        contentView = (ReaderContentContract.ContentView) findViewById(R.id.voice_content_view);

        // Initialize screen dimensions
        screenWidth = ScreenUtils.getScreenRect(getContext()).width();
        screenHeight = ScreenUtils.getScreenRect(getContext()).height();

        // Initialize notification player
        notificationPlayer = new NotificationPlayerView();

        // Initialize status bar placeholder
        statusBarPlaceHolder = (PlaceHolder) findViewById(R.id.voice_tip_status_bar_place_holder);
        // Kept for onLayout, where a height change of exactly this many pixels resizes the
        // placeholder.
        statusBarHeight = CommonUtils.getStatusBarHeight(getContext());

        // Set up events
        setFocusableInTouchMode(true);
        setFocusable(true);
        // Children get focus first and this view only if none take it; together with
        // focusable-in-touch-mode, this lets requestFocus in onVoiceModeEntered route Back key
        // events to the listener below.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Initialize multi-touch status
        setMultiFingerTouch(false);
    }

    private void setupListeners() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one Back press calls tryExitVoiceMode once. The
                // key is consumed only while this view is visible; when it is hidden, Back falls
                // through to other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (VoicePageView.this.getVisibility() == VISIBLE) {
                        if (VoicePageView.this.presenter != null) {
                            VoicePageView.this.presenter.tryExitVoiceMode();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        contentView.setGuideStatusListener(new VoiceGuideView.GuideStatusListener() {
            @Override
            public void onStepChanged(int step) {
                // Guide steps 1 to 3 dim the placeholder and step 4 clears it; any other step
                // value leaves the current colour unchanged.
                switch (step) {
                    case 1:
                    case 2:
                    case 3:
                        // Semi-transparent black status bar placeholder while a guide step is shown
                        if (statusBarPlaceHolder != null) {
                            statusBarPlaceHolder.setBackgroundColor(Color.parseColor("#B2000000"));
                        }
                        break;
                    case 4:
                        // Transparent status bar placeholder after finishing
                        if (statusBarPlaceHolder != null) {
                            statusBarPlaceHolder.setBackgroundColor(Color.TRANSPARENT);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Only the first changed layout sets the baseline, so every later delta is measured against
     * it. Example: with a baseline of 1920 and a status bar of 72, a height of 1992 gives 72 and
     * the placeholder becomes 72 px tall, 1848 gives -72 and it becomes 0, and any other delta
     * leaves it unchanged.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Grow or shrink the status bar placeholder when the window height changes by the status bar height
            boolean showStatus = (bottom - top - lastWindowHeight) == statusBarHeight;
            // On the first changed layout, this sets the baseline, so sizeChanged is 0 and the
            // placeholder is not touched on that pass.
            if (lastWindowHeight == 0) {
                lastWindowHeight = bottom - top;
            }
            int sizeChanged = bottom - top - lastWindowHeight;
            if (DEBUG) {
                FileLogger.e("VoiceReaderPageView", " onLayout changedheight [" + (bottom - top) + "] screenSize[" + screenHeight + "] bottom - top - lastWindowHeight == statusBarHeight[" + showStatus + "]");
            }
            if (sizeChanged == statusBarHeight) {
                statusBarPlaceHolder.setHeight(statusBarHeight);
                statusBarPlaceHolder.requestLayout();
            } else if (sizeChanged == -statusBarHeight) {
                statusBarPlaceHolder.setHeight(0);
                statusBarPlaceHolder.requestLayout();
            }
        }
    }

    /**
     * Clearing the dialog's dismiss listener keeps a later dismissal from calling enterVoiceMode
     * after this view is gone; the notification player is released here as well.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timerPanel != null) {
            timerPanel.clearDismissListener();
        }
        notificationPlayer.release();
    }

    /**
     * Sets whether multi-finger touch should be enabled.
     *
     * @param enabled if true, enable multi-finger touch; otherwise, not.
     */
    public void setMultiFingerTouch(boolean enabled) {
        multiFingerTouchEnabled = enabled;
    }

    /**
     * Stores the mode so dialogs created later (the download dialog and the exit dialog) can use
     * it, then pushes it to every child component and the notification player.
     */
    @Override
    public void setTheme(int mode) {
        themeMode = mode;
        setNightMode(!ThemeUtils.isLightTheme(mode));
        playerPanel.setTheme(mode);
        countdownView.setTheme(mode);
        soundChooser.setTheme(mode);
        notificationPlayer.setTheme(mode);
        contentView.setTheme(mode);
    }

    /**
     * Returns without showing anything unless DeviceUtil.isArmV7OrV8() is true. The dialog is
     * created once and reused; its dismissal calls presenter.enterVoiceMode again, so voice mode
     * is retried after the dialog closes.
     */
    @Override
    public void onVoiceModeUnavailable() {
        if (!DeviceUtil.isArmV7OrV8()) {
            return;
        }
        if (timerPanel == null) {
            timerPanel = new TtsDownloadDialog(getContext());
            timerPanel.bindPresenter(new TtsDownloadPresenter(timerPanel));
            timerPanel.init();
            timerPanel.setDismissListener(new TtsDownloadDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    if (presenter != null) {
                        presenter.enterVoiceMode();
                    }
                }
            });
        }
        // The theme is reapplied on each show because setTheme may have changed it since the
        // dialog was built.
        timerPanel.setTheme(themeMode);
        timerPanel.show();
    }

    /**
     * setVisibility runs before requestFocus because a GONE view cannot take focus. The
     * notification player is shown in its paused state, and then the presenter is asked to refresh
     * the reader data.
     */
    @Override
    public void onVoiceModeEntered() {
        VoiceStatistics.reportViewShow(this);

        setVisibility(VISIBLE);
        requestFocus();

        contentView.showGuideIfNeeded();

        // Show notification player
        notificationPlayer.setShown(true);
        notificationPlayer.setPlaying(false);

        // Trigger data availability callback
        if (presenter != null) {
            presenter.onReaderDataChange();
        }
    }

    @Override
    public void onVoiceModeExited() {
        setVisibility(GONE);

        // Reset UI state
        setVoiceEnabled(false);

        // Hide notification player
        notificationPlayer.setShown(false);

        // Hide timer panel
        countdownView.setPanelVisible(false, false);

        // Dismiss exit dialog if showing
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        // Restore status bar placeholder height
        statusBarPlaceHolder.setHeight(0);
        statusBarPlaceHolder.requestLayout();
        // Zeroing the baseline makes the next changed layout record a new one instead of comparing
        // against the old session's height.
        lastWindowHeight = 0;

        VoiceStatistics.reportViewHide(this);
    }

    @Override
    public void setVoiceEnabled(boolean enabled) {
        // Show or hide the player panel
        playerPanel.setPanelVisible(enabled, true);
    }

    /**
     * Each true starts a play-timing interval and each false closes it;
     * VoiceStatistics.stopPlayTiming only sends a report when a start is recorded.
     */
    @Override
    public void setPlaying(boolean playing) {
        if (playing) {
            VoiceStatistics.startPlayTiming();
        } else {
            VoiceStatistics.stopPlayTiming();
        }

        playerPanel.setPlaying(playing);
        notificationPlayer.setPlaying(playing);
        soundChooser.setPlaying(playing);
    }

    /**
     * The sentence is only logged; nothing on screen changes.
     */
    @Override
    public void showTtsText(String currentSentence) {
        FileLogger.i("Voice", "updatePlayerSentence(String currentSentence) [" + currentSentence + "]");
    }

    @Override
    public void showTtsProgress(int progress, float fraction, String formattedTime) {
        // No-op
    }

    @Override
    public void updateCountdown(int timeKey, long endTime) {
        // Start timer counting
        playerPanel.setCountdown(timeKey, endTime);
    }

    @Override
    public void setLoading(boolean loading) {
        contentView.setContentSeekEnable(loading);
    }

    @Override
    public void showChapter(String title, String chapterName) {
        notificationPlayer.setBookInfo(title, chapterName);
    }

    @Override
    public void showHighlight(CharSequence readText, int wordStart, int wordEnd) {
        notificationPlayer.setChapterTitle(readText);
    }

    @Override
    public void updateControls(boolean hasPrevious, boolean hasNext) {
        notificationPlayer.setNextEnabled(hasNext);
    }

    /**
     * Each call builds new wrapper objects for the content view and the notification player, so
     * both follow the latest presenter.
     */
    @Override
    public void setPresenter(VoiceContract.VoicePresenter presenter) {
        this.presenter = presenter;
        bindPresenter(presenter);
    }

    /**
     * Each child receives its own adapter that forwards to the shared voice presenter, not the
     * presenter itself.
     */
    private void bindPresenter(VoiceContract.VoicePresenter presenter) {
        // Bind to content view
        ReaderContentPresenter contentPresenter = new ReaderContentPresenter();
        contentPresenter.setController(presenter);
        contentView.setPresenter(contentPresenter);

        // Bind to notification player
        PlayerController playerController = new PlayerController();
        playerController.attachPresenter(presenter);
        notificationPlayer.setPresenter(playerController);
    }

    @Override
    public void onExitRequested() {
        // A new dialog is built on every call and replaces the field; onVoiceModeExited dismisses
        // whichever one the field holds.
        exitDialog = new AlertDialog.DialogBuilder(getContext())
                .setTitleVisible(false)
                .setMessage(getContext().getString(R.string.exit_voice_page))
                .setPositiveButton(getContext().getString(R.string.voice_page_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ClickGuard drops rapid repeated taps, so exitVoiceMode(true) is
                                // not triggered twice by a double tap.
                                if (ClickGuard.isRepeatedClick()) {
                                    return;
                                }
                                dialog.dismiss();
                                if (presenter != null) {
                                    presenter.exitVoiceMode(true);
                                }
                            }
                        })
                .setNightMode(ThemeUtils.isLightTheme(themeMode))
                .setNegativeButton(getContext().getString(R.string.voice_page_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
        // Captured so that dismissing an older dialog does not null the field once it points to a
        // newer one; the field is cleared only when it still holds this dialog.
        final AlertDialog currentDialog = exitDialog;
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (exitDialog == currentDialog && currentDialog != null) {
                    exitDialog = null;
                }
            }
        });
    }

    private void setNightMode(boolean night) {
    }
}
