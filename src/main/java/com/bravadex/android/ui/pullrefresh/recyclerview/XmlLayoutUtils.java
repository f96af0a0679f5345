/*
 * Opens the stub layout resource as an attribute set positioned on its root element, for building
 * a view in code with XML attributes. The caller closes the returned parser with closeParser once
 * the attributes have been read.
 */
package com.bravadex.android.ui.pullrefresh.recyclerview;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Xml;

import com.bravadex.android.ui.pullrefresh.R;

import org.xmlpull.v1.XmlPullParser;

public class XmlLayoutUtils {

    public static Pair<AttributeSet, XmlResourceParser> openLayoutParser(Context context) {
        XmlResourceParser parser = context.getResources().getLayout(
                R.layout.common_ui_stub_recycler_view_vertical_scrollbar);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Advance to the root element
        do {
            try {
                type = parser.next();
            } catch (Throwable ignored) {
                parser.close();
                parser = null;
                attrs = null;
                break;
            }
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        // The loop also ends at end of document when no element is found.
        return new Pair<AttributeSet, XmlResourceParser>(attrs, parser);
    }
    
    public static void closeParser(XmlResourceParser parser) {
        if (parser == null) {
            return;
        }
        try {
            parser.close();
        } catch (Throwable ignore) {
        }
    }
}
