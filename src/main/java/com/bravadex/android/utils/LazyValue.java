/*
 * Creates the value on the first get via double-checked locking and caches it; later arguments are
 * ignored, and a null result is created again.
 */
package com.bravadex.android.utils;

public abstract class LazyValue<T> {

	private volatile T value;

	public final T get(Object... objects) {
		if (value == null) {
			synchronized (this) {
				if (value == null) {
					value = create(objects);
				}
			}
		}
		return value;
	}

	protected abstract T create(Object... objects);
}
