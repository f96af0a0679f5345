/*
 * Setting cell that pairs an icon and a label from an inflated layout, with setters for their
 * content, their colours and two layout sizes.
 */
package com.bravadex.reader.menu.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.ui.drawable.TintUtils;

/**
 * 图片&文字类型的设置item
 */
public class SettingItemView extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The inflated layout is attached to this view, so the lookups below search its children.
        LayoutInflater.from(context).inflate(R.layout.reader_setting_item, this, true);
        imageView = (ImageView) findViewById(R.id.iv_setting_item);
        textView = (TextView) findViewById(R.id.tv_setting_item);
    }

    public void setImageAndText(int imageResId, int textResId) {
        imageView.setImageResource(imageResId);
        textView.setText(textResId);
    }

    /**
     * Both arguments are colour resource ids, resolved as state lists so the icon tint and the
     * text colour can follow view state.
     */
    public void setIconAndTextColor(int iconTintColorRes, int textColorRes) {
        TintUtils.setImageTintListRes(imageView, iconTintColorRes);
        textView.setTextColor(ContextCompat.getColorStateList(getContext(), textColorRes));
    }

    public void setTextTopMargin(int marginTop) {
        // The params are changed in place and no layout is requested, so the new margin is picked
        // up only on the next layout pass.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        lp.topMargin = marginTop;
    }

    public void setImageSize(int size) {
        // Width and height get the same value, so the icon box is square; like the margin setter,
        // this waits for the next layout pass.
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.width = size;
        lp.height = size;
    }
}
