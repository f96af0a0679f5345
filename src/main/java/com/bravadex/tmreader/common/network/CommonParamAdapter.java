/*
 * Reads encryptType from the request's parameter map once, at construction. When onResponse is
 * called, it records in the call's session that common parameters are to be added and whether
 * encryption applies. CommonParamsBody and JsonDataResponseAdapter read those session keys.
 */
package com.bravadex.tmreader.common.network;

import com.bravadex.android.network.NetworkSession;
import com.bravadex.android.network.RequestCall;
import com.bravadex.android.network.listener.ResponseListenerAdapter;
import com.bravadex.tmreader.common.network.request.RequestParams;

import java.util.Map;

public class CommonParamAdapter extends ResponseListenerAdapter {

    /**
     * Stays false when the map is null or has no encryptType key.
     */
    private boolean encrypt;

    public CommonParamAdapter(Map<String, String> paramMap) {
        if (paramMap != null) {
            if (paramMap.containsKey("encryptType")) {
                String value = paramMap.get("encryptType");
                encrypt = RequestParams.isEncryptedType(value);
            }
        }
    }

    @Override
    public void onResponse(RequestCall call) {
        super.onResponse(call);

        NetworkSession session = call.getSession();
        session.put("addCommonParam", true);
        session.put("isEncrypt", encrypt);
    }
}
