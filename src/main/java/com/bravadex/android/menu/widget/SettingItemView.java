/*
 * Combines an icon and a text label in one row item for the reader settings menu, with colors
 * picked for day or night mode and setters to adjust the icon size and the label's top margin.
 */
package com.bravadex.android.menu.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.menu.R;

/**
 * 阅读设置item的view
 */
public class SettingItemView extends RelativeLayout {

    private ImageView iconView;

    private TextView textView;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout to this view, so the icon and label are found among its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.reader_setting_item, this, true);

        iconView = (ImageView) findViewById(R.id.iv_setting_item);
        textView = (TextView) findViewById(R.id.tv_setting_item);
    }

    /** 设置显示内容、是否夜间模式 */
    public void setContent(int iconResId, int textResId, boolean night) {
        iconView.setImageResource(iconResId);
        textView.setText(textResId);

        // Uses a color state list, so the text color can follow states such as pressed, in both
        // day and night mode.
        int colorRes = night ? R.color.night_cl_bottom_func_text_color : R.color.reader_button_text_color_day;
        textView.setTextColor(ContextCompat.getColorStateList(getContext(), colorRes));
    }

    public void setTextTopMargin(int topMargin) {
        ((MarginLayoutParams) textView.getLayoutParams()).topMargin = topMargin;
    }

    public void setImageSize(int size) {
        // The cast assumes the icon's layout params are RelativeLayout params, and this changes
        // width and height together to keep the icon square.
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.width = size;
        params.height = size;
    }
}
