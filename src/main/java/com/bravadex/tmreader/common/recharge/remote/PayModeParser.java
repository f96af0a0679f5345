/*
 * Parses the pay-mode JSON into a RechargeModes. It reads the version and banner, builds one
 * RechargeMode per object in "payModes", and collects non-empty strings from hints.hint as notes.
 * It returns null when the list is missing or empty or when parsing throws.
 */
package com.bravadex.tmreader.common.recharge.remote;

import android.text.TextUtils;

import com.bravadex.tmreader.common.recharge.model.RechargeMode;
import com.bravadex.tmreader.common.recharge.model.RechargeModes;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值方式返回值解析
 */
public class PayModeParser {


    /**
     * 解析充值方式数据
     */
    public static RechargeModes parsePayModes(String data) {

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {

            JSONObject jsonObject = new JSONObject(data);

            RechargeModes rechargeModes = new RechargeModes();
            // The raw JSON is the key; RechargeModeView stores this key in the cache.
            rechargeModes.setKey(data);

            // The "resVersion" value is stored in the default-mode-id field. RechargeModeView
            // saves it back as the modes version for the next request.
            rechargeModes.setDefaultModeId(jsonObject.optString("resVersion"));

            rechargeModes.addExtra(jsonObject.optString("banner"));

            // 充值方式列表
            JSONArray payModesArray = jsonObject.optJSONArray("payModes");
            // optJSONArray returns null for an absent key, so missing and empty lists both yield
            // null here.
            if (payModesArray == null || payModesArray.length() == 0) {
                return null;
            }

            final int size = payModesArray.length();
            for (int i = 0; i < size; i++) {
                // Non-object entries are skipped.
                JSONObject item = payModesArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }

                RechargeMode mode = new RechargeMode();
                mode.setModeId(item.optString("modeId"));
                mode.setTitle(item.optString("name"));
                mode.setDescription(item.optString("privilege"));
                mode.setPrompt(item.optString("prompt"));

                rechargeModes.addMode(mode);
            }

            // 充值提示语
            JSONObject hintsObject = jsonObject.optJSONObject("hints");
            // Notes are nested as {"hints":{"hint":[...]}}. If either level is absent, the result
            // simply has no notes.
            if (hintsObject != null) {
                JSONArray hintArray = hintsObject.optJSONArray("hint");
                if (hintArray != null) {
                    int hintSize = hintArray.length();
                    for (int i = 0; i < hintSize; i++) {
                        String hint = hintArray.optString(i);
                        if (!TextUtils.isEmpty(hint)) {
                            rechargeModes.addNote(hint);
                        }
                    }
                }
            }

            return rechargeModes;

        } catch (Exception e) {
            // Parse errors are printed and turn into a null result.
            e.printStackTrace();
        }

        return null;
    }

}
