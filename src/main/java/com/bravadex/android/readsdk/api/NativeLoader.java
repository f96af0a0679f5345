/*
 * Callback that loads a native library from a path and reports success.
 */
package com.bravadex.android.readsdk.api;

public interface NativeLoader {

    boolean loadSo(String path);
}
