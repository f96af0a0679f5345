/*
 * An EditText that renders emoji as images and lets the emoji panel type into it. Each text change
 * sends only the changed range to EmojiUtils.addEmojis. commitEmoji and deleteBackward share one
 * lazily created InputConnection, so panel input is committed through an input connection rather
 * than by editing the text directly.
 */
package com.melnetro.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.melnetro.android.AppConfig;

/**
 * EditText that replaces Unicode emoji characters with emoji icon images.
 * 
 */
public class EmojiconEditText extends EditText {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private int emojiSize = 0;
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
        emojiSize = (int) getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if(DEBUG) {
            Log.d("EmojiconEditText", "text = " + text + ",  start = " + start + ",  lengthBefore = " + lengthBefore + ", lengthAfter = " + lengthAfter);
        }
        
        // Only the newly inserted span is scanned: inserting 2 chars at index 5 checks 5 to 7. A
        // deletion has lengthAfter 0 and so gives an empty range.
        EmojiUtils.addEmojis(getContext(), getText(),
                emojiSize != 0 ? emojiSize : (int) getTextSize(), start, start + lengthAfter);
    }

    public void setEmojiconSize(int pixels) {
        emojiSize = pixels;
    }

    public void commitEmoji(String emoji) {
        // get input connection
        if (inputConnection == null) {
            // The connection is created on first use from a blank EditorInfo and cached for later
            // calls; if it comes back null, nothing is sent.
            inputConnection = this.onCreateInputConnection(new EditorInfo());
        }

        // send input
        if (inputConnection != null) {
            // A newCursorPosition of 1 leaves the cursor just after the inserted emoji.
            inputConnection.commitText(emoji, 1);
        }

    }

    public void deleteBackward() {
        // get input connection
        if (inputConnection == null) {
            inputConnection = this.onCreateInputConnection(new EditorInfo());
        }

        // get the event
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        // Only a key-down DEL event is sent, flagged as coming from a soft keyboard and keeping
        // touch mode; it removes the character before the cursor.
        event = KeyEvent.changeFlags(event, event.getFlags() | KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        // send backward delete
        if (inputConnection != null) {
            inputConnection.sendKeyEvent(event);
        }

    }

}
