/*
 * Decides whether a URL's host belongs to one of two host lists from ApiHelper, primary and
 * backup. Each list is compiled into its own regex once, in the constructor, so later changes to
 * those lists are not seen by this instance. It also appends common network parameters to URLs,
 * either without condition or only for hosts in the primary list.
 */
package com.bravadex.tmreader.common.browser.js;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.melnetro.android.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 处理URL，如在URL上面添加参数同时对URL进行安全性考虑
 *
 */
public class WebkitUrlFilter {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * When true, any file: URL passes both trust checks whatever its path.
     */
    private boolean trustFileProtocol = false;

    private Pattern pattern;
    private Pattern extraPattern;

    public WebkitUrlFilter() {
        pattern = buildPattern(ApiHelper.getInstance().getPrimaryHosts());
        extraPattern = buildPattern(ApiHelper.getInstance().getBackupHosts());
    }

    public void setTrustFileProtocol(boolean trustFileProtocol) {
        this.trustFileProtocol = trustFileProtocol;
    }

    /**
     * Builds a pattern like (.*\.)?((a\.com)|(b\.net)), which accepts a listed domain or any
     * subdomain of it. Pattern.quote escapes the dots, and a leading dot is stripped, so ".b.net"
     * and "b.net" act the same. Example: "m.a.com" matches through the "m." prefix, but "xa.com"
     * does not, because the prefix must end in a dot. An empty or null set gives "(.*\.)?()",
     * which a normal host such as a.com does not match.
     */
    private Pattern buildPattern(final Set<String> hosts) {
        StringBuilder builder = new StringBuilder();
        builder.append("(.*\\.)?(");

        if (hosts != null && !hosts.isEmpty()) {
            for (String host : hosts) {
                if (TextUtils.isEmpty(host)) {
                    continue;
                }
                String domain = host.startsWith(".") ? host.substring(1) : host;
                builder.append("(").append(Pattern.quote(domain)).append(")|");
            }
            // Removes the trailing separator after the last host. If every host was empty, nothing
            // was appended and the last character is "(", so nothing is removed.
            if (builder.charAt(builder.length() - 1) == '|') {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        builder.append(")");

        if (DEBUG) {
            LogUtils.info("WebkitUrlDealer", builder.toString());
        }

        return Pattern.compile(builder.toString());
    }

    public boolean isTrustedUrl(final String url) {
        return matchesUrl(pattern, url);
    }

    public boolean isExtraTrustedUrl(final String url) {
        return matchesUrl(extraPattern, url);
    }

    /**
     * The URL is trimmed, then only http and https hosts are tested. matches() requires the whole
     * host to fit the pattern, and port and path are ignored. Malformed URLs and other protocols
     * return false.
     */
    private boolean matchesUrl(final Pattern reg, final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            URL u = new URL(url.trim());
            String protocol = u.getProtocol();
            if (trustFileProtocol && TextUtils.equals(protocol, "file")) {
                return true;
            } else if (TextUtils.equals(protocol, "http") || TextUtils.equals(protocol, "https")) {
                return reg.matcher(u.getHost()).matches();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 添加公共参数
     *
     * @param url 原始url
     * @return 处理好的url
     */
    public String appendCommonParams(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Adds getParams(true) to any non-empty URL without a host check;
            // appendParamsIfTrusted below uses getParams(false) instead.
            url = UrlUtils.addParams(url, NetworkParams.getInstance().getParams(true));
        }
        return url;
    }

    /**
     * 如果url属于受信任的域名,添加参数
     *
     * @param url 原始url
     * @return 处理好的url
     */
    public String appendParamsIfTrusted(String url) {
        // Only primary hosts qualify here; hosts in the backup list get no parameters.
        if (isTrustedUrl(url)) {
            url = UrlUtils.addParams(url, NetworkParams.getInstance().getParams(false));
        }
        return url;
    }

}
