/*
 * Backs the horizontal voice list with parallel arrays: voiceTypes, a display name per type and a
 * selected flag per position, rebuilt together whenever the types or day mode change. Each holder
 * reports a click with its position and current selected flag. The click must pass a fast-click
 * check and a bounds check before it reaches the listener as a voice type. Selection is set from
 * outside through setSelectedPosition, not by clicks.
 */
package com.bravadex.tmreader.business.voice.soundchooser.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.business.voice.soundchooser.VoiceTypes;
import com.melnetro.android.utils.ClickGuard;
import com.melnetro.android.main.R;

public class SoundChooserAdapter extends RecyclerView.Adapter implements SoundItemViewHolder.ItemClickListener {
    private ItemSelectListener listener;
    private boolean dayMode;
    private int[] voiceTypes;
    private String[] voiceNames;
    private boolean[] selected;
    private ColorStateList textColors;
    private Context mContext;

    public SoundChooserAdapter(Context context) {
        mContext = context;
        setVoiceTypes(VoiceTypes.voiceTypes);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setVoiceTypes(int[] types) {
        this.voiceTypes = types;
        updateVoiceNames();
        notifyDataSetChanged();
    }

    private void updateVoiceNames() {
        // Reallocating selected clears the current selection. Both arrays are sized to voiceTypes,
        // and a null list gives empty arrays.
        selected = new boolean[this.voiceTypes == null ? 0 : this.voiceTypes.length];
        voiceNames = new String[this.voiceTypes == null ? 0 : this.voiceTypes.length];
        if (this.voiceTypes != null) {
            for (int i = 0; i < this.voiceTypes.length; i++) {
                voiceNames[i] = VoiceTypes.getVoiceName(this.voiceTypes[i]);
            }
        }
    }

    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
        updateVoiceNames();
    }

    public void onDayModeChanged(boolean dayMode) {

    }

    public void setTextColors(ColorStateList textColors) {
        this.textColors = textColors;
    }


    public void setSelectedPosition(int index) {
        if (selected == null) {
            return;
        }
        for (int i = 0; i < selected.length; i++) {
            // An index outside the list leaves every item unselected.
            selected[i] = i == index;
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                return i;
            }
        }
        // With nothing selected, position 0 is reported, so callers cannot tell that case from a
        // real selection of the first item.
        return 0;
    }


    public SoundItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_chooser_item_layout, parent, false);
        SoundItemViewHolder holder = new SoundItemViewHolder(view);
        holder.setListener(this);
        return holder;
    }

    public void bindHolder(SoundItemViewHolder holder, int position) {
        holder.setTextColors(textColors);
        holder.setText(voiceNames[position]);
        holder.setItemSelected(selected[position]);
    }

    @Override
    public int getItemCount() {
        return voiceTypes == null ? 0 : voiceTypes.length;
    }

    @Override
    public void onItemClick(int position, boolean selected) {
        // Clicks that ClickGuard.isFastClick flags are dropped before any other check.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // Positions outside the current voiceTypes array are dropped before it is indexed.
        if (position < 0 || voiceTypes == null || position >= voiceTypes.length) {
            return;
        }
        if (listener != null) {
            listener.onItemSelected(voiceTypes[position], selected);
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int type, boolean selected);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SoundItemViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, and since RecyclerView pools holders by view type,
        // a holder is only reused for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
