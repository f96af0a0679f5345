/*
 * Text view that runs every text it is given through EmojiconHandler, so emoji spans are applied
 * at a chosen size that defaults to the text size read at construction.
 */
package com.bravadex.android.ui.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {
    
    private int emojiconSize;
    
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
        // This is captured once; later text-size changes do not update it unless setEmojiconSize
        // is called.
        emojiconSize = (int) getTextSize();
    }
    
    public void setEmojiconSize(int size){
        emojiconSize = size;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if(!(text instanceof Spannable)) {
            text = new SpannableString(text == null ? "" : text);
        }
        // A size of 0, including when setText runs before init, falls back to the current text
        // size.
        EmojiconHandler.applySpans(getContext(), (Spannable) text, emojiconSize != 0 ? emojiconSize : (int) getTextSize(), 0, 0);
        super.setText(text, type);
    }
    
}
