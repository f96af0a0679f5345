package com.bravadex.android.gaea.core;

import android.content.Context;

/**
 * 服务工厂。<br/>
 * <strong>T：</strong>服务的类型。
 */
public interface ServiceFactory<T> {
    /**
     * 创建服务
     *
     * @param context
     *            服务上下文。
     * @return 创建服务接口实例。
     */
    T create(Context context);
}
