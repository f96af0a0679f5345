/*
 * Custom panel that inflates the voice list and speed bar, sends list clicks, seek-bar releases
 * and slow/fast button clicks to the presenter, and applies what the presenter pushes back. Input
 * only reaches the presenter after setPresenter; until then every handler checks for null and
 * drops the event. The list is one horizontal row of voices. The view keeps the selected voice
 * away from the list edge by scrolling to its neighbour, once on the first layout after attach and
 * again on each selection not flagged fromUser.
 */
package com.bravadex.tmreader.business.voice.soundchooser;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravadex.tmreader.business.voice.soundchooser.adapter.SoundChooserAdapter;
import com.bravadex.tmreader.business.voice.soundchooser.adapter.SpaceItemDecoration;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.PointedRulerSeekBar;

public class SoundChooserView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SoundChooserAdapter.ItemSelectListener, SoundChooserContract.ChooserView {

    private RecyclerView recyclerView;
    private SoundChooserAdapter adapter;
    private SoundChooserContract.ChooserPresenter presenter;
    private boolean scrolledToSelection;
    private PointedRulerSeekBar speedSeekBar;
    private View slowButton;
    private View fastButton;
    private View container;

    public SoundChooserView(Context context) {
        this(context, null);
    }

    public SoundChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_sound_chooser_layout, this);

        adapter = new SoundChooserAdapter(context);
        container = findViewById(R.id.voice_sound_chooser_container);
        recyclerView = (RecyclerView) findViewById(R.id.voice_sound_recycler_view);
        speedSeekBar = (PointedRulerSeekBar) findViewById(R.id.voice_sound_speed_mark_seek_bar);
        // The day thumb is shown until setTheme swaps in the one for the current mode.
        speedSeekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.voice_config_speed_icon_thumb_day));
        speedSeekBar.setOnSeekBarChangeListener(this);

        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(context));
        setFocusableInTouchMode(true);
        setFocusable(true);

        slowButton = findViewById(R.id.voice_speed_slow);
        fastButton = findViewById(R.id.voice_speed_fast);
        slowButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);

    }

    @Override
    public void setDayMode(boolean dayMode) {
        adapter.onDayModeChanged(dayMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSpeedProgress(int index) {
        speedSeekBar.setProgress(index);
    }

    @Override
    public void setVoiceTypes(int[] types) {
        adapter.setVoiceTypes(types);
    }

    @Override
    public void setSpeedOptions(float[] speedOptions) {
        // Seek-bar progress is used directly as an index into speedOptions, so the maximum is the
        // last index: seven options give a range of 0 to 6, and null or empty input gives 0.
        int max = speedOptions != null ? (speedOptions.length - 1) : 0;
        max = max <= 0 ? 0 : max;
        speedSeekBar.setMax(max);
    }

    @Override
    public void setSelectedVoice(int index, boolean fromUser) {
        adapter.setSelectedPosition(index);
        int itemCount = adapter.getItemCount();
        // The check fails when index is outside the list, because setSelectedPosition then clears
        // every item. Selections flagged fromUser are not scrolled, so the list stays where the
        // user left it.
        if (adapter.getSelectedPosition() == index && !fromUser) {
            scrollToSelected(index, itemCount);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // The panel shows itself active while the voice reads aloud.
        container.setActivated(playing);
    }

    // Scrolls to the neighbour of the selected item on the side of the nearer edge,
    // so the selected item is not left at the border of the list.
    private void scrollToSelected(int index, int itemCount) {
        // With four items, index 1 lies left of 2 and scrolls to 0, index 2 does not and scrolls
        // to 3, and index 3 has no right neighbour so it scrolls to itself.
        boolean inLeftSide = index < itemCount / 2f;
        if (inLeftSide) {
            index = index - 1 < 0 ? index : index - 1;
        } else {
            index = index + 1 >= itemCount ? index : index + 1;
        }
        recyclerView.scrollToPosition(index);
    }

    @Override
    public void setPresenter(SoundChooserContract.ChooserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTheme(int themeType) {
        boolean dayMode = !ThemeUtils.isLightTheme(themeType);
        // Dropping the laid-out children makes the list rebuild its rows, so they bind again with
        // the new text colours.
        recyclerView.removeAllViewsInLayout();
        container.setBackgroundColor(SoundChooserTheme.getContainerColor(themeType, getContext()));
        adapter.setTextColors(SoundChooserTheme.getTextColorStateList(themeType, getContext()));
        // setDayMode also rebuilds the adapter's selection array, so no voice is marked until the
        // presenter selects one again.
        adapter.setDayMode(dayMode);
        adapter.notifyDataSetChanged();
        speedSeekBar.setThumb(ContextCompat.getDrawable(getContext(), SoundChooserTheme.getThumbDrawable(dayMode)));
        speedSeekBar.setRulerColor(SoundChooserTheme.getRulerColor(dayMode));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnKeyListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The flag is never reset, so only the first layout change after the first attach
                // scrolls; later layouts leave the scroll position alone.
                if (!scrolledToSelection) {
                    int itemCount = adapter.getItemCount();
                    int index = adapter.getSelectedPosition();
                    scrollToSelected(index, itemCount);
                    scrolledToSelection = true;
                }
            }
        });
    }

    @Override
    public void onItemSelected(int type, boolean selected) {
        if (presenter != null) {
            // selected is the item's state before the click, and it reaches the presenter as its
            // fromUser argument.
            presenter.selectVoice(type, selected);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Speed is applied only on release, not in onProgressChanged while dragging, and the progress
     * passed on is the speedOptions index.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (presenter != null) {
            presenter.setSpeed(seekBar.getProgress());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_speed_slow) {
            if (presenter != null) {
                presenter.decreaseSpeed();
            }
        } else if (id == R.id.voice_speed_fast) {
            if (presenter != null) {
                presenter.increaseSpeed();
            }
        }
    }

}
