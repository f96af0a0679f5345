package com.melnetro.android;

import android.content.Context;

import com.bravadex.android.security.NativeLoader;

public class AppRuntime {

    static {
        // This runs once, when the class is first initialized, before any native method below can
        // be called.
        NativeLoader.loadLibrary("AppRuntime_V1_1");
    }

    /**
     * 取得aes初始化密钥。
     *
     * @return aes初始化密钥
     */
    public native static String getAESPassword();

    /**
     * 取得aes初始化向量。
     *
     * @return aes初始化向量
     */
    public native static String getAESIv();

    /**
     * 校验应用程序签名。
     *
     * @param context 程序上下文
     *
     * @return <code>true</code>签名正确；<code>false</code>签名错误
     */
    public native static boolean checkSignature(Context context);

    /**
     * 取得签名校验密钥。
     *
     * @param type 密钥类型
     */
    public native static String getSignKey(int type);
}
