// Stand-in for the mtop SDK's response header helper.
package mtopsdk.common.util;

import java.util.List;
import java.util.Map;

public class HeaderHandlerUtil {

    /** The first value of a header, its name matched without regard to case; null if absent. */
    public static String getSingleHeaderFieldByKey(Map<String, List<String>> headers, String key) {
        if (headers == null || key == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null
                    && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
