package com.bravadex.android.nav;

import android.content.Intent;

/**
 * 当url找不到对应的组件时的异常处理程序
 */
public interface NotFoundHandler {
    
    /**
     * 处理导航请求，当没有找到可以进行导航的服务时进行回调
     * @param intent 待处理的intent
     * @param e 异常
     * @return true 表示请求已经处理，将重新尝试导航；否则导航失败
     */
    public boolean handleNotFound(Intent intent, Exception e);

}
