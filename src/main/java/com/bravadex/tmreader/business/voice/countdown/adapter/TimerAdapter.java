/*
 * Shows a list of countdown durations in a RecyclerView, each row labelled with text from
 * CountDownOptions.getTimeLabel, and passes the duration of a tapped row to a DurationListener.
 * setDurations fills three arrays that share indexes: the durations, their labels and their
 * selection flags. It must run before setSelectedIndex or any binding, because onBindViewHolder
 * reads labels and flags by position. Each view holder calls back into onItemClick, which drops
 * repeated taps and bad positions, records the chosen label with VoiceStatistics and hands the
 * duration on.
 */
package com.bravadex.tmreader.business.voice.countdown.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.business.voice.countdown.CountDownOptions;
import com.bravadex.tmreader.business.voice.core.VoiceStatistics;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.ClickGuard;

public class TimerAdapter extends RecyclerView.Adapter<TimerViewHolder>
        implements TimerViewHolder.ItemClickListener {
    private Context mContext;
    private int[] durations;
    private String[] descriptions;
    private boolean[] selectedFlags;

    private int normalColor;
    private int selectedColor;
    private int mDividerColor;

    private DurationListener listener;

    public TimerAdapter(Context context) {
        this.mContext = context;
    }

    public void setListener(DurationListener listener) {
        this.listener = listener;
    }

    public void setDurations(int[] durations) {
        this.durations = durations;
        // A null array gives zero-length labels and flags, so getItemCount returns 0 and no row is
        // ever bound.
        selectedFlags = new boolean[durations == null ? 0 : durations.length];
        descriptions = new String[durations == null ? 0 : durations.length];

        if (durations != null) {
            for (int i = 0; i < durations.length; i++) {
                // Labels are computed once per duration here rather than on every bind.
                this.descriptions[i] = CountDownOptions.getTimeLabel(mContext, durations[i]);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Marks only the given index as selected and clears all other flags; an index outside
     * 0..length-1 clears every flag.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = (i == index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_timer_item_layout, parent, false);
        TimerViewHolder holder = new TimerViewHolder(view);
        holder.setListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position) {
        // Colors go in before setChecked because setChecked picks the label and tint color from
        // the colors already stored in the holder.
        holder.setColors(normalColor, selectedColor);
        holder.setDescription(descriptions[position]);
        holder.setChecked(selectedFlags[position]);
    }

    public void setColors(int normalColor, int selectedColor, int dividerColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.mDividerColor = dividerColor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return durations == null ? 0 : durations.length;
    }

    @Override
    public void onItemClick(int position, boolean checked) {
        // Taps that ClickGuard treats as coming too soon after a previous one are dropped before
        // anything is reported.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Negative positions and positions past the end are ignored.
        if (durations == null || position < 0 || position >= durations.length) {
            return;
        }

        if (descriptions != null && position < descriptions.length) {
            VoiceStatistics.reportChooseTimer(descriptions[position]);
        }

        if (listener != null) {
            // The listener gets the duration value itself, not the row index; with no listener
            // set, the tap is only reported to statistics.
            listener.onDurationSelected(durations[position]);
        }
    }

    public interface DurationListener {
        void onDurationSelected(int duration);
    }
}
