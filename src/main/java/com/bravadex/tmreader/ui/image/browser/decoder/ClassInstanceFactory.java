/*
 * Builds objects reflectively from a stored Class, so callers can request fresh instances through
 * InstanceFactory.
 */
package com.bravadex.tmreader.ui.image.browser.decoder;

/**
 * 依据class对象构造对象实例的工厂实现
 */
public class ClassInstanceFactory<T> implements InstanceFactory<T> {

    private Class<? extends T> clazz;

    public ClassInstanceFactory(Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        // Needs an accessible no-argument constructor; otherwise this reflective call throws.
        return clazz.newInstance();
    }
}
