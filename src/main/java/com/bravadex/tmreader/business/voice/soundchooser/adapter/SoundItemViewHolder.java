/*
 * Shows one voice name in the chooser list and reports clicks with the holder's adapter position
 * and the selected flag last set by the adapter. Selection shows through the text view's selected
 * state, which picks the matching colours from the colour state list applied to both the text and
 * the background tint.
 */
package com.bravadex.tmreader.business.voice.soundchooser.adapter;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.main.R;

public class SoundItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView description;
    private ItemClickListener listener;
    private boolean selected;
    private ColorStateList textColors;

    public SoundItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        description = (TextView) itemView.findViewById(R.id.sound_config_item_description);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        description.setText(text);

    }

    public void setItemSelected(boolean selected) {
        this.selected = selected;
        description.setSelected(selected);
    }


    public void setTextColors(ColorStateList textColors) {
        this.textColors = textColors;
        description.setTextColor(this.textColors);
        TintUtils.setBackgroundTint(description, textColors);
    }


    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // getAdapterPosition is negative when the holder has no current adapter position, for
        // example during a pending data change, and such clicks are dropped.
        if (listener != null && position >= 0) {
            listener.onItemClick(position, selected);
        }
    }

    interface ItemClickListener {
        void onItemClick(int position, boolean selected);
    }

}
