/*
 * Displays text with emoji images: every setText passes the text through EmojiUtils.addEmojis,
 * using emojiSize or the text size when emojiSize is 0, before storing it.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 类描述：显示emoji图标的TextView，原理与EmojiconEditText类似
 * 
 */
public class EmojiTextView extends TextView {

    private int emojiSize = 0;

    public EmojiTextView(Context context) {
        super(context);
        init();
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        emojiSize = (int) getTextSize();
    }

    public void setEmojiconSize(int pixels) {
        emojiSize = pixels;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Spannable spannable = null;
        if (!(text instanceof Spannable)) {
            // Plain text, or null as an empty string, is wrapped in a new SpannableString. A
            // Spannable argument is used as-is, so the emoji spans are added to the caller's
            // object.
            spannable = new SpannableString(text == null ? "" : text);
        } else {
            spannable = (Spannable) text;
        }

        EmojiUtils.addEmojis(getContext(), spannable, emojiSize != 0 ? emojiSize : (int) getTextSize());
        super.setText(spannable, type);

    }
}
