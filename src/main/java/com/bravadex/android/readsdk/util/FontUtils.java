/*
 * Finds the first system font that the Athena engine accepts as a CJK font. It parses the platform
 * font XML with a pull parser and treats the text after a font-file tag as a file name under
 * /system/fonts. Each candidate is offered to Athena.athAddCJKFont until one returns a non-empty
 * name. That name is returned; otherwise the result is null.
 */
package com.bravadex.android.readsdk.util;

import android.os.Build;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.athena.Athena;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FontUtils {
    public static String getCjkFontName() {
        int sdk = Build.VERSION.SDK_INT;
        String path;
        // API levels above 21 list fonts in fonts.xml, and older levels use system_fonts.xml. The
        // same threshold is used in isFontTag.
        if (sdk > 21) {
            path = "/system/etc/fonts.xml";
        } else {
            path = "/system/etc/system_fonts.xml";
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // A missing config file, a parse error or any other Throwable in the try block all lead to
        // a null result. The stream is closed in finally either way.
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            boolean isTagFont = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (isFontTag(name)) {
                            // Once set, the flag is never cleared, so every later TEXT event is
                            // also tried as a file name, including text from unrelated tags.
                            isTagFont = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isTagFont) {
                            String fontName = parser.getText();
                            if (!TextUtils.isEmpty(fontName)) {
                                // The font is registered by full path. The first non-empty name
                                // returned ends the scan at once, which makes the file's order
                                // decide which CJK font wins.
                                String cjkFontName = Athena.athAddCJKFont("/system/fonts/" + fontName);
                                if (!TextUtils.isEmpty(cjkFontName)) {
                                    if (SdkConfig.DEBUG) {
                                        SdkUtils.log("cjk fontName=" + cjkFontName + "," + fontName);
                                    }
                                    return cjkFontName;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Reached only when the whole document was read without any candidate being accepted.
            // The method then returns null.
            System.out.println("End document");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Selects the tag name that holds the file name: "font" above Lollipop and "file" on older
     * versions.
     */
    private static boolean isFontTag(String name) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return TextUtils.equals(name, "font");
        }
        return TextUtils.equals(name, "file");
    }
}
