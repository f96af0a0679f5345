/*
 * Maps emoji codes to drawables and replaces matching text with EmojiSpan images. EmojiManager
 * registers each code while parsing. applySpans scans a range of a Spannable for bracketed words
 * and places a span over each one that has a registered drawable.
 */
package com.bravadex.android.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handler to handle emoji items
 */
public final class EmojiconHandler {

    /**
     * Matches one or more word characters between square brackets; a registered code of any other
     * form is never found.
     */
    private static final Pattern emojiPattern = Pattern
            .compile("\\[\\w+\\]");

    private static HashMap<String, Drawable> emojiDrawables = new HashMap<String, Drawable>();

    public static void register(String key, Drawable drawable) {
        if (key != null) {
            emojiDrawables.put(key, drawable);
        }
    }

    public static void applySpans(Context context, Spannable text, int size,
            int start, int end) {
        
        if (TextUtils.isEmpty(text)) {
            return;
        }
        
        // An empty map means nothing has been loaded yet, so loading the emoji set here fills it
        // through register.
        if (emojiDrawables.isEmpty()) {
            EmojiManager.getInstance().getEmojis();
        }

        int offset = start;
        CharSequence subString = null;
        // For text "hi[smile]" with start 2 and end 9, only "[smile]" is scanned, and its match at
        // 0..7 is shifted by offset to 2..9. When end is 0 or less, the whole text is scanned from
        // 0. When end equals a positive start, as after a deletion, nothing is scanned.
        if (end > 0) {
            if (end > start) {
                subString = text.subSequence(start, end);
            }
        } else {
            offset = 0;
            subString = text;
        }

        if (subString != null) {
            Matcher matcher = emojiPattern.matcher(subString);
            while (matcher.find()) {
                String group = matcher.group();
                if (!TextUtils.isEmpty(group)) {
                    Drawable drawable = emojiDrawables.get(group);
                    if (drawable != null) {
                        if (EmojiConfig.DEBUG) {
                            Log.d(EmojiconHandler.class.getSimpleName(),
                                    " find the emoji drawable, key = " + group);
                        }
                        text.setSpan(new EmojiSpan(drawable, size), offset
                                + matcher.start(), offset + matcher.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }
}
