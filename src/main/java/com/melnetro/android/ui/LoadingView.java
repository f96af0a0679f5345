/*
 * Loading indicator that inflates a background shape and a text label. It keeps two flags, showBg
 * and night, which together decide this view's own background. setShowBg and setNight each read
 * the flag the other one stores, so they can be called in either order and the result still
 * matches both. For example, showBg true with night true gives the night window colour, while
 * showBg false gives transparent in either mode.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.lib.R;

/**
 * LoadingView，加载时的进度条
 */

public class LoadingView extends RelativeLayout {

    /** LoadingView 的提示文字 */
    private TextView loadingText;
    /** 是否显示页面背景色 */
    private boolean showBg;

    private boolean night;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_layout, this, true);
        setGravity(Gravity.CENTER);
        loadingText = (TextView) findViewById(R.id.loading_text);
    }

    /**
     * 设置是否显示页面背景色
     * @param showBg true显示，false不显示
     */
    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
        if (showBg) {
            this.setBackgroundColor(night ? getResources().getColor(R.color.color_window_night)
                    : getResources().getColor(R.color.color_window));
        } else {
            this.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /** 设置文字提示，用资源Id获取 */
    public void setText(int resId) {
        loadingText.setText(resId);
    }

    /** 设置文字提示用String获取 */
    public void setText(String text) {
        // Null or empty strings are ignored and the current text stays.
        if (!TextUtils.isEmpty(text)) {
            loadingText.setText(text);
        }
    }

    public void setNight(boolean isNight) {
        this.night = isNight;
        if (isNight) {
            this.setBackgroundColor(showBg ? getResources().getColor(R.color.color_window_night)
                    : getResources().getColor(R.color.transparent));
            // The inner loading_bg view and the label colour change only here; setShowBg touches
            // just the outer background.
            findViewById(R.id.loading_bg).setBackgroundResource(R.drawable.core_loading_bg_shape_night);
            loadingText.setTextColor(getContext().getResources().getColor(R.color.common_text_color_night));
        } else {
            this.setBackgroundColor(showBg ? getResources().getColor(R.color.color_window)
                    : getResources().getColor(R.color.transparent));
            findViewById(R.id.loading_bg).setBackgroundResource(R.drawable.core_loading_bg_shape);
            loadingText.setTextColor(getContext().getResources().getColor(R.color.color_toast_text));
        }
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void dismiss() {
        // Puts the default loading string back on every dismiss, so a custom message set for one
        // load does not carry over to the next show.
        setText(R.string.loading_view_text);
        this.setVisibility(GONE);
    }
}
