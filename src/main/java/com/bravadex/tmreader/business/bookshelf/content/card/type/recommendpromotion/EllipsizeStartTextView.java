/*
 * Text view that drops leading characters, rather than cutting the end, until the text fits its
 * width minus padding, and puts ellipsizeText in front (empty by default). The full string is kept
 * in originText so that onLayout can trim it again whenever the bounds change.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendpromotion;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 从头开始删除字符直到适配size
 */

public class EllipsizeStartTextView extends AppCompatTextView {
    private String originText;
    private CharSequence ellipsizeText = "";

    public EllipsizeStartTextView(Context context) {
        this(context, null);
    }

    public EllipsizeStartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 待调整字符串设置
     *
     * @param text 待调整字符串
     */
    public void setAdjustOriginText(String text) {
        this.originText = text;
        setText(ellipsize(text));
        requestLayout();
    }

    public String ellipsize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        String adjustText = text;
        // Before the first measure this width is zero or less, so non-empty text never fits and
        // the full string is returned; the later changed layout trims it again.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        int textLength = text.length();

        if (exceeds(adjustText, width)) {

            // Tries dropping 1, 2, … characters and keeps the first result that fits. With an
            // empty prefix and room for four characters, "ABCDEF" becomes "CDEF"; if no result
            // fits, the untrimmed text is kept.
            for (int i = 1; i < textLength; i++) {
                String candidate = ellipsizeText + text.substring(i);
                if (!exceeds(candidate, width)) {
                    adjustText = candidate;
                    break;
                }
            }
        }
        return adjustText;
    }

    private boolean exceeds(String adjustText, int width) {
        float textWidth = getPaint().measureText(adjustText);
        return textWidth > width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setAdjustOriginText(originText);
        }
    }

    /**
     * Takes effect on the next setAdjustOriginText or changed layout, not on the text already
     * shown.
     */
    public void setEllipsizeText(CharSequence ellipsizeText) {
        this.ellipsizeText = ellipsizeText;
    }
}
