/*
 * Loads the native "athena" library through a replaceable adapter; the default calls
 * System.loadLibrary and turns any Error into false. After a successful load, later calls return
 * at once, and after a failure the next call tries again.
 */
package com.bravadex.athena;

public class AthenaLoader {

    public interface ISoLoaderAdapter {
        /**
         * Load so library adapter
         *
         * @param soName just name of the so
         * @return true: success, false: fail
         */
        boolean loadSo(String soName);
    }

    private static class DefaultSoLoader implements ISoLoaderAdapter {
        @Override
        public boolean loadSo(String soName) {
            try {
                System.loadLibrary(soName);
                return true;
            } catch (Error e) {
                return false;
            }
        }
    }

    private static boolean sLoadSuccess = false;
    private static ISoLoaderAdapter sLoaderAdapter;

    public static void setSoLoaderAdapter(ISoLoaderAdapter adapter) {
        sLoaderAdapter = adapter;
    }

    /**
     * The default adapter is created only here, so an adapter set before the first call replaces
     * it, and one set after a successful load is never used.
     */
    public static void autoLoadLibrary() {
        if (sLoadSuccess) {
            return;
        }
        if (sLoaderAdapter == null) {
            sLoaderAdapter = new DefaultSoLoader();
        }
        sLoadSuccess = sLoaderAdapter.loadSo("athena");
    }

}
