/*
 * Contract for each platform login: start a login that reports through a callback, then release
 * its resources.
 */
package com.bravadex.tmreader.common.account.service;

import android.content.Context;

/**
 * 账户登录的接口，用于实现各个平台的登录。
 */
public interface LoginProvider {

    public void start(Context context, LoginCallback callback);

    public void release();
}
