/*
 * Wraps an object in a dynamic proxy that reaches it only through a weak reference, so holding the
 * proxy does not keep the object alive. wrap gathers the interfaces of the object's class through
 * ReflectHelper and builds a java.lang.reflect.Proxy over them. Each call on the proxy goes to the
 * target while it still exists; once the target has been collected, the call returns
 * ReflectHelper's default for the method's return type.
 */
package com.bravadex.android.utils;

import com.bravadex.android.utils.reflect.ReflectHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WeakProxy {

    private static class WeakInvocationHandler<T> implements InvocationHandler {

        private WeakReference<T> reference;

        WeakInvocationHandler(T t) {
            reference = new WeakReference<>(t);
        }

        @Override
        public Object invoke(final Object proxy, final Method method,
                             final Object[] args) throws Throwable {
            final T t = reference.get();
            // The target has been collected, so the call quietly does nothing rather than failing.
            if (t == null) {
                return ReflectHelper.getDefaultValue(method.getReturnType());
            }

            return method.invoke(t, args);
        }
    }

    public static <T> T  wrap(T t) {
        if (t == null) {
            return null;
        }

        try {
            final Class<?> klass = t.getClass();
            final Class<?>[] interfaces = ReflectHelper.getAllInterfaces(klass);
            if (!ArrayUtils.isEmpty(interfaces)) {
                // The proxy implements only interfaces, so callers must use T as an interface
                // type.
                return (T) Proxy.newProxyInstance(klass.getClassLoader(),
                        interfaces, new WeakInvocationHandler<>(t));
            }
        } catch (Throwable ignore) {
        }
        // With no interfaces, or if proxy creation throws, the caller gets the original object,
        // held strongly.
        return t;
    }
}
