/*
 * One row of the developer list, inflated from a layout: a title, optional right-hand text and an
 * optional toggle, all filled by bind.
 */
package com.bravadex.tmreader.developer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravadex.android.developer.R;

public class DevelopItemView extends RelativeLayout {

    private TextView titleView, rightTextView;
    private ToggleButton checkBox;

    public DevelopItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_developer_item_layout, this);
        titleView = (TextView) findViewById(R.id.item_text);
        rightTextView = (TextView) findViewById(R.id.item_right_text);
        checkBox = (ToggleButton) findViewById(R.id.item_right_checkbox);
        // The toggle is not clickable, so it only shows the state passed to bind and never flips
        // itself on a tap.
        checkBox.setClickable(false);
    }

    public void bind(String title, String rightText, boolean hasCheckBox, boolean checked) {
        titleView.setText(title);
        rightTextView.setText(rightText);
        checkBox.setChecked(checked);
        // INVISIBLE rather than GONE keeps the space of hidden views, so row layout stays the same
        // whether or not text or toggle is shown.
        rightTextView.setVisibility(!TextUtils.isEmpty(rightText) ? View.VISIBLE : View.INVISIBLE);
        checkBox.setVisibility(hasCheckBox ? View.VISIBLE : View.INVISIBLE);
    }
}
