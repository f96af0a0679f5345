/*
 * Draws a small gauge from three rounded-rect child views: an outline frame, a fill bar whose
 * width follows a 0–100 percent, and a narrow tip just past the frame's right edge. StatusBar
 * passes it the battery percentage. ProgressLayouter places the children at fixed dp positions,
 * while setPercent resizes only the fill bar.
 */
package com.bravadex.android.readsdk.feature.status;

import android.content.Context;
import android.graphics.Paint;

import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.widget.PageCanvasView;
import com.bravadex.android.readsdk.widget.ReadSdkBaseView;

public class ProgressView extends PageCanvasView {
    /**
     * An inner instance, so it can use the outer dp helper and the child views directly.
     */
    private final ProgressLayouter layouter = new ProgressLayouter();
    //0-100
    private float percent;

    private ReadSdkBaseView frameBar;
    private ReadSdkBaseView fillBar;
    private ReadSdkBaseView tipBar;

    public ProgressView(Context context) {
        super(context);

        frameBar = new ReadSdkBaseView(context);
        frameBar.setRoundRectEnabled(true);
        // All three children start black, and setColor changes all three together.
        frameBar.setShapeColor(0xFF000000);
        frameBar.setStrokeWidth(dp(1));
        frameBar.setInset(dp(1), dp(1));
        frameBar.setCornerRadius(dp(2), dp(2));

        fillBar = new ReadSdkBaseView(context);
        fillBar.setRoundRectEnabled(true);
        fillBar.setShapeColor(0xFF000000);
        fillBar.setPaintStyle(Paint.Style.FILL);
        fillBar.setInset(0, 0);
        fillBar.setCornerRadius(dp(2), dp(2));

        tipBar = new ReadSdkBaseView(context);
        tipBar.setRoundRectEnabled(true);
        tipBar.setPaintStyle(Paint.Style.FILL);
        tipBar.setInset(0, 0);
        tipBar.setShapeColor(0xFF000000);
        tipBar.setCornerRadius(dp(2), dp(2));

        addChild(frameBar);
        addChild(fillBar);
        addChild(tipBar);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out only when the bounds change; percent updates resize the fill bar
        // themselves through setPercent.
        if (!changed) {
            return;
        }

        layouter.layout(l, t, r, b);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // Keeps the fill bar's left, top and height and recomputes only its width.
        fillBar.setFrame(fillBar.getLeft(), fillBar.getTop(), computeFillWidth(), fillBar.getHeight());
    }

    private int computeFillWidth() {
        // dp(13) pixels times percent/100, cut to int. If dp(13) is 26 px, a percent of 50 gives
        // 13 px and a percent of 0 gives a zero-width fill.
        return (int) (dp(PERCENT_ZONE) * percent / 100);
    }

    /**
     * Converts dp to pixels for this view's context; every size in this class goes through it.
     */
    private int dp(float dp) {
        return DisplayUtils.dip2px(getContext(), dp);
    }

    public void setColor(int color) {
        frameBar.setShapeColor(color);
        fillBar.setShapeColor(color);
        tipBar.setShapeColor(color);
    }

    /**
     * The widest fill in dp. It starts 2 dp inside the frame, so a full fill reaches 15 dp of the
     * frame's 17 dp.
     */
    private static final float PERCENT_ZONE = 13f;

    private final class ProgressLayouter {
        /**
         * Positions come from fixed dp values relative to this view's own origin; the bounds
         * passed in are not used.
         */
        void layout(int left, int top, int right, int bottom) {
            layoutFrame(left, top, right, bottom);
            layoutFill(left, top, right, bottom);
            layoutTip(left, top, right, bottom);
        }

        private void layoutFrame(int left, int top, int right, int bottom) {
            final int width = dp(17);
            // The outline is 17 by 9 dp at the view's origin.
            frameBar.setFrame(0, 0, width, dp(9));
        }

        private void layoutFill(int left, int top, int right, int bottom) {
            final int width = computeFillWidth();
            final int lp = dp(2);
            // Insetting 2 dp at the top and bottom leaves 9 − 4 = 5 dp of height, so the fill sits
            // vertically centered in the frame.
            final int height = dp(9) - lp * 2;
            fillBar.setFrame(lp, lp, width, height);
        }

        private void layoutTip(int left, int top, int right, int bottom) {
            // dp(5)/2 is about 2.5 dp, which is (9 − 4)/2, so the 4 dp tall tip is centered on the
            // 9 dp frame. It starts at x = 17 dp, right where the frame ends.
            final int ty = dp(5) / 2;
            final int width = dp(1.5f);
            tipBar.setFrame(dp(17), ty, width, dp(4));
        }
    }
}
