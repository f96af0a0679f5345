package com.bravadex.android.readsdk.widget;

import android.text.Layout;
import android.text.TextUtils;

/**
 * Text helpers over the layout of a {@link TextLayoutView}.
 */
public final class TextLayoutUtils {

    private TextLayoutUtils() {
    }

    /**
     * The view's text cut to the lines that fit its height, the last of them ellipsized to
     * {@code lastLineWidth}; the whole text when it fits.
     */
    public static String ellipsize(TextLayoutView view, int lastLineWidth) {
        CharSequence text = view.getText();
        Layout layout = view.buildLayout();
        if (text == null || layout == null) {
            return text == null ? null : text.toString();
        }
        int last = layout.getLineCount() - 1;
        while (last > 0 && layout.getLineBottom(last) > view.getHeight()) {
            last--;
        }
        if (last == layout.getLineCount() - 1 && layout.getEllipsisCount(last) == 0) {
            return text.toString();
        }
        int lineStart = layout.getLineStart(last);
        CharSequence tail = TextUtils.ellipsize(text.subSequence(lineStart, text.length()),
                view.getTextPaint(), Math.max(0, lastLineWidth), TextUtils.TruncateAt.END);
        return text.subSequence(0, lineStart).toString() + tail;
    }
}
