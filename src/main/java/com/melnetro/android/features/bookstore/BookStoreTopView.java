/*
 * The floating search bar over the book-store page. It fades from a transparent look with white
 * text to a solid white bar with gray text as the page scrolls. openWithOffset sets the scroll
 * range as the page's header height in pixels minus the bar's measured height. setScrollTopOffset
 * maps each scroll position to an alpha in [0,1] that drives the background, shadow, corner, text
 * and icon. collapse stops that tracking and restores the solid style that init also sets.
 */
package com.melnetro.android.features.bookstore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DensityUtils;
import com.bravadex.android.utils.Logger;
import com.melnetro.android.main.R;

/**
 * 书城页面，浮动在顶部的View。
 */
public class BookStoreTopView extends RelativeLayout {

    private static final boolean DEBUG = false;
    private TextView titleText;
    private View shadowView;
    private View cornerView;
    private ImageView iconView;
    /**
     * The number of pixels of scroll over which alpha rises from 0 to 1; only openWithOffset sets
     * it.
     */
    private int maxFlingOffset;
    /**
     * Scroll updates change nothing unless this is true. openWithOffset sets it only when the
     * range is positive, and collapse clears it.
     */
    private boolean isOpen;

    final float midAlpha = 0.5f;
    final float minAlpha = 0f;
    final float maxAlpha = 1f;
    final float cornerMinAlpha = 0.2f;
    final float smallEpsilon = 0.001f;
    final float tinyEpsilon = 0.001f;
    /**
     * Starts at 1 to match the solid style applied in init.
     */
    private float mAlpha = maxAlpha;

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
        titleText = (TextView) findViewById(R.id.store_top_text);
        // Needs a background drawable, because setBackgroundAlpha does nothing when getBackground
        // returns null.
        setBackgroundColor(Color.WHITE);
        setAlphaStyle(true);
        setAlphaState(true);
    }

    /**
     * Scroll updates stop, and the bar returns to the filled state it starts in.
     */
    public void collapse() {
        isOpen = false;
        mAlpha = maxAlpha;
        setAlphaStyle(true);
        setAlphaState(true);
    }

    public void openWithOffset(int webHeight) {
        // The measured height is read here, so this should run after the bar has been measured;
        // before that it is 0 and the whole page offset becomes the range. For example, 200dp at
        // density 3 is 600px, and minus a 150px bar that gives a range of 450.
        final int height = getMeasuredHeight();
        final int offset = DensityUtils.dip2px(getContext(), webHeight);
        this.maxFlingOffset = offset - height;
        isOpen = (maxFlingOffset > 0);
        if (DEBUG) {
            Logger.e("BookStoreTopView", "BookStoreTopView.openAction: mIsOpen=" + isOpen
                    + ",mHeight=" + height + ",mWebHeight=" + offset
                    + ",mMaxFlingOffset=" + maxFlingOffset);
        }
        // Applies scroll position 0 right away. Coming from mAlpha 1, this gives alpha 0, crosses
        // the midpoint, and switches to white text and a white icon.
        setScrollTopOffset(0);
    }

    /**
     * 当webview发生滚动时,会回调该方法
     */
    public void setScrollTopOffset(int scrollTop) {
        if (isOpen) {
            float oldOffset = mAlpha;
            mAlpha = computeAlpha(scrollTop);
            // mAlpha has already been updated here, so a skipped tiny step still counts toward the
            // next comparison.
            if (Math.abs(oldOffset - mAlpha) < smallEpsilon) {
                return;
            }
            // The text colour and icon change when alpha crosses 0.5. Landing exactly on 0.5 defers
            // the change to the next step.
            boolean needSetTextAlpha = (oldOffset >= 0.5f && mAlpha < 0.5f) || (oldOffset <= 0.5f && mAlpha > 0.5f);
            if (needSetTextAlpha) {
                setAlphaStyle(mAlpha > 0.5f);
            }
            setBackgroundAlpha(mAlpha);
            shadowView.setAlpha(mAlpha);
            //将圆角的alpha区间纠正为[0.2,1]
            cornerView.setAlpha(cornerMinAlpha + (mAlpha * (1 - cornerMinAlpha)));
            // 文字和icon的alpha在中点前从1减至0，越过中点后再从0增至1
            float leftAlpha;
            if (mAlpha > midAlpha) {
                // For example, alpha 0.75 gives (0.75-0.5)/0.5 = 0.5, alpha 0.25 gives 1-0.5 =
                // 0.5, and exactly 0.5 gives 0, so text and icon vanish at the midpoint where
                // their style swaps.
                leftAlpha = (mAlpha - midAlpha) / guardDivisor(midAlpha);
            } else {
                leftAlpha = 1.0f - mAlpha / guardDivisor(midAlpha);
            }
            titleText.setAlpha(leftAlpha);
            iconView.setAlpha(leftAlpha);
            if (DEBUG) {
                Logger.e("BookStoreTopView", "BookStoreTopView.setScrollTopOffset:" + scrollTop
                        + ", alpha=" + mAlpha);
            }
        }
    }

    /**
     * 设置文字、图标、圆角及背景的透明度
     *
     * @param isOverIndex
     */
    private void setAlphaState(boolean isOverIndex) {
        // Used from init and collapse. True gives an opaque background and corner, and false makes
        // the background transparent with the corner at 0.2.
        titleText.setAlpha(1f);
        iconView.setAlpha(1f);
        cornerView.setAlpha(isOverIndex ? 1f : cornerMinAlpha);
        setBackgroundAlpha(isOverIndex ? 1f : 0f);
    }

    /**
     * 在出界后,或出界前样式不一样的情况下需要使用
     *
     * @param isOverIndex 是否超出
     */
    private void setAlphaStyle(boolean isOverIndex) {
        /** 设置文字颜色及图标资源**/
        titleText.setTextColor(getResources().getColor(isOverIndex ? R.color.store_top_textView_gray : R.color.common_white));
        iconView.setImageResource(isOverIndex ? R.drawable.icon_search_black : R.drawable.icon_search_white);
        if (DEBUG) {
            Logger.i("BookStoreTopView", "BookStoreTopView.setAlphaStyle:isOverIndex=" + isOverIndex);
        }
    }

    /**
     * 设置背景透明度
     *
     * @param alpha
     */
    private void setBackgroundAlpha(float alpha) {
        Drawable background = getBackground();
        if (background != null) {
            // The float alpha is truncated to the drawable's 0–255 range; for example, 0.5 becomes
            // 127.
            background.setAlpha((int) (alpha * 255));
        }
    }

    /**
     * 计算alpha以[0,1]为区间
     */
    private float computeAlpha(int scrollTop) {
        // With a range of 450, scrollTop 225 gives 0.5, 500 gives 1, and -10 gives 0.
        return (scrollTop > maxFlingOffset) ? 1.0f : ((scrollTop < 0) ? 0 : (scrollTop / guardDivisor(maxFlingOffset)));
    }

    /**
     * 任何当系数为零的情况下返回一个很小的数字.
     *
     * @param factor 约数
     */
    private float guardDivisor(float factor) {
        // Returns 0.001 for any factor closer to zero than 0.001, so the alpha divisions never
        // divide by zero.
        return (Math.abs(factor) < tinyEpsilon) ? smallEpsilon : factor;
    }
}
