/*
 * Keeps two static maps, so every instance shares one registry: class to name, and name to
 * factory. Lookup is by name, and a missing name yields null rather than an exception.
 * LazyServiceHolder lets a factory build its value once and cache it.
 */
package com.bravadex.android.gaea.core;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;

/**
 * 实现服务注册
 *
 */
public class ServiceRegistryImpl implements ServiceRegistry {

    private static final HashMap<Class<?>, String> classNames = new HashMap<Class<?>, String>();
    private static final HashMap<String, ServiceFactory<?>> factories = new HashMap<String, ServiceFactory<?>>();


    @Override
    public Object getService(Context context, String name) {
        ServiceFactory<?> factory = factories.get(name);
        return (factory != null ? factory.create(context) : null);
    }

    @Override
    public String getServiceName(Class<?> c) {
        return classNames.get(c);
    }

    @Override
    public <T> void register(String name, Class<T> clazz, ServiceFactory<T> factory) {
        // Registering the same class or name again replaces the earlier entry, while the old name
        // of a re-registered class stays mapped to its factory.
        classNames.put(clazz, name);
        factories.put(name, factory);
    }

    public static class ServiceNotFoundException extends Exception {
        public ServiceNotFoundException(String name) {
            super("No service published for: " + name);
        }
    }

    public static abstract class LazyServiceHolder<T> implements ServiceFactory<T> {
        private T value;

        @Override
        public T create(Context context) {
            synchronized (this) {
                // A failed createService leaves value null and returns null to this caller, so the
                // next create call tries again.
                if (value == null) {
                    try {
                        value = createService();
                    } catch (ServiceNotFoundException e) {
                        logServiceError(e);
                    }
                }
                return value;
            }
        }

        public abstract T createService() throws ServiceNotFoundException;
    }

    private static void logServiceError(ServiceNotFoundException e) {
        // System UIDs report a wtf, application UIDs only log a warning.
        if (Process.myUid() < Process.FIRST_APPLICATION_UID) {
            Log.wtf("ServiceRegistry", e.getMessage(), e);
        } else {
            Log.w("ServiceRegistry", e.getMessage());
        }
    }
}
