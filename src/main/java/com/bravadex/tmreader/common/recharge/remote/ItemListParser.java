/*
 * Turns the price-list JSON into a RechargePrices. The top hint becomes an extra, each object in
 * "list" becomes a RechargePrice, and each non-empty string in "hints" becomes a note. An empty
 * list or any parse error gives null instead of a partial result.
 */
package com.bravadex.tmreader.common.recharge.remote;

import android.text.TextUtils;

import com.bravadex.tmreader.common.recharge.model.RechargePrice;
import com.bravadex.tmreader.common.recharge.model.RechargePrices;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值金额返回值解析
 */
public class ItemListParser {

    public static RechargePrices parseItemList(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {

            JSONObject jsonObject = new JSONObject(data);

            RechargePrices rechargePrices = new RechargePrices();
            // The whole raw JSON is kept as the key alongside the parsed fields.
            rechargePrices.setKey(data);

            // 顶部提示语
            rechargePrices.addExtra(jsonObject.optString("hintTop"));

            // 充值金额列表
            JSONArray listArray = jsonObject.getJSONArray("list");
            // An empty list gives null rather than a price set with no items. A missing "list"
            // makes getJSONArray throw, which the catch below also turns into null.
            if (listArray == null || listArray.length() == 0) {
                return null;
            }

            final int size = listArray.length();
            for (int i = 0; i < size; i++) {
                // Entries that are not JSON objects are skipped, so the price count can be smaller
                // than the array length.
                JSONObject item = listArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }

                RechargePrice rechargePrice = new RechargePrice();
                // optString yields an empty string for absent fields, so one missing field does
                // not drop the item.
                rechargePrice.setPriceId(item.optString("itemId"));
                rechargePrice.setBonus(item.optString("ppDou"));
                rechargePrice.setAmount(item.optString("price"));
                rechargePrice.setBadge(item.optString("ppDouName"));
                rechargePrice.setDescription(item.optString("privilege"));
                rechargePrice.setPrompt(item.optString("prompt"));

                rechargePrices.addPrice(rechargePrice);

            }

            // 底部提示语
            JSONArray hintsArray = jsonObject.optJSONArray("hints");
            if(hintsArray != null) {
                int hintSize = hintsArray.length();
                for (int i = 0; i < hintSize; i++) {
                    String hint = hintsArray.optString(i);
                    // Blank hints are dropped, so [" ok", ""] adds one note.
                    if (!TextUtils.isEmpty(hint)) {
                        rechargePrices.addNote(hint);
                    }
                }
            }

            return rechargePrices;

        } catch (Exception e) {
            // Any JSON error falls through to the null return.
            e.printStackTrace();
        }

        return null;
    }
}
