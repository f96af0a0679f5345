/*
 * Adds the login session id under tsid. It reads the id from the account helper on every call, so
 * a change of session shows up in the next request. With encrypt set, the id is first passed
 * through AesCipher.
 */
package com.bravadex.tmreader.common.network.params;

import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.network.request.AesCipher;

import java.util.Map;

public class SessionParams {
    /**
     * http 请求中，用来作为登录凭证
     */
    private String getSessionToken() {
        return AccountHelper.getSessionId();
    }

    private String getEncryptedSessionToken() {
        return AesCipher.encryptString(getSessionToken());
    }

    public void putParams(Map<String, String> map, boolean encrypt) {
        if (map == null) {
            return;
        }
        // A null or empty plain token is still written as "" under tsid; in the encrypted branch
        // the value is whatever AesCipher returns for the token.
        map.put("tsid", ParseUtils.firstNotEmpty(encrypt ? getEncryptedSessionToken() : getSessionToken(), ""));
    }

    public String addParams(String url, boolean encrypt) {
        url = UrlUtils.addParam(url, "tsid", encrypt ? getEncryptedSessionToken() : getSessionToken());
        return url;
    }
}
