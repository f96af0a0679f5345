/*
 * Base for Flutter method-call handlers. bind stores the channel name and the MethodChannel, which
 * subclasses then use to call into Dart, and release hands cleanup to the subclass's onRelease.
 */
package com.bravadex.tmreader.flutter.channel.base;

import io.flutter.plugin.common.MethodChannel;

public abstract class BaseChannelHandler implements MethodChannel.MethodCallHandler {
    private String channelName;
    private MethodChannel channel;

    public void bind(String channelName ,MethodChannel channel){
        this.channelName = channelName;
        this.channel = channel;
    }

    public MethodChannel getChannel() { return channel; }

    public String getChannelName() {
        return channelName;
    }

    protected final void notifyMethod(String method, Object arguments){
        invokeMethod(method,arguments,null);
    }

    protected final void invokeMethod(String method, Object arguments,final MethodChannel.Result resultCallback){
        // Calls made before bind are dropped silently, because the channel is still null at that
        // point.
        if (channel == null) return;
        channel.invokeMethod(method, arguments, resultCallback);
    }

    public final void release(){
        onRelease();
    }

    protected abstract void onRelease();

}
