/*
 * A bookmark item view that formats the read-progress text for its BookMarkInfo and reports where
 * its cover sits in the window. getReadPercentString writes the text it builds back into the
 * bookmark with setReadPercentText, so later calls return that stored string instead of formatting
 * again.
 */
package com.bravadex.tmreader.business.bookshelf.view;

import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;

import java.text.DecimalFormat;

public class BookMarkInfoView extends LinearLayout {
    private BookMarkInfo mBookMarkInfo;
    private static String mUnknownPercentText;
    private static String mPercentPrefix;
    private BookShelfCheckItemView mBookCoverView;

    /**
     * Formats with at most one decimal digit and no grouping, so 25.0 gives "25" and 3.46 gives
     * "3.5".
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#0.#");

    public BookMarkInfo getBookMarkInfo() {
        return mBookMarkInfo;
    }

    private String getReadPercentString() {
        if (null == mBookMarkInfo) {
            return mUnknownPercentText;
        }

        final float percentFloat = mBookMarkInfo.getReadPercent();
        // A read percent of -1 is the marker for unknown progress, which shows the same text as a
        // missing bookmark.
        if (percentFloat == -1) {
            return mUnknownPercentText;
        } else {
            // Once a text has been stored, it is returned as long as the bookmark still holds it,
            // even if getReadPercent has changed since.
            final String percentStrBuffer = mBookMarkInfo.getReadPercentText();
            if (!TextUtils.isEmpty(percentStrBuffer)) {
                return percentStrBuffer;
            } else {
                final float p = percentFloat / 100;
                // The stored value is divided by 100 and anything from 0 up to 0.1 is shown as
                // "0.1". For example, 5 gives p = 0.05 and the text "0.1", while 2550 gives p =
                // 25.5 and the text "25.5".
                final String percentText = (p >= 0 && p <= 0.1f) ? "0.1" :
                        PERCENT_FORMAT.format(p);
                final String pStr = mPercentPrefix + percentText + "%";
                mBookMarkInfo.setReadPercentText(pStr);
                return pStr;
            }
        }
    }

    /**
     * Returns window coordinates, not coordinates relative to the parent. It returns null when
     * there is no cover view or while its width or height is still 0, as it is before layout.
     */
    public RectF getBookCoverViewLocation() {
        if (mBookCoverView == null) {
            return null;
        }
        final int[] coords = new int[2];
        mBookCoverView.getLocationInWindow(coords);
        final int width = mBookCoverView.getWidth();
        final int height = mBookCoverView.getHeight();
        final int coordX = coords[0];
        final int coordY = coords[1];
        RectF rect = null;
        if (width > 0 && height > 0) {
            rect = new RectF();
            rect.set(coordX, coordY, coordX + width, coordY + height);
        }
        return rect;
    }

    protected BookMarkInfoView() {
        super(null);
    }
}
