/*
 * Requests the list of payment modes. It signs a map of the cached resource version and a
 * timestamp with the key SignConstants gives for 7, loads the pay-way URL, and returns what
 * PayModeParser makes of a successful body. Otherwise it returns null.
 */
package com.bravadex.tmreader.common.recharge.remote;

import android.content.Context;

import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.recharge.model.RechargeModes;

import java.util.HashMap;

/**
 * 获取充值方式信息
 */
public class PayModeFetcher {


    /**
     * 获取充值方式信息
     *
     * @param resVersion 充值方式缓存版本号
     * @return 充值方式返回结果，{@link RechargeModes} 实例
     */
    public RechargeModes fetchPayModes(Context context, String resVersion) {

        HashMap<String, String> paramMap = new HashMap<>();
        // The version comes from RechargeCache in RechargeModeView and may be null or cleared when
        // nothing usable is cached.
        paramMap.put("resVersion", resVersion);
        paramMap.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

        paramMap = RequestParams.buildRequestParams(paramMap, SignConstants.getSignKey(7));
        if (paramMap == null) {
            return null;
        }

        String url = APIConstants.getPayWayUrl();

        StringResponseInfo responseInfo = StringLoader.loadStringWithParams(url, paramMap);
        // A failed or missing response returns null. The caller then keeps whatever it already
        // shows.
        if(responseInfo != null && responseInfo.isSuccess()) {
            return PayModeParser.parsePayModes(responseInfo.getData());
        }

        return null;
    }
}
