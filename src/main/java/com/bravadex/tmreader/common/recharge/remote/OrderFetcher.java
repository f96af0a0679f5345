/*
 * Creates an order for a chosen mode and price. It signs a map of modeId, itemId and timestamp
 * with the key SignConstants gives for 7 and posts it to the create-order URL. It wraps the parsed
 * order together with the server message and code in an ApiResult. It returns null only when the
 * parameters cannot be built or no response arrives.
 */
package com.bravadex.tmreader.common.recharge.remote;

import android.content.Context;

import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.SignConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.common.network.request.RequestParams;
import com.bravadex.tmreader.common.recharge.model.RechargeDefaults;

import java.util.HashMap;

/**
 * 下单，获取订单信息
 */
public class OrderFetcher {

    /**
     * 创建订单，获取订单信息
     *
     * @param modeId   充值方式ID
     * @param priceId  充值金额ID
     * @return 订单信息，及对应的状态
     */
    public ApiResult<RechargeDefaults> fetchOrder(Context context, String modeId, String priceId) {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("modeId", modeId);
        paramMap.put("itemId", priceId);
        paramMap.put("timestamp", String.valueOf(RequestFacade.getTimestamp()));

        // A null map stops the call before any request is sent.
        paramMap = RequestParams.buildRequestParams(paramMap, SignConstants.getSignKey(7));
        if (paramMap == null) {
            return null;
        }

        String url = APIConstants.getCreateOrderUrl();

        StringResponseInfo responseInfo = StringLoader.loadStringWithParams(url, paramMap);
        // A response that reports failure still produces an ApiResult, so the caller can read the
        // server's message and code.
        if(responseInfo != null) {
            ApiResult<RechargeDefaults> orderResult = new ApiResult<>();
            // The result may be null when the body is empty or not valid JSON, even though the
            // ApiResult itself is non-null.
            orderResult.setResult(OrderParser.parseOrder(responseInfo.getData()));
            orderResult.setMessage(responseInfo.getMessage());
            orderResult.setErrCode(responseInfo.getCode());

            return orderResult;
        }

        return null;
    }
}
