/*
 * Request body built from a parameter map. Before sending, it merges in the common parameters from
 * RequestFacade when the session flags set by CommonParamAdapter ask for it.
 */
package com.bravadex.tmreader.common.network;

import com.bravadex.android.network.NetworkSession;
import com.bravadex.android.network.RequestCall;
import com.bravadex.android.network.response.MapResponse;
import com.bravadex.tmreader.common.network.request.RequestFacade;

import java.io.IOException;
import java.util.Map;

public class CommonParamsBody extends MapResponse {

    public CommonParamsBody(Map<String, String> data) {
        super(data);
    }

    @Override
    protected void prepare(RequestCall request) throws IOException {
        if (request == null) {
            throw new IOException("request is null");
        }

        NetworkSession session = request.getSession();


        //是否追加通用参数
        Object addCommonParam = session.get("addCommonParam");
        // The instanceof check covers a missing key or a non-Boolean value; only an explicit true
        // adds the common parameters.
        if (addCommonParam instanceof Boolean && (boolean) addCommonParam) {

            //获取加密解密标识
            Object o = session.get("isEncrypt");
            boolean encrypted = o instanceof Boolean ? (boolean) o : false;

            // putAll overwrites any caller parameter that shares a key with a common parameter.
            getData().putAll(RequestFacade.getCommonParams(encrypted));
        }
    }
}
