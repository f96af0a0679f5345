/*
 * Places two handle images at the start of the first selected line and at the end of the last one,
 * as views added to the activity's content. They are created on the first layout, sized from the
 * start drawable and tinted with the theme's text colour. When the selection becomes empty they
 * are hidden rather than removed.
 */
package com.bravadex.reader.note.selection;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.reader.note.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;

import java.util.List;

public class SelectionHandles {

    private final Activity activity;
    private ImageView startHandle;
    private ImageView endHandle;
    private int handleWidth;
    private int handleHeight;
    private int handleInset;
    private ThemePalette theme;

    public SelectionHandles(Activity activity, ThemePalette theme) {
        this.activity = activity;
        this.theme = theme;
    }

    public void applyTheme(ThemePalette theme) {
        this.theme = theme;
        // Before initView the handles don't exist; initView ends by calling this method, so newly
        // created handles are tinted too.
        if (startHandle != null && endHandle != null) {
            int tint = ContextCompat.getColor(activity, theme.getTextColor());
            startHandle.setImageTintList(ColorStateList.valueOf(tint));
            endHandle.setImageTintList(ColorStateList.valueOf(tint));
        }
    }

    public void initView() {
        // Handles are created and added to the content view only once.
        if (startHandle != null && endHandle != null) {
            return;
        }

        Drawable start = ContextCompat
                .getDrawable(activity, R.drawable.note_selected_start);
        Drawable end = ContextCompat
                .getDrawable(activity, R.drawable.note_selected_end);

        // All sizes come from the start drawable and serve both handles; e.g. a 40x56 drawable
        // gives width 40, height 40 and inset 16.
        handleWidth = start.getIntrinsicWidth();
        handleHeight = start.getIntrinsicHeight() * 20 / 28;
        handleInset = start.getIntrinsicWidth() * 8 / 20 + 0;

        startHandle = new ImageView(activity);
        startHandle.setImageDrawable(start);
        startHandle.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(handleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.addContentView(startHandle, lp);

        endHandle = new ImageView(activity);
        endHandle.setImageDrawable(end);
        endHandle.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new ViewGroup.MarginLayoutParams(handleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.addContentView(endHandle, lp);

        applyTheme(theme);
    }

    /**
     * An empty list hides both handles; otherwise only the first and last rectangles matter.
     */
    public void showSelection(List<Rect> selections) {
        if (CollectionUtils.isEmpty(selections)) {
            dismiss();
        } else {
            Rect first = selections.get(0);
            Rect last = selections.get(selections.size() - 1);
            layoutHandles(first, last);
        }
    }

    private void layoutHandles(Rect first, Rect last) {
        initView();

        startHandle.setVisibility(View.VISIBLE);
        endHandle.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) startHandle.getLayoutParams();
        lp.width = handleWidth;
        lp.height = handleHeight + first.height();
        // The start handle ends handleInset inside the first line's left edge and runs from
        // handleHeight above the line down to its bottom. Example: a line (100, 300)-(500, 350)
        // with width 40, height 40 and inset 16 gives left 76, top 260 and height 90.
        lp.leftMargin = first.left - handleWidth + handleInset;
        lp.topMargin = first.top - handleHeight;
        startHandle.requestLayout();

        lp = (ViewGroup.MarginLayoutParams) endHandle.getLayoutParams();
        lp.width = handleWidth;
        lp.height = handleHeight + last.height();
        // The end handle starts handleInset before the last line's right edge, at its top, and
        // reaches handleHeight below its bottom; the same line gives left 484 and top 300.
        lp.leftMargin = last.right - handleInset;
        lp.topMargin = last.top;
        endHandle.requestLayout();
    }

    private void dismiss() {
        if (startHandle != null) {
            startHandle.setVisibility(View.GONE);
        }
        if (endHandle != null) {
            endHandle.setVisibility(View.GONE);
        }
    }
}
