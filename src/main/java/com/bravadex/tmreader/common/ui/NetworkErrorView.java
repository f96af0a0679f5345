/*
 * Shared network-error view: a frame holding an inflated layout with an icon, an error message, a
 * retry button and a background view. Callers set texts, night mode, background transparency and a
 * retry listener. A retry click first checks connectivity, then either forwards the click to the
 * listener or shows a no-network toast. show, dismiss and isShown all work on this view's own
 * visibility.
 */
package com.bravadex.tmreader.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.melnetro.android.main.R;

/**
 * 功能：网络错误，旨在统一本系统所有网络错误场景。
 */
public class NetworkErrorView extends FrameLayout {

    private ImageView mIconImageView;

    private TextView errorText;

    private TextView retryText;

    private View backgroundView;

    private View mRootView;

    /**
     * The caller's retry handler; onRetryClicked invokes it only while the network is connected.
     */
    private View.OnClickListener retryClickListener;

    public NetworkErrorView(Context context) {
        super(context);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated without a parent and then added, so its root gets the default
        // params that addView generates rather than root params from the XML.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_network_error_layout, null,
                false);
        mRootView.setVisibility(View.VISIBLE);
        addView(mRootView);

        // These lookups run after addView, so they search the newly added layout.
        mIconImageView = (ImageView) findViewById(R.id.network_icon_image);
        retryText = (TextView) findViewById(R.id.network_retry_text);
        errorText = (TextView) findViewById(R.id.network_msg_text);
        backgroundView = findViewById(R.id.view_network_error_bg);

    }

    public void setRetryText(String text) {
        retryText.setText(text);
    }

    public void setRetryText(int resid) {
        retryText.setText(resid);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setErrorText(int resid) {
        errorText.setText(resid);
    }

    /**
     * Switches the background color, the icon drawable and both text colors. The retry text takes
     * a color state list, so its color can vary with its state.
     */
    public void setNight(boolean isNight) {
        if (isNight) {
            backgroundView.setBackgroundColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.reader_page_bg_dark));
            mIconImageView.setImageResource(R.drawable.img_no_network_night);
            errorText.setTextColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.reader_textcolor_n_night));
            retryText.setTextColor(
                    android.support.v4.content.ContextCompat.getColorStateList(getContext(), R.color.net_error_button_text_color_night));
        } else {
            backgroundView.setBackgroundColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color_window));
            mIconImageView.setImageResource(R.drawable.img_no_network);
            errorText.setTextColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.common_tips_text_color));
            retryText.setTextColor(
                    android.support.v4.content.ContextCompat.getColorStateList(getContext(), R.color.net_error_button_text_color_day));
        }
    }

    /**
     * Transparent here means hiding the background view; the icon and texts stay as they are.
     */
    public void setBackgroudTranparent(boolean isTransparent) {
        backgroundView.setVisibility(isTransparent ? GONE : VISIBLE);
    }

    /**
     * 设置icon是否可点击
     * @param clickable 是否可点击
     */
    public void setIconClickable(boolean clickable) {
        mIconImageView.setClickable(clickable);
    }

    /**
     * 设置错误文本信息是否可点击
     * @param clickable 是否可点击
     */
    public void setErrorClickable(boolean clickable) {
        errorText.setClickable(clickable);
    }

    /**
     * The stored listener is not attached directly. The retry text gets a SafeClickListener whose
     * onValidClick goes through onRetryClicked, which adds the network check. Each call replaces
     * both the stored listener and the attached one.
     */
    public void setRetryClickListener(View.OnClickListener clickListener) {
        this.retryClickListener = clickListener;

        OnClickListener onClick = new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                onRetryClicked();
            }
        };
        retryText.setOnClickListener(onClick);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /**
     * Unlike View.isShown, which also requires visible ancestors and window attachment, this
     * checks only this view's own visibility.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * The listener receives the retry text view as the clicked view. With no connection, the
     * listener is skipped and only the toast appears.
     */
    private void onRetryClicked() {
        TextView noNetWork = retryText;
        boolean isConnect = NetworkUtils.isNetworkConnected();
        if (isConnect) {
            if (retryClickListener != null) {
                retryClickListener.onClick(noNetWork);
            }
        } else {

            ToastHelper
                    .show(R.string.no_network);
        }
    }

}
