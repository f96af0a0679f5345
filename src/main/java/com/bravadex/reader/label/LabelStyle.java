/*
 * Holds the label sizes, text metrics, slot bounds and day or night icon choices shared by the
 * label view and the page layer. It registers itself for reader settings and recomputes sizes and
 * bounds when the spacing-derived value changes. The night flag is set by callers and affects only
 * which icon ids getIconRes returns.
 */
package com.bravadex.reader.label;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SettingsListener;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.reader.label.R;

public class LabelStyle implements SettingsListener {
    private final int[] dayIcons;
    private final int[] nightIcons;
    private int labelInnerSize;
    private int labelHeight;
    private int textTop;
    private int textBottom;
    private final int textSize;
    private final Rect[] labelBounds;
    private boolean night;
    private int lastWidthDip;

    public LabelStyle(ReaderSdk reader) {
        reader.addSettingsListener(this);
        textSize = DisplayUtils.dip2px(BaseApplication.getAppContext(), 14f);
        dayIcons = new int[3];
        nightIcons = new int[3];
        initIcons();
        labelBounds = new Rect[3];
        // Feeds the current settings through the same handler that later changes use.
        onSettingsChanged(reader.getSettings());
    }

    @Override
    public void onSettingsChanged(ReaderSettings2 settings) {
        Context context = BaseApplication.getAppContext();
        int widthDip = DisplayUtils.dip2px(context, settings.getParagraphSpacing());
        // Skips recomputation when the converted spacing is unchanged; lastWidthDip starts at 0.
        if (lastWidthDip == widthDip) {
            return;
        }
        lastWidthDip = widthDip;
        // Any positive spacing selects the larger sizes, 36 dp inner and 54 dp full height; zero
        // or negative spacing selects 24 dp and 36 dp.
        if (widthDip > 0) {
            labelInnerSize = DisplayUtils.dip2px(context, 36f);
            labelHeight = DisplayUtils.dip2px(context, 54f);
        } else {
            labelInnerSize = DisplayUtils.dip2px(context, 24f);
            labelHeight = DisplayUtils.dip2px(context, 36f);
        }
        // The text row starts 5 dp below the labels, and its bottom adds the 14 dp text size plus
        // 2 dp.
        textTop = labelHeight + DisplayUtils.dip2px(context, 5f);
        textBottom = textTop + textSize + DisplayUtils.dip2px(context, 2f);

        computeLabelBounds(context);
    }

    private void initIcons() {
        dayIcons[0] = R.drawable.label_drag_red_day;
        dayIcons[1] = R.drawable.label_drag_yellow_day;
        dayIcons[2] = R.drawable.label_drag_blue_day;

        nightIcons[0] = R.drawable.label_drag_red_night;
        nightIcons[1] = R.drawable.label_drag_yellow_night;
        nightIcons[2] = R.drawable.label_drag_blue_night;
    }

    // Lays the three label slots out from the right edge towards the left
    private void computeLabelBounds(Context context) {
        int minScreenSize = SdkUtils.getMinScreenSize(context);
        Drawable drawable = context.getDrawable(dayIcons[0]);
        // The slot width for all three slots comes from the intrinsic width of the red day icon.
        int labelSize = drawable.getIntrinsicWidth();
        int column = DisplayUtils.dip2px(context, 8f);
        int right = minScreenSize - DisplayUtils.dip2px(context, 16f);
        int left = right - labelSize;

        // Slot 0 is the rightmost: a 1080 screen, 16 dp = 48 px, a 90 px icon and 8 dp = 24 px
        // give slots at 942-1032, 828-918 and 714-804.
        for (int i = 0; i < 3; i++) {
            labelBounds[i] = new Rect(left, 0, left + labelSize, labelHeight);
            left = left - labelSize - column;
        }
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public int getLabelInnerSize() {
        return labelInnerSize;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public int getTextTop() {
        return textTop;
    }

    public int getTextBottom() {
        return textBottom;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getIconRes(int index) {
        return night ? nightIcons[index] : dayIcons[index];
    }

    public Rect getLabelBounds(int index) {
        return labelBounds[index];
    }

}
