// Stand-in for the mtop SDK's string helper.
package mtopsdk.common.util;

public class StringUtils {

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
