/*
 * Renders one option row from an inflated layout holding a text view, and styles it by selection
 * and night mode. setData writes the item's name and then calls refreshState, which reads the
 * view's selected flag and the stored night-mode flag, so both must be set first. refreshState can
 * also be called alone to restyle without new text.
 */
package com.bravadex.tmreader.business.player.manager.b;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.player.manager.a.OptionItem;
import com.melnetro.android.main.R;

public class OptionItemView extends LinearLayout {
    private Context mContext;
    private boolean nightMode;
    private TextView textView;
    private GradientDrawable indicatorDrawable;

    public OptionItemView(Context context) {
        super(context);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.md_view_player_sheet_item, this);
        textView = (TextView) findViewById(R.id.text_content);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setData(OptionItem item) {
        // A null item keeps the previous text but still restyles the row.
        if (item != null) {
            textView.setText(item.getName());
        }

        refreshState();
    }

    public void refreshState() {
        int textColor = isSelected() ? R.color.text_color_selected_day : R.color.reader_text_color_day;
        if (isSelected()) {
            // Built lazily once and reused; later refreshes only reset its color.
            if (indicatorDrawable == null) {
                indicatorDrawable = new GradientDrawable();
                // Alpha 40 of 255 makes the marker faint; it is 6 by 3 dp with a 12 dp corner
                // radius, giving a rounded pill.
                indicatorDrawable.setAlpha(40);
                indicatorDrawable.setSize(CommonUtils.dip2px(mContext, 6), CommonUtils.dip2px(mContext, 3));
                indicatorDrawable.setCornerRadius(CommonUtils.dip2px(mContext, 12));
            }
            indicatorDrawable.setColor(getResources().getColor(textColor));
            // The same drawable is placed left and right of the text, framing a selected label.
            textView.setCompoundDrawablesWithIntrinsicBounds(indicatorDrawable, null, indicatorDrawable, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        textView.setTextColor(getResources().getColor(textColor));
        // Night mode picks only the background selector; text color depends on selection alone.
        setBackgroundResource(nightMode ?
                R.drawable.reader_bg_item_selector_night : R.drawable.reader_bg_item_selector_day);
    }

    public void makeBold() {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }
}
