/*
 * Shows either an image or a text child, never both at once: both start hidden, and each setter
 * shows its own child and hides the other.
 */
package com.bravadex.reader.menu.drawer.mark;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.ui.drawable.TintUtils;

/**
 * 过滤按钮.
 */
public class MarkFilterButton extends FrameLayout {

    private ImageView imageView;
    private TextView textView;

    public MarkFilterButton(Context context) {
        super(context);
        init();
    }

    public MarkFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkFilterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this as the root adds the layout's children directly into this FrameLayout.
     */
    private void init() {
        inflate(getContext(), R.layout.menu_mark_filter_button, this);
        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.text);
        imageView.setVisibility(GONE);
        textView.setVisibility(GONE);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Uses the same color to tint both the image view's background and its image.
     */
    public void setImageColor(@ColorInt int color) {
        TintUtils.setBackgroundTintColor(imageView, color);
        TintUtils.setImageTintColor(imageView, color);
    }

    public void setText(String text) {
        textView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        textView.setText(text);
    }

    /**
     * The color list also tints the text view's background, so text and background follow the same
     * state-dependent colors.
     */
    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
        TintUtils.setBackgroundTint(textView, colors);
    }

}
