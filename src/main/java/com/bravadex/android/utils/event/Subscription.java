/*
 * Holds one subscriber object paired with the method that receives its events, a priority, and an
 * active flag that starts true. Equality and hashing ignore priority and the flag.
 */
package com.bravadex.android.utils.event;

final class Subscription {

    /**
     * 订阅者
     */
    final Object subscriber;

    /**
     * 接收事件的方法
     */
    final SubscriberMethod method;

    /**
     * 接收事件的优先级
     */
    final int priority;

    /**
     * 订阅者是否有效绑定
     */
    volatile boolean active;

    /**
     * 构造方法
     */
    Subscription(Object subscriber, SubscriberMethod subscriberMethod, int priority) {
        this.subscriber = subscriber;
        this.method = subscriberMethod;
        this.priority = priority;
        // The field is volatile, so a change made on one thread is seen by others without locking.
        this.active = true;
    }

    /**
     * 判断是否相等
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Subscription) {
            Subscription otherSubscription = (Subscription) other;
            // Subscribers are compared by identity, so two distinct but equal subscriber objects
            // count as separate subscriptions.
            return subscriber == otherSubscription.subscriber && method.equals(otherSubscription.method);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return subscriber.hashCode() + method.methodName.hashCode();
    }

}
