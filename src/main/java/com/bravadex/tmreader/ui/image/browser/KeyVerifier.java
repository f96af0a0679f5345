package com.bravadex.tmreader.ui.image.browser;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 密钥校验
 */
public class KeyVerifier {

    private static final HashMap<String, String> keyMap;

    static {
        keyMap = new HashMap<String, String>();
        keyMap.put("YuLong", "KEY_PLACEHOLDER");
    }

    /*------------------------- 对外接口 ----------------------------*/

    /**
     * 校验方法
     * @param name 名字（key）
     * @param key 密钥
     * @return true - 密钥正确
     */
    public static boolean verify(String name, String key) {
        // An unknown name looks up null, and TextUtils.equals(null, null) is true. So an unknown
        // name matches only a null key.
        String encodeKey = keyMap.get(name);
        return TextUtils.equals(encodeKey, key);
    }
}
