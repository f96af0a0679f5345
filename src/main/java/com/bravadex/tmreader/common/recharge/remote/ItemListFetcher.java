/*
 * Fetches the price list for one payment mode. It puts the mode id and a timestamp into a
 * parameter map, passes the map through RequestParams.buildRequestParams with the key
 * SignConstants gives for 7, loads the price-list URL with the result, and hands the response body
 * to ItemListParser. Every failing step ends in a null return.
 */
package com.bravadex.tmreader.common.recharge.remote;

import android.content.Context;

import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.recharge.model.RechargePrices;

import java.util.HashMap;

/**
 * 获取充值金额信息
 */
public class ItemListFetcher {


    /**
     * 获取充值金额信息
     *
     * @param payModeId 充值方式ID
     * @return 后台返回的充值金额信息，{@link RechargePrices} 实例
     */
    public RechargePrices fetchItemList(Context context, String payModeId) {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("modeId", payModeId);
        paramMap.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

        // A null map means the request could not be prepared, so no network call is made.
        paramMap = RequestParams.buildRequestParams(paramMap, SignConstants.getSignKey(7));
        if (paramMap == null) {
            return null;
        }

        String url = APIConstants.getPriceListUrl();

        StringResponseInfo responseInfo = StringLoader.loadStringWithParams(url, paramMap);
        // Only a non-null response that reports success is parsed. The parser can still return
        // null for an empty or malformed body.
        if(responseInfo != null && responseInfo.isSuccess()) {
            return ItemListParser.parseItemList(responseInfo.getData());
        }

        return null;
    }

}
