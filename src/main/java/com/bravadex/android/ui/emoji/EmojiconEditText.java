/*
 * Edit field that turns registered emoji codes in its text into image spans and takes input from
 * the emoji keyboard. Every text change runs applySpans over the changed range. commitText and
 * sendBackspace push text and deletes through an input connection that the view creates for
 * itself.
 */
package com.bravadex.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * 替换文字中包含表情的内容
 */
public class EmojiconEditText extends EditText {

    private static final boolean DEBUG = EmojiConfig.DEBUG;

    private int emojiSize;

    private InputConnection inputConnection;

    public EmojiconEditText(Context context) {
        super(context);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The default span size is the text size in pixels, so emojis match the text height unless
        // setEmojiconSize changes it.
        emojiSize = (int) getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter) {
        if (DEBUG) {
            Log.d(EmojiconEditText.class.getSimpleName(), "text = " + text
                    + ",  start = " + start + ",  lengthBefore = "
                    + lengthBefore + ", lengthAfter = " + lengthAfter);
        }
        // Only start to start+lengthAfter, the newly inserted text, is scanned; a size of 0 falls
        // back to the current text size.
        int end = start + lengthAfter;
        EmojiconHandler.applySpans(getContext(), getText(),
                emojiSize != 0 ? emojiSize : (int) getTextSize(), start, end);
    }

    public void setEmojiconSize(int size) {
        this.emojiSize = size;
    }

    public void commitText(String text) {
        if (inputConnection == null) {
            // The connection is created once and cached; commitText with 1 places the cursor right
            // after the inserted code.
            inputConnection = onCreateInputConnection(new EditorInfo());
        }
        if (inputConnection != null) {
            inputConnection.commitText(text, 1);
        }
    }

    public void sendBackspace() {
        if (inputConnection == null) {
            inputConnection = onCreateInputConnection(new EditorInfo());
        }
        if (inputConnection != null) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            // Only a key-down is sent, and it is flagged as coming from a soft keyboard in touch
            // mode, so it looks like a soft keyboard's delete key.
            event = KeyEvent.changeFlags(event, event.getFlags()
                    | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_SOFT_KEYBOARD);
            inputConnection.sendKeyEvent(event);
        }
    }
}
