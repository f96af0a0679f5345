/*
 * Shared blank-state view: a vertical, centered layout with an icon, a message and a button,
 * inflated into this view and set to day colors on creation. Callers either use the individual
 * setters or fill a Params builder and pass it to setParams, which applies its fields in one go.
 * show and dismiss only switch this view's own visibility. setNight swaps the background, text
 * colors and button drawable between day and night resources.
 */
package com.bravadex.tmreader.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ViewUtils;
import com.melnetro.android.main.R;

/**
 * 功能：空白页面，旨在统一本系统所有空白场景。例如，内容为空、send层。
 */

public class EmptyView extends LinearLayout {

    private ImageView mIconImageView;

    private TextView messageText;

    private TextView buttonText;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as parent attaches the layout's children directly, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty_layout, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mIconImageView = (ImageView) findViewById(R.id.empty_icon_image);
        messageText = (TextView) findViewById(R.id.empty_msg_text);
        buttonText = (TextView) findViewById(R.id.empty_btn);

        setNight(false);
    }

    /**
     * A zero text, button-text or margin value leaves the current setting unchanged. The icon
     * image, click listener and both visibilities are always overwritten, so a null listener in
     * Params clears an earlier one.
     */
    public void setParams(Params params) {
        if (params == null) {
            return;
        }

        Context context = getContext();

        setIconImage(params.iconRes);
        if (params.textRes > 0) {
            setEmptyText(context.getString(params.textRes));
        }
        if (params.buttonTextRes > 0) {
            setButtonText(context.getString(params.buttonTextRes));
        }
        if (params.iconMarginTop > 0) {
            setIconMarginTop(params.iconMarginTop);
        }
        setButtonClickListener(params.buttonClickListener);

        setIconVisible(params.iconVisible);
        setButtonVisible(params.buttonVisible);
    }

    /**
     * 设置icon图标
     * @param resId
     */
    public void setIconImage(int resId) {
        mIconImageView.setImageResource(resId);
    }

    /**
     * 设置显示的文本
     * @param text
     */
    public void setEmptyText(String text) {
        messageText.setText(text);
    }

    /**
     * 设置按钮文本
     * @param text
     */
    public void setButtonText(String text) {
        buttonText.setText(text);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonText.setOnClickListener(listener);
    }

    /**
     * 设置icon是否显示
     * @param show
     */
    public void setIconVisible(boolean show) {
        mIconImageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置提示按钮是否显示
     * @param show
     */
    public void setButtonVisible(boolean show) {
        buttonText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置icon距离顶部的边距
     * @param top
     */
    public void setIconMarginTop(int top) {
        // Only the top value comes from the argument; the other three sides are passed as -99999
        // to ViewUtils.setMargins.
        ViewUtils.setMargins(mIconImageView, -99999, top, -99999, -99999);
    }

    /**
     * Each call reapplies every color from fixed resources, so the mode can be toggled any number
     * of times; init calls this with false.
     */
    public void setNight(boolean isNight) {
        if (isNight) {
            setBackgroundColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color_window_night));
            messageText.setTextColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.common_tips_text_color_night));
            buttonText.setTextColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.order_text_color_night));
            buttonText.setBackgroundResource(R.drawable.btn_common_yellow_selector_night);
        } else {
            setBackgroundColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color_window));
            messageText.setTextColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.common_tips_text_color));
            buttonText.setTextColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.common_white));
            buttonText.setBackgroundResource(R.drawable.btn_common_yellow_selector);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /**
     * Builder for setParams. By default the icon is visible, the button is hidden and all resource
     * ids are zero. Example: new Params().setIconRes(i).setTextRes(t) shows the icon and text with
     * no button.
     */
    public static class Params {
        int iconRes;
        int textRes;
        int buttonTextRes;
        int iconMarginTop;
        View.OnClickListener buttonClickListener;
        boolean iconVisible = true;
        boolean buttonVisible;

        public Params setIconRes(int iconRes) {
            this.iconRes = iconRes;
            // Visibility follows the id, so a zero id hides the icon.
            iconVisible = iconRes > 0;
            return this;
        }

        public Params setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Params setButtonTextRes(int buttonTextRes) {
            this.buttonTextRes = buttonTextRes;
            // Visibility is derived from the id here, so setButtonVisible must be called after
            // this to override it. A call made before this one is overwritten.
            buttonVisible = buttonTextRes > 0;
            return this;
        }

        public Params setButtonClickListener(View.OnClickListener listener) {
            this.buttonClickListener = listener;
            return this;
        }

        public Params setButtonVisible(boolean visible) {
            buttonVisible = visible;
            return this;
        }
    }
}
