package com.bravadex.tmreader.app;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide services by their interface: a provider is registered once (at start-up) and creates
 * the service on the first {@link #getService(Class)}.
 */
public class AppServiceManager {

    public interface AppService<T> {
        T create(Object... args);

        Class<T> getServiceClass();
    }

    public static abstract class AbstractAppService<T> implements AppService<T> {
    }

    private static final Map<Class<?>, AppService<?>> providers = new HashMap<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized void register(AppService<?> provider) {
        providers.put(provider.getServiceClass(), provider);
        services.remove(provider.getServiceClass());
    }

    /**
     * @return the service, or null when no provider is registered for the class
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            AppService<?> provider = providers.get(serviceClass);
            if (provider == null) {
                return null;
            }
            service = provider.create();
            services.put(serviceClass, service);
        }
        return (T) service;
    }
}
