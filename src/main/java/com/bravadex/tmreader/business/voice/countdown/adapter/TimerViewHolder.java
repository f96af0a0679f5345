/*
 * Holds one row of the duration list: a text label and a check mark view that is visible only
 * while the row is selected, both drawn in either a normal or a selected color. The whole row is
 * clickable and forwards its adapter position and its current checked state to the
 * ItemClickListener that the adapter sets. setColors should run before setChecked, since
 * setChecked reads the stored colors.
 */
package com.bravadex.tmreader.business.voice.countdown.adapter;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.main.R;

public class TimerViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private TextView descriptionView;
    private View checkbox;

    private ItemClickListener listener;

    private int normalColor;
    private int selectedColor;

    private boolean checked;

    public TimerViewHolder(View view) {
        super(view);
        view.setOnClickListener(this);
        descriptionView = (TextView) view.findViewById(R.id.voice_item_description);
        checkbox = view.findViewById(R.id.voice_item_checkbox);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        descriptionView.setTextColor(checked ? selectedColor : normalColor);

        // An unchecked row hides the check mark entirely, so its tint only shows once the row is
        // checked.
        checkbox.setBackgroundTintList(ColorStateList.valueOf(checked ? selectedColor : normalColor));
        checkbox.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;

        // Only the check mark tint is refreshed here; the label color changes at the next
        // setChecked call.
        checkbox.setBackgroundTintList(ColorStateList.valueOf(checked ? this.selectedColor : this.normalColor));
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current position, and the adapter's range check drops that case.
            listener.onItemClick(getAdapterPosition(), checked);
        }
    }

    interface ItemClickListener {
        void onItemClick(int position, boolean checked);
    }
}
