/*
 * Network-error panel that inflates an icon, a message and a retry label into a root view added to
 * this frame. It offers setters for both texts and a night theme. Taps on the retry label go
 * through a connectivity check: the caller's listener runs only when NetworkUtils reports a
 * connection, and otherwise a no-network toast is shown and the listener is skipped.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.main.R;

/**
 * 网络错误提示View.
 *
 */
public class NetworkErrorView extends FrameLayout {

    /** 图标View */
    private ImageView mIconImageView;
    /** 错误信息文本View */
    private TextView errorText;
    /** 点击重试文本View */
    private TextView retryText;

    private View.OnClickListener retryClickListener;

    private View mRootView;

    public NetworkErrorView(Context context) {
        super(context);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent and then added, so the layout root's own layout attributes are
        // not applied and addView gives it default params. The root is kept so setNight can
        // recolour its background.
        mRootView =  LayoutInflater.from(context).inflate(R.layout.view_network_error_layout, null, false);
        mRootView.setVisibility(VISIBLE);
        addView(mRootView);
        mIconImageView = (ImageView) findViewById(R.id.network_icon_image);
        retryText = (TextView) findViewById(R.id.network_retry_text);
        errorText = (TextView) findViewById(R.id.network_msg_text);
    }

    /** 设置提示语 */
    public void setRetryText(String retry) {
        retryText.setText(retry);
    }

    /** 设置提示语 */
    public void setRetryText(int retry) {
        retryText.setText(retry);
    }

    /** 设置错误信息 */
    public void setErrorText(String errorMsg) {
        errorText.setText(errorMsg);
    }

    /** 设置错误信息 */
    public void setErrorText(int errorMsg) {
        errorText.setText(errorMsg);
    }

    /**
     * The day and night branches each set the background, icon, message colour and retry colour
     * list, so either call fully replaces the other theme.
     */
    public void setNight(boolean isNight) {
        if (isNight) {
            mRootView.setBackgroundColor(getResources().getColor(R.color.reader_page_bg_dark));
            mIconImageView.setImageResource(R.drawable.img_no_network_night);
            errorText.setTextColor(getResources().getColor(R.color.reader_textcolor_n_night));
            retryText.setTextColor(getResources().getColorStateList(R.color.net_error_button_text_color_night));
        } else {
            mRootView.setBackgroundColor(getResources().getColor(R.color.color_window));
            mIconImageView.setImageResource(R.drawable.img_no_network);
            errorText.setTextColor(getResources().getColor(R.color.common_tips_text_color));
            retryText.setTextColor(getResources().getColorStateList(R.color.net_error_button_text_color_day));
        }
    }

    /**
     * 设置重试点击事件
     * @param listener 监听
     */
    public void setRetryClickListener(View.OnClickListener listener) {
        // The stored listener is read at tap time. The wrapper is installed even when the listener
        // is null; then a connected tap does nothing, while an offline tap still shows the toast.
        // Each call builds a new wrapper that replaces the previous one on retryText.
        this.retryClickListener = listener;
        OnSingleClickListener clickLisnear = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                NetworkErrorView.this.retry();
            }
        };
        retryText.setOnClickListener(clickLisnear);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    @Override
    public boolean isShown() {
        // Checks only this view's own visibility, unlike View.isShown, which also requires every
        // ancestor to be visible. A VISIBLE error view inside a hidden parent still returns true
        // here.
        return getVisibility() == VISIBLE;
    }

    private void retry() {
        TextView view = retryText;
        // Connectivity is checked at the moment of the tap, so the same label can toast once and
        // then call the listener after the network returns.
        if (NetworkUtils.isNetworkConnected()) {
            if (retryClickListener != null) {
                retryClickListener.onClick(view);
            }
        } else {
            ToastUtils.show(R.string.no_network);
        }

    }
}
