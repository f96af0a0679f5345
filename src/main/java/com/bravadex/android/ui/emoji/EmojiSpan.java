/*
 * Draws one emoji inside text as an image scaled to a square of the given size. The constructor
 * takes its own copy of the drawable from its constant state, so setting bounds here leaves the
 * registered drawable untouched.
 */
package com.bravadex.android.ui.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

class EmojiSpan extends DynamicDrawableSpan {

    private final int mSize;
    private Drawable drawable;

    public EmojiSpan(Drawable b, final int size) {
        mSize = size;
        this.drawable = b.getConstantState().newDrawable();
    }

    @Override
    public Drawable getDrawable() {
        Drawable b = this.drawable;
        if (b != null) {
            b.setBounds(0, 0, mSize, mSize);
        }
        return b;
    }
}
