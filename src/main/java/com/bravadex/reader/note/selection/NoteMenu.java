/*
 * A popup with open-note and copy actions that is placed around a text selection and forwards taps
 * to a MenuListener. show adds the inflated view to the activity's content on first use and
 * otherwise makes it visible again, then sets its margins from the selection's line rectangles.
 * Horizontally the menu is centred on a single line or on the screen. Vertically it goes above the
 * first line, below the last line or over the middle of the selection, clamped to the screen.
 * Choosing the vertical position also picks the background with or without an arrow and tints it
 * for night mode.
 */
package com.bravadex.reader.note.selection;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.note.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.List;

public class NoteMenu {

    private final Activity activity;
    private final MenuListener listener;
    private final int screenWidth;
    private final int screenHeight;
    private View menuView;
    private TextView openNoteView;
    private TextView copyView;
    private boolean nightMode;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }

            if (view.getId() == R.id.open_note) {
                listener.onOpenNote();
            } else if (view.getId() == R.id.copy) {
                listener.onCopy();
                ReaderStats.logLongPressCopy();
            }
        }
    };

    public interface MenuListener {
        void onOpenNote();

        void onCopy();
    }

    public NoteMenu(Activity activity, MenuListener listener) {
        this.activity = activity;
        this.listener = listener;
        initView();
        screenWidth = DisplayUtils.getScreenWidth(activity);
        screenHeight = DisplayUtils.getScreenHeight(activity);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        menuView = inflater.inflate(R.layout.note_menu, null, false);
        openNoteView = (TextView) menuView.findViewById(R.id.open_note);
        copyView = (TextView) menuView.findViewById(R.id.copy);
        openNoteView.setOnClickListener(clickListener);
        copyView.setOnClickListener(clickListener);
    }

    public void applyTheme(ThemePalette theme, boolean nightMode) {
        // nightMode is only stored here; it takes effect when the next positioning picks a
        // background.
        this.nightMode = nightMode;
        openNoteView.setTextColor(ContextCompat.getColorStateList(activity, theme.getProgressColor()));
        copyView.setTextColor(ContextCompat.getColorStateList(activity, theme.getProgressColor()));
    }

    private void setMenuBackground(boolean hasArrow) {
        if (hasArrow) {
            menuView.setBackgroundResource(R.drawable.note_menu_bg);
        } else {
            menuView.setBackgroundResource(R.drawable.note_menu_bg_bottom);
        }

        int bgColor = nightMode ? 0xff525252 : 0xff000000;
        TintUtils.setBackgroundTintColor(menuView, bgColor);
    }

    public void show(List<Rect> bounds) {
        if (menuView.getParent() == null) {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.addContentView(menuView, lp);
        } else {
            menuView.setVisibility(View.VISIBLE);
        }

        // This cast holds in both branches because the first show installs MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) menuView.getLayoutParams();
        positionMenu(lp, bounds);

        // requestLayout applies the new margins.
        menuView.requestLayout();
    }

    private void positionMenu(ViewGroup.MarginLayoutParams lp, List<Rect> bounds) {
        // With no rectangles, the margins stay where the previous show put them.
        if (CollectionUtils.isEmpty(bounds)) {
            return;
        }
        // Before its first layout the view has no size, so it is measured with unspecified specs
        // (0 means UNSPECIFIED with size 0) to get its wrap-content size; after that the last
        // measured size is reused.
        if (menuView.getWidth() == 0 || menuView.getHeight() == 0) {
            menuView.measure(0, 0);
        }
        int w = menuView.getMeasuredWidth();
        int h = menuView.getMeasuredHeight();

        int left = computeLeft(bounds, w);
        int top = computeTop(bounds, h);
        // Keeps the menu fully on screen. Example: a computed left of -40 becomes 0, and a left of
        // 900 with width 300 on a 1080 screen becomes 780.
        left = clamp(left, 0, screenWidth - w);
        top = clamp(top, 0, screenHeight - h);
        lp.leftMargin = left;
        lp.topMargin = top;
    }

    private int computeLeft(List<Rect> bounds, int menuWidth) {
        Rect first = bounds.get(0);
        int left;
        if (bounds.size() == 1) { // 单行时，让菜单处于文字的中点位置
            left = first.centerX();
        } else { // 多行时，让菜单处于屏幕中点水平位置
            left = screenWidth / 2;
        }
        // Returns the left edge that centres the menu on that x, e.g. a centre of 400 and a width
        // of 200 give 300.
        return left - menuWidth / 2;
    }

    private int computeTop(List<Rect> bounds, int menuHeight) {
        Rect first = bounds.get(0);
        // Needs more than twice the menu height of space above the first line. Example: with menu
        // height 100, a first line at top 250 puts the menu at 150 with the arrow background.
        if (first.top > 2 * menuHeight) { // 菜单在第一行文字上方
            setMenuBackground(true);
            return first.top - menuHeight;
        }

        // 菜单在最后一行文字下方
        Rect last = bounds.get(bounds.size() - 1);
        // Same test for the space below the last line; here the menu starts at that line's bottom
        // and gets the other background.
        if (screenHeight - last.bottom > 2 * menuHeight) {
            setMenuBackground(false);
            return last.bottom;
        }

        // 上下空间都不够时，菜单放在选区中部的上方
        setMenuBackground(true);
        // Example: first top 150, last bottom 1850 and height 100 give 900.
        return (first.top + last.bottom) / 2 - menuHeight;
    }

    /**
     * Only hides the view; it stays attached, so the next show reuses it.
     */
    public void dismiss() {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    /**
     * min is checked first, so when max < min, values below min return min and all others return
     * max.
     */
    private int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
