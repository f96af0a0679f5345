// Stand-in for the ali-user login SDK's string helper.
package com.ali.user.mobile.utils;

public class StringUtil {

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
