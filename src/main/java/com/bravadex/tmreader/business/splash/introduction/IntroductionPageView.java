/*
 * Builds one introduction image page: it inflates a layout with an image, a dot indicator and an
 * action container holding a button. Chainable setters let a caller configure the whole page in
 * one expression. The button's background gets DrawableUtils' default treatment at inflation,
 * while its click listener and the container's visibility are set separately.
 */
package com.bravadex.tmreader.business.splash.introduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.ui.common.viewpager.PointPageIndicator;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.ui.drawable.DrawableUtils;
import com.melnetro.android.main.R;

public class IntroductionPageView extends FrameLayout {
    private PointPageIndicator pointIndicator;
    /**
     * Mirrors the last value given to setActionVisible.
     */
    private boolean actionVisible = false;

    public IntroductionPageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_introduction_image_page, this);
        pointIndicator = (PointPageIndicator) findViewById(R.id.point_page_indicator);
        DrawableUtils.applyDefaultToBackground(findViewById(R.id.introduction_page_button));
    }

    public IntroductionPageView setButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.introduction_page_button).setOnClickListener(listener);
        return this;
    }

    public IntroductionPageView setActionVisible(boolean visible) {
        actionVisible = visible;
        findViewById(R.id.introduction_page_action_container)
                .setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public IntroductionPageView setImageRes(int imageRes) {
        ((ImageView) findViewById(R.id.introduction_page_image)).setImageResource(imageRes);
        return this;
    }

    /**
     * Sizes are given in dp and converted with dip2px: 8 dp dots with 16 dp spacing. total is the
     * dot count and selectedIndex the highlighted dot, so (2, 1) highlights the second of two
     * dots.
     */
    public IntroductionPageView setupIndicator(int total, int selectedIndex, int visibility) {

        Context context = getContext();
        pointIndicator.setPointSize(CommonUtils.dip2px(context, 8.0f));
        pointIndicator.setPointSpacing(CommonUtils.dip2px(context, 16.0f));
        pointIndicator.setPointDrawable(R.drawable.shape_introduction_point_normal,
                R.drawable.shape_introduction_point_selected);
        pointIndicator.setPointCount(total);
        pointIndicator.setSelectedPoint(selectedIndex);
        pointIndicator.setVisibility(visibility);
        return this;
    }
}
