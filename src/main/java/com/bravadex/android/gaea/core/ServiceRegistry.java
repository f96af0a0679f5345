/*
 * Contract for mapping service classes to names, and names to factories that build services from a
 * context.
 */
package com.bravadex.android.gaea.core;

import android.content.Context;

public interface ServiceRegistry {

    public abstract <T> void register(String name, Class<T> clazz, ServiceFactory<T> factory);

    public abstract String getServiceName(Class<?> clazz);

    public abstract Object getService(Context context, String name);

}
