// Stand-in for the orange remote-config SDK's reader. There is no config server, so every
// config holds its default.
package com.taobao.orange;

public class OrangeConfig {

    private static final OrangeConfig INSTANCE = new OrangeConfig();

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public String getConfig(String group, String key, String defValue) {
        return defValue;
    }
}
