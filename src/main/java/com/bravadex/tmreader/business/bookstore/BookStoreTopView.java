/*
 * Draws the book store search bar on a white background and, while open, fades it as the page
 * scrolls. One end is an opaque look: gray text, black search icon, full background, shadow and
 * corner. The other is a transparent look: white text and icon, no background, faint corner.
 * openAction turns the page's offset height into maxFlingOffset and sets isOpen; each
 * setScrollTopOffset then maps the offset to mAlpha between 0 and 1 and applies it to every part.
 * resetState clears isOpen and restores full text, icon, corner and background opacity with the
 * gray style, after which scroll offsets are ignored until the next openAction.
 */
package com.bravadex.tmreader.business.bookstore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DensityUtils;
import com.bravadex.android.utils.LogUtils;
import com.melnetro.android.main.R;

public class BookStoreTopView extends RelativeLayout {

    private static final boolean DEBUG = false;

    private View cornerView;
    private View shadowView;
    private ImageView iconView;
    private TextView textView;
    private int maxFlingOffset;         // 最大有效滚动距离
    private boolean isOpen;

    final float midAlpha = 0.5f;
    final float minAlpha = 0f;
    final float maxAlpha = 1f;
    /**
     * Lowest corner alpha; the corner scales linearly from 0.2 at mAlpha 0 up to 1 at mAlpha 1.
     */
    final float cornerMinAlpha = 0.2f;

    /**
     * Floor used by nonZero so that no divisor gets closer to zero than 0.001.
     */
    final float minDelta = 0.001f;
    /**
     * Alpha changes smaller than this return before any view is touched.
     */
    final float minAlphaDelta = 0.001f;

    /**
     * Current fade level, 1 meaning fully opaque; kept between calls so that a crossing of
     * midAlpha can be detected.
     */
    private float mAlpha = 1f;

    public BookStoreTopView(Context context) {
        super(context);
        init(context);
    }

    public BookStoreTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookStoreTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_store_top_layout, this);
        cornerView = findViewById(R.id.store_top_corner);
        shadowView = findViewById(R.id.store_top_shadow);
        iconView = (ImageView) findViewById(R.id.store_top_icon);
        textView = (TextView) findViewById(R.id.store_top_text);
        setBackgroundColor(Color.WHITE);
        // Starts in the opaque style: gray text, black icon, full background and corner.
        setAlphaStyle(true);
        setAlphaState(true);
    }

    /**
     * 重新设置状态
     */
    public void resetState() {
        // Clearing isOpen makes setScrollTopOffset return at once until openAction opens the bar
        // again.
        isOpen = false;
        mAlpha = maxAlpha;
        setAlphaStyle(true);
        setAlphaState(true);
    }

    /**
     * 执行场景切换
     * @param offsetHeight 滚动的指定距离
     */
    public void openAction(final int offsetHeight) {
        // Before the first measure getMeasuredHeight is 0, so the whole converted height becomes
        // the fade range.
        final int topHeight = getMeasuredHeight();
        final int webHeight = DensityUtils.dip2px(getContext(), offsetHeight);
        // The fade range is the page height converted from dp to px minus the bar height. For
        // example, 200 dp at density 3 is 600 px, and minus a 150 px bar that gives 450. A bar at
        // least as tall as the converted height leaves the bar closed.
        maxFlingOffset = webHeight - topHeight;

        isOpen = maxFlingOffset > 0;

        if (DEBUG) {
            LogUtils.e("BookStoreTopView", "BookStoreTopView.openAction:"
                    + " mIsOpen=" + isOpen
                    + ",mHeight=" + topHeight
                    + ",mWebHeight=" + webHeight
                    + ",mMaxFlingOffset=" + maxFlingOffset);
        }

        // From the opaque state left by init or resetState, offset 0 moves mAlpha from 1 to 0,
        // which crosses 0.5 and switches the bar to the transparent white style at once.
        setScrollTopOffset(0);
    }

    public void setScrollTopOffset(int offset) {
        if (!isOpen) {
            return;
        }

        float oldAlpha = mAlpha;
        mAlpha = computeAlpha(offset);
        if (Math.abs(oldAlpha - mAlpha) < minAlphaDelta) {
            return;
        }

        // icon 和 字渐隐
        float textAlpha = mAlpha > midAlpha ? (mAlpha - midAlpha) / nonZero(midAlpha) : 1 - mAlpha / nonZero(midAlpha);

        // 背景渐显
        setBackgroundAlpha(mAlpha);
        shadowView.setAlpha(mAlpha);
        cornerView.setAlpha(cornerMinAlpha + (1 - cornerMinAlpha) * mAlpha);

        // Style swaps on a crossing of 0.5; landing exactly on 0.5 defers the swap to the next step.
        boolean needChangeStyle = (oldAlpha >= midAlpha && mAlpha < midAlpha)
                || (oldAlpha <= midAlpha && mAlpha > midAlpha);

        if (needChangeStyle) {
            setAlphaStyle(mAlpha > midAlpha);
        }

        // Text and icon fade out toward mAlpha 0.5 and back in past it. mAlpha 0.25 gives 0.5, 0.5
        // gives 0, 0.75 gives 0.5 and 1 gives 1, so the color swap at 0.5 happens while they are
        // invisible.
        textView.setAlpha(textAlpha);
        iconView.setAlpha(textAlpha);

        if (DEBUG) {
            LogUtils.e("BookStoreTopView", "BookStoreTopView.setScrollTopOffset:" + offset + ""
                    + ", alpha=" + mAlpha);
        }

    }


    /**
     * 立即设置alpha
     * @param isFilled 是否完全不透明
     */
    private void setAlphaState(boolean isFilled) {
        textView.setAlpha(maxAlpha);
        iconView.setAlpha(maxAlpha);
        // The transparent state keeps the corner at 0.2 rather than hiding it.
        cornerView.setAlpha(isFilled ? maxAlpha : cornerMinAlpha);
        setBackgroundAlpha(isFilled ? maxAlpha : 0f);
    }

    /**
     * 设置文字颜色和搜索图标样式
     * @param isOverIndex true 时使用深色文字和黑色图标
     */
    private void setAlphaStyle(boolean isOverIndex) {
        textView.setTextColor(ContextCompat.getColor(getContext(),
                isOverIndex ? R.color.store_top_textView_gray : R.color.common_white));
        iconView.setImageResource(isOverIndex ? R.drawable.icon_search_black : R.drawable.icon_search_white);

        if (DEBUG) {
            LogUtils.i("BookStoreTopView", "BookStoreTopView.setAlphaStyle:isOverIndex=" + isOverIndex);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        Drawable d = getBackground();
        if (d != null) {
            // Scales 0..1 to the drawable's 0..255 range; 0.5 gives 127 after truncation.
            d.setAlpha((int) (alpha * 255));
        }
    }

    private float computeAlpha(int offset) {
        // Offsets beyond maxFlingOffset clamp to 1 and negative ones to 0. In between, the int
        // offset is divided as a float, so with a range of 450, offset 225 gives 0.5.
        return offset > maxFlingOffset ? maxAlpha : (offset < 0 ? minAlpha : (offset / nonZero(maxFlingOffset)));
    }

    private float nonZero(float curFactor) {
        // Replaces any value within 0.001 of zero, of either sign, with a positive 0.001.
        return Math.abs(curFactor) < minDelta ? minDelta : curFactor;
    }

}
