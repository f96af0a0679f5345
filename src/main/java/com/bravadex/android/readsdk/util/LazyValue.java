/*
 * Caches one lazily created value per instance. The value is built by the subclass's create on the
 * first get and then reused until clear.
 */
package com.bravadex.android.readsdk.util;

/**
 * 用来做延迟加载，并且保证线程安全
 */
public abstract class LazyValue<T> {

    /**
     * 用volatile修饰，保证多线程下的可见性并禁止重排序
     */
    private volatile T value;


    public final T get(Object... objects) {
        // Double-checked locking: the unlocked read skips synchronization once a value exists. The
        // second check inside the lock stops two threads from both calling create.
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    // The arguments are used only by the call that actually creates the value, and
                    // later arguments are ignored. If create returns null, the next get calls
                    // create again.
                    value = create(objects);
                }
            }
        }
        return value;
    }

    public final void clear() {
        // After clear, the next get builds a fresh value with whatever arguments it is given.
        if (value != null) {
            synchronized (this) {
                value = null;
            }
        }
    }

    protected abstract T create(Object... objects);
}
