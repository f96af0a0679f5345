/*
 * Produces new instances of T; creation may fail with reflective exceptions.
 */
package com.bravadex.tmreader.ui.image.browser.decoder;

/**
 *  构造对象实例的工厂
 */
public interface InstanceFactory<T> {
    T create() throws IllegalAccessException, InstantiationException;
}
