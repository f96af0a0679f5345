package com.bravadex.android.security;

public interface NativeLibLoader {
    /**
     * lib proxy to load libraries.
     * @param libName the name of the desired shared library
     */
    void load(String libName);
}
