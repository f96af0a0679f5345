package com.bravadex.android.nav;

import android.content.Intent;

/**
 * 默认的导航预处理器,在导航执行前一刻触发回调,用于添加导航后面的参数.
 */
public interface IntentProcessor {

    /**
     * 导航执行前回调
     * 
     * @param intent 目标Intent
     * @return boolean true 表示允许导航，false中断导航 
     */
    public boolean process(Intent intent);
    
}
