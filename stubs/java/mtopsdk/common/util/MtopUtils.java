// Stand-in for the mtop SDK's utility: URL decoding that gives null on bad input.
package mtopsdk.common.util;

import java.net.URLDecoder;

public class MtopUtils {

    public static String urlDecode(String value, String charset) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, charset);
        } catch (Exception e) {
            return null;
        }
    }
}
