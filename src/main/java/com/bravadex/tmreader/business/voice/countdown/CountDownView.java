/*
 * Builds the countdown chooser panel from a layout and binds it to a TimerAdapter that lists the
 * options. The presenter fills it through setTimeOptions and setSelectedIndex, and setTheme
 * recolours each part from CountDownColors. A pick in the adapter comes back through
 * onDurationSelected, which hides the panel and forwards the value with selectTime. Clicks on the
 * close arrow or on the view itself only hide the panel. Picks are forwarded only after
 * setPresenter has been called; before that they are dropped.
 */
package com.bravadex.tmreader.business.voice.countdown;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.business.voice.countdown.adapter.TimerAdapter;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.melnetro.android.utils.ClickGuard;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.MaskPanelLayout;

/**
 * 倒计时面板view
 */
public class CountDownView extends MaskPanelLayout implements View.OnClickListener, TimerAdapter.DurationListener, CountDownContract.CountDownViewContract {

    private TimerAdapter mAdapter;
    private RecyclerView mChoiceRecyclerView;
    private ImageView mCloseButton;
    private CountDownContract.CountDownPresenterContract mPresenter;
    private TextView mTitle;
    private View mDivider;
    private View mViewGroup;
    private View mContentView;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This constructor form needs API 21 or later, where View gained the defStyleRes parameter.
     */
    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Each constructor ends here, so the child views below exist once construction returns.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_count_down_timer_layout, this);

        mAdapter = new TimerAdapter(context);
        mChoiceRecyclerView = (RecyclerView) findViewById(R.id.voice_choice_recycler_view);
        mCloseButton = (ImageView) findViewById(R.id.voice_timer_chooser_close);
        mTitle = (TextView) findViewById(R.id.voice_timer_chooser_title);
        mDivider = findViewById(R.id.voice_choice_divider);
        mViewGroup = findViewById(R.id.voice_timer_chooser_view_group);
        mContentView = findViewById(R.id.voice_timer_chooser_view_group_content);

        // mViewGroup is handed to MaskPanelLayout as its panel, while mContentView inside it is
        // the part setTheme recolours.
        setEnableAutoClose(true);
        setPanelView(mViewGroup);

        // Registering on itself lets onClick tell a click on this view apart from one on the close
        // button.
        setOnClickListener(this);

        mCloseButton.setOnClickListener(this);

        mAdapter.setListener(this);
        mChoiceRecyclerView.setAdapter(mAdapter);

        // The list is vertical and not reversed, so options appear top to bottom in array order.
        mChoiceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    }


    @Override
    public void setTimeOptions(int[] options) {
        mAdapter.setDurations(options);
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        mAdapter.setSelectedIndex(selectedIndex);
    }

    @Override
    public void setPresenter(CountDownContract.CountDownPresenterContract presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setTheme(int theme) {
        boolean isLightTheme = !ThemeUtils.isLightTheme(theme);
        // The background and selected-text colours come from the theme id; the other colours and
        // the arrow icon depend only on the boolean.
        mContentView.setBackgroundColor(CountDownColors.getItemBackgroundColor(theme, getContext()));
        mTitle.setTextColor(CountDownColors.getTitleColor(isLightTheme));
        mDivider.setBackgroundColor(CountDownColors.getDividerColor(isLightTheme));
        int textColor = CountDownColors.getItemTextColor(isLightTheme);
        int pressedColor = CountDownColors.getSelectedTextColor(theme, getContext());
        int dividerColor = CountDownColors.getDividerColor(isLightTheme);
        mAdapter.setColors(textColor, pressedColor, dividerColor);
        mCloseButton.setImageResource(CountDownColors.getArrowIcon(isLightTheme));
    }

    @Override
    public void onClick(View v) {
        // A click that ClickGuard.isFastClick() reports as too quick is ignored entirely.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.voice_timer_chooser_close) {
            setPanelVisible(false, true);
        } else if (v == this) {
            setPanelVisible(false, true);
        }
    }

    @Override
    public void onDurationSelected(int duration) {
        setPanelVisible(false, true);
        if (mPresenter != null) {
            // The same value is passed as both secs and progress. This only records the choice;
            // startCountDown has to be called separately for a positive value to start ticking.
            mPresenter.selectTime(duration, duration);
        }
    }
}
