/*
 * Wraps one JSON reply from the server. The constructor reads status and message, keeps the raw
 * text and, when the request was encrypted, replaces the "data" field with its AES-decrypted form.
 * Any JSON parse error surfaces as IOException. JsonDataResponseAdapter later sets the handled
 * flag, which BusinessErrorChecker reads.
 */
package com.bravadex.tmreader.common.network;

import android.text.TextUtils;

import com.bravadex.tmreader.common.network.request.AesCipher;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private JSONObject json;
    private String rawData;
    private String mCode;
    private String mMessage;
    private String decodedData;
    private boolean encrypted;
    private boolean handled;

    public ApiResponse(String data, boolean encrypt) throws IOException {
        try {
            parse(data, encrypt);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void parse(String string, boolean encrypt) throws JSONException {
        encrypted = encrypt;
        json = new JSONObject(string);
        // optString returns "" rather than null when status or message is missing.
        mCode = json.optString("status");
        mMessage = json.optString("message");
        rawData = string;

        decodeData(encrypt);
    }

    /**
     * 解密加密过的data数据域，并重新替换到json字段里
     */
    private void decodeData(boolean encrypt) throws JSONException {
        if (encrypt) {
            String data = json.optString("data");
            // Missing or empty data leaves decodedData null, so getDataString later falls back to
            // the field as it stands.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            decodedData = AesCipher.decryptString(data);

            if (decodedData != null) {
                // The decrypted text is re-parsed according to its outer characters: "[1,2]"
                // becomes a JSONArray, "{...}" a JSONObject, and anything else stays a string.
                // Bracketed text that fails to parse throws JSONException, which the constructor
                // turns into IOException.
                if (decodedData.startsWith("{") && decodedData.endsWith("}")) {
                    JSONObject jsonData = new JSONObject(decodedData);
                    json.put("data", jsonData);
                } else if (decodedData.startsWith("[") && decodedData.endsWith("]")) {
                    JSONArray jsonData = new JSONArray(decodedData);
                    json.put("data", jsonData);
                } else {
                    json.put("data", decodedData);
                }
            } else {
                // A null decryption result replaces the field with an empty string.
                json.put("data", "");
            }
        }
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * 获取JSON字符串
     */
    public String getRawData() {
        return rawData;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getDataString() {
        // Unencrypted replies never set decodedData, so on the first call the field is read as a
        // string and cached; an object or array comes back as its JSON text.
        if (decodedData == null) {
            decodedData = json.optString("data");
        }
        return decodedData;
    }
}
