/*
 * Answers Flutter's requests for native settings. getFlutterConfig returns three feature switches
 * read from FlutterFlags, and getSoftwareInfo returns version and channel identifiers from
 * NetworkParams, each as a map reply; other method names get notImplemented. Nothing is cached, so
 * each call reads the values current at that moment.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.content.Context;

import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.bravadex.tmreader.flutter.FlutterFlags;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责向flutter提供app端的配置信息
 */
public class AppConfigChannel extends BaseChannelHandler {

    private Context mContext;

    public AppConfigChannel(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("getFlutterConfig".equals(call.method)) {
            replyFlutterConfig(result);
        } else if ("getSoftwareInfo".equals(call.method)) {
            replySoftwareInfo(result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 回复Flutter侧的配置信息
     */
    private void replyFlutterConfig(MethodChannel.Result result) {
        // The map keys are the reply contract with the Dart caller, so renaming one changes what
        // Flutter reads. Each value is a boolean switch.
        Map<String, Object> map = new HashMap<>(3);
        map.put("flutterEnable", FlutterFlags.isFlutterEnabled());
        map.put("flutterPersonalPageEnable", FlutterFlags.isPersonalFlutterEnabled());
        map.put("flutterMyNotePageEnable", FlutterFlags.isNoteFlutterEnabled());
        result.success(map);
    }

    /**
     * 回复flutter软件相关信息
     */
    private void replySoftwareInfo(MethodChannel.Result result) {
        // Each value is fetched from the NetworkParams singleton at call time, so a change there
        // shows up on the next request.
        Map<String, Object> map = new HashMap<>(3);
        map.put("appVer", NetworkParams.getInstance().getAppVersion());//版本信息
        map.put("softId", NetworkParams.getInstance().getSoftId());//应用类型
        map.put("placeId", NetworkParams.getInstance().getPlaceId());//渠道信息
        map.put("platform", NetworkParams.getInstance().getPlatform());//接口渠道信息
        result.success(map);
    }

}
