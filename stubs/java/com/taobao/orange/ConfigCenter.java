// Stand-in for the orange remote-config SDK's config centre. The config server can't be had: an
// index update is only kept (its URL and md5), nothing is fetched.
package com.taobao.orange;

public class ConfigCenter {

    private static final ConfigCenter INSTANCE = new ConfigCenter();
    private String indexUrl;
    private String indexMd5;

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void updateIndex(String url, String md5) {
        indexUrl = url;
        indexMd5 = md5;
    }
}
