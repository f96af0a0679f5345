/*
 * Contract for an Android configuration source: initialize it with a context, then read single
 * keys with a default or whole switch groups.
 */
package mtopsdk.common.config;

import android.content.Context;

import java.util.Map;

public interface ConfigService {
    void initConfig(Context context);

    String getConfig(String configGroup, String key, String defaultValue);

    Map<String, String> getSwitchConfigByGroupName(String groupName);
}
