/*
 * Stores recharge lists and settings as strings in SharedPreferences, with one private preferences
 * file per business key. When nothing is stored, loadModes and loadPrices fall back to JSON files
 * bundled in assets and write that preset back, so later reads find the stored copy; the content
 * is then parsed into RechargeModes or RechargePrices. Price lists and default price ids are kept
 * apart for mode "1" and mode "4"; other mode ids are neither stored nor read. Most savers skip
 * empty values, while clearModesVersion deliberately writes an empty string.
 */
package com.bravadex.tmreader.common.recharge.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.recharge.model.RechargeModes;
import com.bravadex.tmreader.common.recharge.model.RechargePrices;
import com.bravadex.tmreader.common.recharge.remote.ItemListParser;
import com.bravadex.tmreader.common.recharge.remote.PayModeParser;

/**
 * 充值方式缓存类
 */
public class RechargeCache {

    private static SharedPreferences getPrefs(String key) {
        // For example, key "book" maps to the file "recharge_cache_book"; a null key becomes
        // "recharge_cache_null" through string concatenation.
        return MelneTroApplication.getAppContext().getSharedPreferences("recharge_cache_" + key,
                Context.MODE_PRIVATE);
    }
    
    /**
     * 保存充值方式
     * @param key 业务标识
     * @param content 充值方式列表json数据
     */
    public static void saveModes(String key, String content) {
        // Empty or null content is not stored, so it cannot mask the asset fallback in loadModes.
        if (!TextUtils.isEmpty(content)) {
            putValue(key, "rechargeModes", content);
        }
    }

    /**
     * 读取充值方式
     * @param key 业务标识
     * @return 充值方式列表
     */
    public static RechargeModes loadModes(String key) {
        String content = getString(key, "rechargeModes");
        // An empty value means nothing is stored, because getString defaults to "". In that case
        // the bundled preset is read and saved under the same key.
        if (TextUtils.isEmpty(content)) {
            content = FileIoUtils.readAssetAsString("preset/recharge/rechargeMode.json");
            if (!TextUtils.isEmpty(content)) {
                saveModes(key, content);
            }
        }
        if (!TextUtils.isEmpty(content)) {
            return PayModeParser.parsePayModes(content);
        }
        // The result is null only when neither storage nor the asset supplied any content.
        return null;
    }

    /**
     * 保存充值金额列表数据
     * @param key 业务标识
     * @param type 充值方式标识，"1" 为支付宝，"4" 为微信
     * @param content 充值金额列表json数据
     */
    public static void savePrices(String key, String type, String content) {
        if (!TextUtils.isEmpty(content)) {
            // Content for a mode id other than "1" or "4" is dropped without being stored.
            if (TextUtils.equals("1", type)) {
                putValue(key, "alipayPrice", content);
            } else if(TextUtils.equals("4",type)){
                putValue(key, "weixinPrice", content);
            }
        }
    }

    /**
     * 读取充值金额列表
     * @param key 业务标识
     * @param type 充值方式标识，"1" 为支付宝，"4" 为微信
     * @return 充值金额列表
     */
    public static RechargePrices loadPrices(String key, String type) {
        // For an unknown type the value stays "", so the fallback block is entered, neither asset
        // branch matches, and the method returns null.
        String content="";
        if (TextUtils.equals("1", type)) {
            content = getString(key, "alipayPrice");
        } else if(TextUtils.equals("4",type)){
            content = getString(key, "weixinPrice");
        }

        if (TextUtils.isEmpty(content)) {
        	if (TextUtils.equals("1", type)) {
        		 content = FileIoUtils.readAssetAsString("preset/recharge/rechargeAlipayPrice.json");
        	}else if(TextUtils.equals("4",type)){
                content = FileIoUtils.readAssetAsString("preset/recharge/rechargeWxPrice.json");
            }
            if (!TextUtils.isEmpty(content)) {
                savePrices(key, type,content);
            }
        }

        if (!TextUtils.isEmpty(content)) {
            // The price lists for both modes go through the same parser.
            return ItemListParser.parseItemList(content);
        }
        return null;
    }

    /**
     * 保存充值方式列表版本号
     * @param key 业务表示
     * @param version 版本号
     */
    public static void saveModesVersion(String key, String version) {
        if (!TextUtils.isEmpty(version)) {
            putValue(key, "rechargeModesVersion", version);
        }
    }

    /**
     * 清除充值方式列表版本号
     * @param key 业务标识
     */
    public static void clearModesVersion(String key) {
        // This writes "" instead of removing the entry, so getModesVersion afterwards returns ""
        // exactly as it does when no version was ever saved.
        putValue(key, "rechargeModesVersion", "");
    }

    /**
     * 获取充值方式列表的版本号
     * @param key 业务标识
     * @return 版本号，如果获取不到，返回 ""
     */
    public static String getModesVersion(String key) {
        return getString(key, "rechargeModesVersion");
    }
    
    /**
     * 保存默认的充值方式
     * @param key 业务标识
     * @param modeId 充值方式标识，"1" 为支付宝，"4" 为微信
     */
    public static void saveDefaultModeId(String key, String modeId) {
        if (!TextUtils.isEmpty(modeId)) {
            putValue(key, "defaultModeId", modeId);
        }
    }

    /**
     * 保存默认的充值金额id，根据不同的支付类型
     * @param key 业务标识
     * @param modeId 充值方式标识，"1" 为支付宝，"4" 为微信
     * @param priceId 充值金额id，具体见{@link RechargePrice#getPriceId()}
     */
    public static void saveDefaultPriceId(String key, String modeId, String priceId) {
        // As in savePrices, an id for a mode other than "1" or "4" is ignored.
        if (!TextUtils.isEmpty(priceId)) {
            if (TextUtils.equals("1", modeId)) {
                putValue(key, "defaultAlipayPriceId", priceId);
            }else if(TextUtils.equals("4",modeId)){
                putValue(key,"defaultWeixinPriceId",priceId);
            }
        }
    }

    /**
     * 获取默认的充值方式
     * @param key 业务标识
     * @return 如果获取不到，返回 ""
     */
    public static String getDefaultModeId(String key) {
        return getString(key, "defaultModeId");
    }

    private static void putValue(String key, String name, String value) {
        SharedPreferences prefs = getPrefs(key);
        // commit writes synchronously and blocks until the file is written, and its boolean result
        // is not checked here.
        prefs.edit().putString(name, value).commit();
    }

    private static String getString(String key, String name) {
        SharedPreferences prefs = getPrefs(key);
        // A missing entry comes back as "", which every caller in this class treats as not stored.
        return prefs.getString(name, "");
    }

}
