/*
 * An event-service listener that only logs. Each event id is logged, and for id 3005 a String
 * first argument is logged as well; null is returned for every event.
 */
package com.bravadex.tmreader.common.browser;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;

import com.bravadex.android.utils.LogUtils;

public class WindVaneEventReceiver implements WVEventListener {

    /**
     * 事件广播返回的数据
     *
     * @param id   事件ID （WVEventId）
     * @param args 事件参数
     */
    @Override
    public WVEventResult onEvent(int id, WVEventContext ctx, Object... args) {
        LogUtils.d("WindVaneWebEventReceiver", "id:" + id);
        // The id is checked first, so args is read only for id 3005.
        if (id == 3005 && args[0] instanceof String) {
            LogUtils.d("WindVaneWebEventReceiver", "params:" + (String) args[0]);
        }

        return null;
    }
}
