/*
 * Static facade over a single ServiceRegistryImpl created by init. init must run before any other
 * call, because getInstance returns the field without checking it. getService maps a class to its
 * registered name, then to an instance built by that name's factory, using the context kept at
 * init.
 */
package com.bravadex.android.gaea.core;

import android.content.Context;

/**
 * 控制服务注册。
 *
 */
public class ServiceManager {
    private final ServiceRegistry registry;
    private final Context mContext;

    public static <T> T getService(Class<T> c) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        ServiceManager sr = getInstance();
        return (T) sr.registry.getService(sr.mContext, getServiceName(c));
    }

    public static String getServiceName(Class<?> c) {
        return getInstance().registry.getServiceName(c);
    }

    public static <T> void register(String name, Class<T> clazz, ServiceFactory<T> factory) {
        getInstance().registry.register(name, clazz, factory);
    }

    private ServiceManager(Context context, ServiceRegistry serviceRegistry) {
        this.mContext = context;
        this.registry = serviceRegistry;
    }

    private static ServiceManager instance;

    private static ServiceManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Double-checked creation: later init calls, even with another context, keep the first
        // instance.
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager(context, new ServiceRegistryImpl());
                }
            }
        }
    }
}
