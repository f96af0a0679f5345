/*
 * Inflates an icon and title layout for a bottom-bar toggle. bindStyle fills in the icon, title
 * text and a day or night text color state list, and the two setters adjust the title's top margin
 * and the icon's size.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.drawable.DrawableUtils;

/**
 * 底部栏点击按钮
 */
public class SettingItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_setting_item, this, true);

        iconView = (ImageView) findViewById(R.id.iv_setting_item);
        titleView = (TextView) findViewById(R.id.tv_setting_item);
    }

    public void bindStyle(int iconResId, int titleResId, boolean isNight) {
        // The title color is a color state list, so it can follow view states such as the selected
        // flag PageSetting sets on these items.
        iconView.setImageDrawable(DrawableUtils.getDrawable(iconResId));
        titleView.setText(titleResId);
        int colorResId = isNight ? R.color.night_cl_bottom_func_text_color : R.color.reader_button_text_color_day;
        titleView.setTextColor(getContext().getResources().getColorStateList(colorResId));
    }

    /**
     * Both setters change the existing layout params in place. The new values apply the next time
     * the view is laid out.
     */
    public void setTextTopMargin(int topMargin) {
        RelativeLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.topMargin = topMargin;
    }

    public void setImageSize(int size) {
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.width = size;
        params.height = size;
    }
}
