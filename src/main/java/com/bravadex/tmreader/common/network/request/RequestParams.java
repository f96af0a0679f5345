/*
 * Builds the form fields for a network request: the caller's parameters become one JSON object,
 * which RequestSigner signs and, when encryption is on, AesCipher encrypts into the data field. A
 * process-wide static flag set through setEncryptEnabled decides encryption for every later call,
 * and the encryptType and encryptParam fields tell the receiver how data was encoded.
 */
package com.bravadex.tmreader.common.network.request;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.melnetro.android.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的参数信息
 */
public class RequestParams {

    private static final boolean DEBUG = AppConfig.DEBUG;
    //--------设置是否对网络请求的数据进行加密-----------
    private static boolean encryptEnabled = true;
    //----------------------------------------------

    private static final String ENCRYPTED_TYPE = "2";

    public static boolean isEncryptedType(String encryptType) {
        return ENCRYPTED_TYPE.equals(encryptType);
    }

    /**
     * 组装网络请求的参数。
     * @param params 除通用请求参数外的当前请求参数。
     * @param accessToken 参与签名的附加字符串
     * @return 网络请求的参数
     */
    public static HashMap<String,String> buildRequestParams(HashMap<String,String> params, String accessToken) {
        // Null or empty params give an empty map with no sign or data fields.
        HashMap<String,String> result = new HashMap<>();
        if (params == null || params.isEmpty()) {
            return result;
        }
        // The shared flag is read once, so the data field and the encryptType field stay
        // consistent within one call even if another thread changes the flag.
        boolean encryptEnabled = isEncryptEnabled();

        JSONObject jsonObj = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObj.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
            String jsonData = jsonObj.toString();
            // The signature covers the plaintext JSON, not the encrypted string.
            String sign = RequestSigner.signParams(jsonData, accessToken);

            // 加密
            String data = encryptEnabled ? AesCipher.encryptString(jsonData) : jsonData;
            // This IllegalStateException is not caught below, so it reaches the caller instead of
            // producing an unencrypted request.
            if (encryptEnabled && TextUtils.isEmpty(data) && !TextUtils.isEmpty(jsonData)){
                throw new IllegalStateException("request params need encrypt!");
            }

            result.put("sign", sign);
            result.put("data", data);

            if (DEBUG) {
                result.put("rawdata", jsonData);
            }

            if (encryptEnabled) {
                result.put("encryptType", ENCRYPTED_TYPE);
                result.put("encryptParam", "data:tsid:cdid:cuid"); // 加密的字段信息
            } else {
                result.put("encryptType", "-1");
                result.put("encryptParam", "");
            }

            // debug log
            if (DEBUG) {
                LogUtils.debug("HttpRequestUtils", "HttpRequestUtils#getRequestParams begin ======= ");
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    LogUtils.info("HttpRequestUtils", "    " + entry.getKey() + " : " + entry.getValue());
                }
                LogUtils.debug("HttpRequestUtils", "HttpRequestUtils#getRequestParams end ========= ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Strings that parse as JSON are embedded as nested values: {"id":1} becomes an object and
     * [1,2] an array, while {bad stays a plain string. A null value is returned as null, and
     * JSONObject.put with null removes the key, so that parameter is left out.
     */
    private static Object toJsonValue(String value) {
        Object jsonValue;
        if (TextUtils.isEmpty(value)) {
            jsonValue = value;
        } else if (value.startsWith("{")) {
            try {
                jsonValue = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonValue = value;
            }
        } else if (value.startsWith("[")) {
            try {
                jsonValue = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonValue = value;
            }
        } else {
            jsonValue = value;
        }
        return jsonValue;
    }

    /**
     * @return 是否对网络请求的数据进行AES加密
     */
    public static boolean isEncryptEnabled() {
        return encryptEnabled;
    }

    public static void setEncryptEnabled(boolean encryptEnabled) {
        RequestParams.encryptEnabled = encryptEnabled;
    }
}
