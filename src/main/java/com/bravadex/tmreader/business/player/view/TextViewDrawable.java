package com.bravadex.tmreader.business.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tip line of the declaimer card: text with its leading drawable.
 */
public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
