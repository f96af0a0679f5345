/*
 * Shows the reader's auto page-turn menu: a speed seek bar with one-step slow and fast buttons,
 * two mutually exclusive mode buttons and an exit button, all reporting to a MenuController. Taps
 * and user drags go straight to the presenter, while refreshState() pulls the speed range, speed
 * index and mode back from it each time the menu becomes visible. Showing the menu pauses
 * auto-turning and hiding it resumes it. setTheme() stores the palette so that later mode changes
 * can re-tint the two mode buttons.
 */
package com.bravadex.reader.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.ui.PointedRulerSeekBar;

/**
 * 自动翻页菜单。
 */
public class AutoTurnMenuView extends ConstraintLayout {

    /**
     * Must be set through setMenuPresenter() before the menu is shown or tapped, because the
     * listeners and setVisibility() call it without a null check.
     */
    private MenuController presenter;
    private PointedRulerSeekBar speedSeekBar;
    private TextView simulateButton;
    private TextView smoothButton;
    private TextView exitButton;
    private View divider;

    /**
     * Kept after setTheme() so that selectSmooth() and selectSimulate() can re-tint the mode
     * buttons under the current palette.
     */
    private ThemePalette theme;

    private OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onValidClick(View v) {
            // The simulate button sends duration 1 and the smooth button sends 4. refreshState()
            // maps a stored 4 back to smooth and any other value to simulate.
            if (v == simulateButton) {
                presenter.setAutoTurnDuration(1);
                selectSimulate();
            } else if (v == smoothButton) {
                presenter.setAutoTurnDuration(4);
                selectSmooth();
            } else if (v == exitButton) {
                presenter.stopAutoTurn();
            } else if (v.getId() == R.id.auto_turn_speed_slow) {
                // Steps one notch and ignores steps past either end. For example, with max 4 a
                // slow tap at progress 0 gives -1 and a fast tap at 4 gives 5, and both are
                // dropped. setProgress() here is not a user change, so the presenter is told
                // directly.
                int index = speedSeekBar.getProgress() - 1;
                if (index >= 0) {
                    speedSeekBar.setProgress(index);
                    presenter.setAutoTurnSpeedIndex(index);
                }
            } else if (v.getId() == R.id.auto_turn_speed_fast) {
                int index = speedSeekBar.getProgress() + 1;
                if (index <= speedSeekBar.getMax()) {
                    speedSeekBar.setProgress(index);
                    presenter.setAutoTurnSpeedIndex(index);
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress() calls from refreshState() and the step buttons also fire
            // this callback, so only drags by the user are forwarded.
            if (fromUser) {
                presenter.setAutoTurnSpeedIndex(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public AutoTurnMenuView(Context context) {
        this(context, null);
    }

    public AutoTurnMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoTurnMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout has to be inflated before init() looks up its children.
        inflate(context, R.layout.reader_menu_auto_turn, this);
        init();
    }

    private void init() {
        // Makes the menu take taps on its own background.
        setClickable(true);
        speedSeekBar = findViewById(R.id.auto_turn_speed);
        simulateButton = findViewById(R.id.auto_turn_simulate);
        smoothButton = findViewById(R.id.auto_turn_smooth);
        exitButton = findViewById(R.id.auto_turn_exit);
        divider = findViewById(R.id.auto_turn_divider);

        simulateButton.setOnClickListener(clickListener);
        smoothButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        findViewById(R.id.auto_turn_speed_slow).setOnClickListener(clickListener);
        findViewById(R.id.auto_turn_speed_fast).setOnClickListener(clickListener);

        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    public void setMenuPresenter(MenuController presenter) {
        this.presenter = presenter;
    }

    /**
     * 更新主题。
     */
    public void setTheme(ThemePalette theme, boolean nightMode) {
        // Assigned before updateButtonTints(), which does nothing while theme is null.
        this.theme = theme;
        setBackgroundResource(theme.getTintColor());

        updateButtonTints();

        int selectedColor = ContextCompat.getColor(getContext(), theme.getTintColor());
        int normalColor = ContextCompat.getColor(getContext(), theme.getSubTextColor());

        // The selected state comes first and the empty state set last, because ColorStateList uses
        // the first matching entry and the empty set matches every state.
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        int[] colors = new int[]{selectedColor, normalColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        simulateButton.setTextColor(colorStateList);
        smoothButton.setTextColor(colorStateList);

        divider.setBackgroundResource(theme.getButtonColor());

        // The exit button stays selected so that its color list always shows its selected color.
        exitButton.setSelected(true);
        exitButton.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getDividerColor()));

        int seekBarThumb = nightMode ?
                R.drawable.voice_config_speed_icon_thumb_night : R.drawable.voice_config_speed_icon_thumb_day;
        speedSeekBar.setThumb(ContextCompat.getDrawable(getContext(), seekBarThumb));
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the same visibility returns early, so auto-turning is not paused or resumed
        // twice.
        if (getVisibility() == visibility) {
            return;
        }
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            // The controls are refreshed from the presenter before auto-turning is paused.
            refreshState();
            presenter.pauseAutoTurn();
        } else {
            presenter.resumeAutoTurn();
        }
    }

    private void refreshState() {
        // The seek bar's maximum is the speed count minus one, so progress equals the speed index.
        // For example, 5 speeds give progress 0 to 4.
        speedSeekBar.setMax(presenter.getAutoTurnSpeedCount() - 1);
        speedSeekBar.setProgress(presenter.getAutoTurnSpeedIndex());

        if (presenter.getAutoTurnDuration() == 4) {
            selectSmooth();
        } else {
            selectSimulate();
        }
    }

    private void selectSmooth() {
        smoothButton.setSelected(true);
        simulateButton.setSelected(false);

        updateButtonTints();
    }

    private void selectSimulate() {
        smoothButton.setSelected(false);
        simulateButton.setSelected(true);

        updateButtonTints();
    }

    /**
     * The selected button gets the title color and the other gets the border color.
     */
    private void updateButtonTints() {
        if (theme == null) {
            return;
        }
        if (simulateButton.isSelected()) {
            TintUtils.setBackgroundTintListRes(simulateButton, theme.getTitleColor());
            TintUtils.setBackgroundTintListRes(smoothButton, theme.getBorderColor());
        } else {
            TintUtils.setBackgroundTintListRes(simulateButton, theme.getBorderColor());
            TintUtils.setBackgroundTintListRes(smoothButton, theme.getTitleColor());
        }
    }
}
