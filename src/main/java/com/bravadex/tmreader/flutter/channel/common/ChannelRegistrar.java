/*
 * Lets Flutter open and close further native channels by name. register and unRegister pass the
 * channelName argument, together with the stored context and messenger, to ChannelRegistry. Both
 * reply true once the helper returns, even when the name is empty or registration throws, because
 * the helpers catch and log their own errors. The context and messenger are final and set once in
 * the constructor.
 */
package com.bravadex.tmreader.flutter.channel.common;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.flutter.channel.ChannelRegistry;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ChannelRegistrar extends BaseChannelHandler {

    private final Context mContext;

    private final BinaryMessenger messenger;

    public ChannelRegistrar(Context context, BinaryMessenger messenger) {
        this.mContext = context;
        this.messenger = messenger;
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("register".equals(call.method)) {
            registerChannel(call);
            result.success(true);
        } else if ("unRegister".equals(call.method)) {
            unRegisterChannel(call);
            result.success(true);
        }
    }

    /**
     * 注册通道
     */
    private void registerChannel(MethodCall call) {
        try {
            String name = (String) call.argument("channelName");
            // An empty name or a null messenger makes the call do nothing, and the caller still
            // gets true.
            if (!TextUtils.isEmpty(name) && messenger != null) {
                ChannelRegistry.getInstance().registerByName(mContext, messenger, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 反注册通道
     */
    private void unRegisterChannel(MethodCall call) {
        try {
            // A channelName that is not a string fails the cast, and the catch below logs it.
            String name = (String) call.argument("channelName");
            if (!TextUtils.isEmpty(name) && messenger != null) {
                ChannelRegistry.getInstance().unregister(mContext, messenger, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
