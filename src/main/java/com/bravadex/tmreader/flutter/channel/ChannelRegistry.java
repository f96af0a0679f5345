/*
 * A process-wide registry that connects handlers to Flutter MethodChannels and groups them by the
 * Context that registered them, so that a screen can tear down its handlers together. register
 * creates the MethodChannel, makes the handler its call handler, binds the name and channel into
 * the handler, and then records the handler under its context. unregister finds a handler by
 * channel name within one context's list, releases it, and detaches it. releaseAll drops a
 * context's whole list and then releases each handler in it. All reads and writes of the map go
 * through the synchronized helper methods.
 */
package com.bravadex.tmreader.flutter.channel;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChannelRegistry {
    private static ChannelRegistry instance;
    /**
     * A context's entry stays in this map until releaseAll removes it. unregister only takes
     * handlers out of the list, so the context key remains with a possibly empty list.
     */
    private Map<Context, List<BaseChannelHandler>> handlersByContext;

    private ChannelRegistry() {
        handlersByContext = new HashMap<>();
    }

    /**
     * Lazy creation is synchronized, so threads that call this at the same time for the first time
     * still share one instance.
     */
    public static synchronized ChannelRegistry getInstance() {
        if (instance == null) {
            instance = new ChannelRegistry();
        }
        return instance;
    }

    /**
     * A null handler is ignored here, which covers unknown names coming from registerByName. bind
     * runs before addHandler so that findHandler can later match the handler by name. If the
     * context is null, the channel is still wired up, but the handler is not tracked, so neither
     * unregister nor releaseAll can reach it.
     */
    public void register(Context context, BinaryMessenger messenger, BaseChannelHandler handler, String channel) {
        if (messenger == null || handler == null || TextUtils.isEmpty(channel)) return;

        MethodChannel channelObj = new MethodChannel(messenger, channel);
        channelObj.setMethodCallHandler(handler);
        handler.bind(channel,channelObj);
        addHandler(context,handler);
    }

    /**
     * Only the first handler in this context whose bound name equals the channel is affected.
     * release runs before the call handler is cleared, so onRelease still sees the channel bound.
     */
    public void unregister(Context context, BinaryMessenger messenger, String channel) {
        if (messenger == null || TextUtils.isEmpty(channel)) return;
        BaseChannelHandler handler = findHandler(context, channel);
        if (handler != null) {
            handler.release();
            MethodChannel channelObj = handler.getChannel();
            if (channelObj != null) {
                channelObj.setMethodCallHandler(null);
            }
        }
        removeHandler(context, handler);
    }

    /**
     * Example: the name "com.bravadex.tmreader/setting" yields a SettingChannelHandler that is
     * registered under that name. An unlisted name yields null, and register then returns without
     * doing anything.
     */
    public void registerByName(Context context, BinaryMessenger messenger,String channel) {
        if (messenger == null || TextUtils.isEmpty(channel)) return;
        BaseChannelHandler handler = ChannelFactory.create(context,messenger,channel);
        register(context, messenger, handler,channel);
    }


    /**
     * contains compares with equals, so registering the same handler instance twice for one
     * context keeps a single entry.
     */
    private void addHandler(Context context,BaseChannelHandler channelHandler){
        if (context == null){
            return;
        }
        List<BaseChannelHandler> handlers = getHandlers(context);
        if(!handlers.contains(channelHandler)){
            handlers.add(channelHandler);
        }
    }

    /**
     * The search walks the list in insertion order and compares the name each handler received
     * from bind.
     */
    private BaseChannelHandler findHandler(Context context,String channel){
        if (context == null){
            return null;
        }
        List<BaseChannelHandler> handlers = getHandlers(context);
        if (handlers != null && handlers.size() > 0){
            for (int i = 0; i < handlers.size(); i++) {
                BaseChannelHandler handler = handlers.get(i);
                if (handler != null && TextUtils.equals(handler.getChannelName(), channel)){
                    return handler;
                }
            }
        }
        return null;
    }


    /**
     * A copy of the list is taken before the map entry is removed, so the release loop works on a
     * snapshot that no other call can change.
     */
    public void releaseAll(Context context) {
        if (context == null){
            return;
        }
        List<BaseChannelHandler> handlers = new LinkedList<>(getHandlers(context));
        removeHandlers(context);
        releaseHandlers(context,handlers);
    }

    /**
     * A failing release is swallowed, so one handler that throws does not stop the handlers after
     * it from being released.
     */
    private void releaseHandlers(Context context,List<BaseChannelHandler> handlers){
        if (context == null){
            return;
        }
        if (handlers == null || handlers.isEmpty()) {
            return;
        }
        for (int i = 0; i < handlers.size(); i++) {
            BaseChannelHandler handler = handlers.get(i);
            try {
                handler.release();
            }catch (Exception e){}
        }
    }

    /**
     * The first lookup for a context creates and stores an empty list, so even a plain lookup adds
     * a map entry. The method never returns null.
     */
    private synchronized List<BaseChannelHandler> getHandlers(Context context){
        List<BaseChannelHandler> handlers = handlersByContext.get(context);
        if (handlers == null) {
            handlers = new LinkedList<>();
            handlersByContext.put(context, handlers);
        }
        return handlers;
    }

    /**
     * Returns the list that was removed, or null if the context had no entry.
     */
    private synchronized List<BaseChannelHandler> removeHandlers(Context context){
        List<BaseChannelHandler> handlers = handlersByContext.get(context);
        try {
            handlersByContext.remove(context);
        }catch (Exception e){}
        return handlers;
    }

    /**
     * Removal uses equals. It returns false when the context has no list, when the handler is
     * null, or when the handler was not in the list.
     */
    private synchronized boolean removeHandler(Context context,BaseChannelHandler handler){
        List<BaseChannelHandler> handlers = handlersByContext.get(context);
        boolean result = false;
        if(handlers != null && handler != null){
            try {
                result = handlers.remove(handler);
            }catch (Exception e){
                result = false;
            }
        }
        return result;
    }
}
