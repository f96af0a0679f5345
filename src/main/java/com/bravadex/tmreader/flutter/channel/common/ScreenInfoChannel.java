/*
 * Answers getScreenInfo with the status bar height in dp and the device pixel ratio; other method
 * names get notImplemented. The context given to the constructor is used for the density lookup
 * and is cleared on release.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.content.Context;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.common.framework.page.PageUtils;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机屏幕信息通道
 */
public class ScreenInfoChannel extends BaseChannelHandler {

    private Context mContext;

    public ScreenInfoChannel(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void onRelease() {
        mContext = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("getScreenInfo".equals(call.method)) {
            replyScreenInfo(result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 回复屏幕高度和像素比
     */
    private void replyScreenInfo(MethodChannel.Result result) {
        Map<String, Object> map = new HashMap<>(3);
        // Any failure is swallowed, and Flutter gets whatever entries were added before it,
        // possibly an empty map.
        try {
            float density = DisplayUtils.getDensity(mContext);
            // The status bar offset is divided by density to turn pixels into dp; for example, 72
            // px at density 3.0 gives 24.0.
            map.put("status_bar_height_dp", PageUtils.getStatusBarOffset() / density);
            map.put("device_pixel_ratio", density);
        } catch (Exception e) {
            // ignore e
        }
        result.success(map);
    }
}
