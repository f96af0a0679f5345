/*
 * URL-decodes a string with the given charset and returns the input unchanged if decoding throws,
 * for example on malformed percent escapes.
 */
package com.bravadex.tmreader.common.jump;

import java.net.URLDecoder;

public class UrlUtils {
    public static final String DEF_ENCODE = "UTF-8";

    public static String decode(String value, String encode){
        try {
            value = URLDecoder.decode(value, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
