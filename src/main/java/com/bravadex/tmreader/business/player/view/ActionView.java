/*
 * Bottom action bar for a player: it inflates five tappable containers (catalog, read, speed,
 * timer and reader), sends taps to a PlaybackListener, and reflects state pushed back through the
 * PlayerInfoListener callbacks onPlayInfo and onSeek. Speed and timer choices are made in
 * bottom-sheet AlertDialogs that are built on first use and then reused. The chosen speed is
 * stored through PlaySpeed, and the timer row index through AutoPauseManager. The context must be
 * an Activity. The host should call setDataController and setActionViewListener before
 * bindClickListeners and before any tap, because onClick dereferences both without a check.
 */
package com.bravadex.tmreader.business.player.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.player.PlayerDataController;
import com.bravadex.tmreader.business.player.PlayerHelper;
import com.bravadex.tmreader.business.player.data.PlaySpeed;
import com.bravadex.tmreader.business.player.listener.PlaybackListener;
import com.bravadex.tmreader.business.player.listener.PlayerInfoListener;
import com.bravadex.tmreader.business.player.utils.TimeFormatter;
import com.bravadex.tmreader.business.player.manager.AutoPauseManager;
import com.bravadex.tmreader.business.player.manager.a.OptionItem;
import com.bravadex.tmreader.business.player.manager.a.SpeedOption;
import com.bravadex.tmreader.business.player.manager.a.TimerOption;
import com.bravadex.tmreader.business.player.manager.b.PlayerSheetView;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.ui.dialog.AlertDialog;
import com.bravadex.tmreader.ui.roundedimageview.RoundedImageView;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionView extends RelativeLayout implements
        View.OnClickListener, PlayerInfoListener {

    /**
     * Speed choices in display order. A value's index is both its SpeedOption id and the picker
     * row that getSpeedIndex looks up, so reordering changes which row is preselected.
     */
    private static float[] speedOptions = new float[]{0.8f, 1.0f, 1.2f, 1.5f, 2.0f};

    private PlayerDataController dataController;
    private ImageView catalogIcon;
    private TextView catalogText;
    private RoundedImageView readerIcon;
    private View speedContainer;
    private AlertDialog speedDialog;
    private LottieAnimationView speedIcon;
    private TextView speedText;
    private TextView readText;
    private ImageView readIcon;
    private PlayerSheetView speedPicker;

    private View timerContainer;
    private AlertDialog timerDialog;
    private LottieAnimationView timerIcon;
    private PlayerSheetView timerPicker;

    private TextView timerText;
    private View readerContainer;

    private View catalogContainer;
    private View readContainer;

    /**
     * Taken from the constructor's context and used for inflating, dp conversion and building the
     * dialogs.
     */
    private Activity mActivity;
    private PlaybackListener actionViewListener;
    /**
     * Chooses the day or night drawables for the timer tips popup; it stays false unless assigned.
     */
    private boolean nightMode;

    private ReaderSettings readerConfig;

    public ActionView(Context context) {
        this(context, null);
    }

    /**
     * The context must be an Activity, because initView casts it.
     */
    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readerConfig = ReaderSettings.getInstance(context);
        initView(context);
    }

    public void setDataController(PlayerDataController dataController) {
        this.dataController = dataController;
    }

    public void setActionViewListener(PlaybackListener actionViewListener) {
        this.actionViewListener = actionViewListener;
    }

    /**
     * Inflates the layout into this view (attachToRoot true) and caches the child views. The speed
     * label is filled only when the device is supported; otherwise the whole speed container is
     * removed from layout.
     */
    private void initView(Context context) {
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(
                R.layout.md_view_audio_action, this, true);
        //目录
        catalogIcon = (ImageView) findViewById(R.id.player_bottom_catalog_icon);
        catalogText = (TextView) findViewById(R.id.player_bottom_catalog_text);
        catalogContainer = findViewById(R.id.player_bottom_catalog_container);

        //速度
        speedIcon = (LottieAnimationView) findViewById(R.id.player_bottom_speed_icon);
        speedText = (TextView) findViewById(R.id.player_bottom_speed_text);
        speedContainer = findViewById(R.id.player_bottom_speed_container);

        //定时

        timerIcon = (LottieAnimationView) findViewById(R.id.player_bottom_timer_icon);
        timerText = (TextView) findViewById(R.id.player_bottom_timer_text);
        timerContainer = findViewById(R.id.player_bottom_timer_container);


        readIcon = (ImageView) findViewById(R.id.player_bottom_read_icon);
        readText = (TextView) findViewById(R.id.player_bottom_read_text);
        readContainer = findViewById(R.id.player_bottom_read_container);

        //切换主播
        readerContainer = findViewById(R.id.player_bottom_reader_container);
        readerIcon = (RoundedImageView) findViewById(R.id.player_bottom_reader_icon);

        if (!PlayerHelper.isDeviceSupported()) {
            speedContainer.setVisibility(View.GONE);
        } else {
            float speed = PlaySpeed.getSpeed();
            speedText.setText(getResources().getString(R.string.play_speed,String.valueOf(speed)));
        }
    }

    /**
     * Makes this view the click handler of all five containers, then calls onStop on the listener
     * if one is set, so setActionViewListener must come first or that call is skipped.
     */
    public void bindClickListeners() {
        catalogContainer.setOnClickListener(this);
        readContainer.setOnClickListener(this);
        speedContainer.setOnClickListener(this);
        timerContainer.setOnClickListener(this);
        readerContainer.setOnClickListener(this);
        if (actionViewListener != null) {
            actionViewListener.onStop();
        }
    }


    @Override
    public void onPlayInfo(String readerChapterId, String readerAvatar) {
        // The reader entry is shown only when both the chapter id and the avatar URL are
        // non-empty, and the chapter id is kept as the container's tag.
        if (!TextUtils.isEmpty(readerChapterId) && !TextUtils.isEmpty(readerAvatar)) {
            readerContainer.setVisibility(VISIBLE);
            readerIcon.load(readerAvatar, new LoadCallback() {
                @Override
                public void onComplete(Object o, LoadResult imageResult) {
                    // A null result or an image that did not load falls back to the default
                    // avatar.
                    if (imageResult == null || !imageResult.loaded) {
                        readerIcon.setImageResource(R.drawable.default_reader_avator);
                    }
                }
            });
            readerContainer.setTag(readerChapterId);
        } else {
            readerContainer.setVisibility(GONE);
        }
    }



    /**
     * minute acts as a mode code. 0 and 3 restore the timer title, and 0 also replays the timer
     * icon animation after 300 ms. 1 shows second converted to milliseconds (90 becomes 90000) as
     * formatted time. 2 restores the title and pops the tips bubble.
     */
    @Override
    public void onSeek(int minute, int second) {
        String title = getResources().getString(R.string.play_timer);
        if (minute == 0) {
            timerText.setText(title);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerIcon.playAnimation();
                }
            }, 300);
        } else if (minute == 1) {
                timerText.setText(TimeFormatter.formatDurationMs(second * 1000));
        } else if (minute == 2) {
            timerText.setText(title);
            showTimerTips();
        } else if (minute == 3) {
            timerText.setText(title);
        }
    }

    private void showTimerTips() {
        // Converted from dp to px and used only for positioning; the popup itself wraps its
        // content.
        int width = CommonUtils.dip2px(mActivity,112);
        int height = CommonUtils.dip2px(mActivity, 54);
        final View contentView = LayoutInflater.from(mActivity).inflate(R.layout.md_view_timer_tips, null);
        TextView titleName = (TextView) contentView.findViewById(R.id.title_name);
        titleName.setBackgroundResource(nightMode ? R.drawable.bg_popup_night : R.drawable.bg_popup_day);
        titleName.setTextColor(getResources().getColor(nightMode ? R.color.color_toast_text_night : R.color.color_toast_text));
        // 创建PopupWindow对象
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));	//要为popupWindow设置一个背景才有效

        popupWindow.setOutsideTouchable(true);
        //水平居中显示在定时图标上方
        int offsetSize = (width - timerIcon.getWidth()) / 2;
        // showAsDropDown anchors at the icon's bottom-left. Shifting left by (popup width - icon
        // width) / 2 centers the popup, so a 112 px popup over a 48 px icon moves left 32 px.
        // Moving up by the popup height plus the icon height places it above the icon.
        popupWindow.showAsDropDown(timerIcon, -offsetSize, -height - timerIcon.getHeight());
    }


    @Override
    public void onClick(View v) {
        // Analytics parameters are built for every tap but recorded only for speed and reader
        // taps.
        Map<String, String> params = new HashMap<>(8);
        params.put("book_id", dataController.getBookId());
        params.put("user_id", AccountHelper.getUserId());

        // Taps are matched by identity against the cached containers: catalog calls onPlay, read
        // calls onPause and reader calls onSkip.
        if (v == catalogContainer) {
            actionViewListener.onPlay();
        } else if (v == readContainer) {
            actionViewListener.onPause();
        } else if (v == speedContainer) {
            UTRecordApi.recordEventWithParams("page_miaodu_audio", "page_miaodu_audio_speed_clk", params);
            showSpeedDialog();
        } else if (v == timerContainer) {
            showTimerDialog();
        } else if (v == readerContainer) {
            actionViewListener.onSkip();
            UTRecordApi.recordEventWithParams("page_miaodu_audio", "page_miaodu_audio_voicer_clk", params);
        }
    }

    /**
     * 倍速
     */
    public static List<SpeedOption> buildSpeedOptions(Context context) {
        // Each entry's id is its array index, and its title uses String.valueOf, so 1.0f appears
        // as 1.0 and 2.0f as 2.0 inside the play_speed format.
        List<SpeedOption> list = new ArrayList<>();
        for (int i = 0; i < speedOptions.length; i++) {
            float value = speedOptions[i];
            String title = context.getString(
                    R.string.play_speed, String.valueOf(value));
            list.add(new SpeedOption(i, title, speedOptions[i]));
        }
        return list;
    }

    private void showSpeedDialog() {
        // The picker, dialog and listener are created once on the first open; later opens only
        // reselect the current row.
        if (speedDialog == null) {
            speedPicker = new PlayerSheetView(mActivity);
            List<SpeedOption> data = buildSpeedOptions(mActivity);
            speedPicker.setData(data);
            speedPicker.setNightMode(false);
            speedPicker.setButtonText(mActivity.getString(R.string.dialog_cancel));
            speedDialog = new AlertDialog.DialogBuilder(mActivity)
                    .setGravity(Gravity.BOTTOM)
                    .setShowButtonLine(false)
                    .setTitleVisible(false)
                    .setContentView(speedPicker)
                    .create();

            speedPicker.setOnActionListener(new PlayerSheetView.Listener() {
                @Override
                public void onItemSelected(int position, OptionItem item) {
                    // The speed is stored through PlaySpeed, which initView and getSpeedIndex
                    // read, and is then passed to the listener.
                    float speed = ((SpeedOption) item).getSpeed();
                    PlaySpeed.setSpeed(speed);
                    actionViewListener.setSpeed(speed);
                    speedDialog.dismiss();
                    // The icon animation plays once (loop off), 300 ms after the dialog is
                    // dismissed.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            speedIcon.loop(false);
                            speedIcon.playAnimation();
                        }
                    }, 300);
                    speedText.setText(getResources().getString(R.string.play_speed,String.valueOf(speed)));
                }

                @Override
                public void onBottomClick() {
                    speedDialog.dismiss();

                }
            });
        }
        int index = getSpeedIndex();
        speedPicker.setSelected(index);
        speedDialog.show();
    }


    /**
     * Finds the current speed by exact float comparison. A speed not in speedOptions, such as
     * 1.25, falls back to index 0, the 0.8 row.
     */
    private int getSpeedIndex() {
        float curSpeed = PlaySpeed.getSpeed();
        for (int i = 0; i < speedOptions.length; i++) {
            float value = speedOptions[i];
            if (value == curSpeed) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 定时
     */
    private void showTimerDialog() {
        // Built once, like the speed dialog. Its rows come from AutoPauseManager, so positions
        // match the index kept by setTimerIndex.
        if (timerDialog == null) {
            timerPicker = new PlayerSheetView(mActivity);
            List<TimerOption> data = AutoPauseManager.getInstance().getTimerItems(mActivity);
            timerPicker.setData(data);
            timerPicker.setButtonText(mActivity.getString(R.string.dialog_cancel));
            timerDialog = new AlertDialog.DialogBuilder(mActivity)
                    .setGravity(Gravity.BOTTOM)
                    .setShowButtonLine(false)
                    .setTitleVisible(false)
                    .setContentView(timerPicker)
                    .create();

            timerPicker.setOnActionListener(new PlayerSheetView.Listener() {
                @Override
                public void onItemSelected(int position, OptionItem item) {
                    // The chosen position is saved in AutoPauseManager and reselected in the
                    // picker, and the option's minutes go to the listener's seekTo.
                    timerDialog.dismiss();
                    int minute = ((TimerOption) item).getMinutes();
                    AutoPauseManager.getInstance().setTimerIndex(position);
                    timerPicker.setSelected(position);
                    actionViewListener.seekTo(minute);
                }

                @Override
                public void onBottomClick() {
                    timerDialog.dismiss();
                }
            });


        }
        // When no timer is running the first row is preselected; otherwise the saved index is.
        // refresh then redraws the picker after the selection and night-mode changes.
        if (!AutoPauseManager.getInstance().isRunning()) {
            timerPicker.setSelected(0);
        } else {
            timerPicker.setSelected(AutoPauseManager.getInstance().getTimerIndex());

        }
        timerPicker.setNightMode(false);
        timerPicker.refresh();
        timerDialog.show();
    }


    /**
     * Puts the book id, as text, under the key id only when a data controller is set; otherwise it
     * returns an empty map.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (dataController != null) {
            params.put("id", String.valueOf(dataController.getBookId()));
        }
        return params;
    }

    /**
     * Passes teardown on to the listener if one is set.
     */
    public void onDestroy() {
        if(actionViewListener != null) {
            actionViewListener.onDestroy();
        }
    }
}
