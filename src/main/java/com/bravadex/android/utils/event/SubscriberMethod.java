package com.bravadex.android.utils.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Subscribe} method of a subscriber class and the event type it takes.
 */
final class SubscriberMethod {

    final Method method;
    final Class<?> eventType;
    final String methodName;

    SubscriberMethod(Method method, Class<?> eventType) {
        this.method = method;
        this.eventType = eventType;
        this.methodName = method.getName();
    }

    /**
     * The public methods of the class and its supertypes that carry {@link Subscribe} and take
     * one argument.
     */
    static List<SubscriberMethod> find(Class<?> subscriberClass) {
        List<SubscriberMethod> methods = new ArrayList<>();
        for (Method method : subscriberClass.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 1 && method.isAnnotationPresent(Subscribe.class)) {
                methods.add(new SubscriberMethod(method, params[0]));
            }
        }
        return methods;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SubscriberMethod) {
            SubscriberMethod o = (SubscriberMethod) other;
            return methodName.equals(o.methodName) && eventType == o.eventType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return methodName.hashCode() + eventType.hashCode();
    }
}
