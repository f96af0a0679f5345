/*
 * Gives the SDK static access to the native engine: the shared ReadEngine instance, the engine's
 * version string, and a way to load the engine's native libraries through a caller-supplied
 * NativeLoader.
 */
package com.bravadex.android.readsdk.athena;

import com.bravadex.android.readsdk.api.NativeLoader;
import com.bravadex.athena.Athena;
import com.bravadex.athena.AthenaLoader;

public class AthenaHelper {

    static ReadEngine getEngine() {
        return AthenaReadEngine.getInstance();
    }

    public static String getVersion() {
        return Athena.athGetVersion();
    }

    /**
     * Sets the loader used for the native libraries.
     */
    public static void setSoLoader(final NativeLoader loader) {
        // Wraps the given loader in the engine's adapter type; each library name is forwarded
        // unchanged and the loader's boolean result is passed back.
        AthenaLoader.setSoLoaderAdapter(new AthenaLoader.ISoLoaderAdapter() {
            @Override
            public boolean loadSo(String libName) {
                return loader.loadSo(libName);
            }
        });
    }
}
