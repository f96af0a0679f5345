/*
 * Carries an optional NativeLibLoader, which NativeLoader.init reads straight from the
 * package-private field.
 */
package com.bravadex.android.security;

public class LoaderConfig {
    NativeLibLoader loader;

    public void setLoader(NativeLibLoader loader) {
        this.loader = loader;
    }
}
