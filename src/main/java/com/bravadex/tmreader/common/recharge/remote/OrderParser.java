/*
 * Parses the create-order response into a RechargeDefaults and returns null for an empty or
 * invalid body.
 */
package com.bravadex.tmreader.common.recharge.remote;

import android.text.TextUtils;

import com.bravadex.tmreader.common.recharge.model.RechargeDefaults;

import org.json.JSONObject;

/**
 * 订单返回值解析
 */
public class OrderParser {

    /**
     * 解析订单返回数据
     *
     * @param data 接口返回的原始数据
     * @return 订单信息，{@link com.bravadex.tmreader.common.recharge.model.RechargeDefaults} 实例
     */
    public static RechargeDefaults parseOrder(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {

            JSONObject jsonObject = new JSONObject(data);

            RechargeDefaults orderInfo = new RechargeDefaults();
            // The raw JSON is kept as the key.
            orderInfo.setKey(data);

            String payInfo = jsonObject.optString("payInfo");
            // The "payInfo" string goes into the AlipayPriceId field and "orderId" into the
            // WeixinPriceId field. Absent values become empty strings.
            orderInfo.setAlipayPriceId(payInfo);

            orderInfo.setWeixinPriceId(jsonObject.optString("orderId"));

            return orderInfo;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
