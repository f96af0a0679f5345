/*
 * Holds an optional static loader that NativeLoader uses instead of System.loadLibrary when it is
 * set.
 */
package com.bravadex.android.gif;

public class NativeLibraryHooks {
    static LibraryLoader loader;

    public interface LibraryLoader {
        /**
         * 加载给定的共享库。
         * @param libName 持有共享库的文件的名称
         */
        public void loadLibrary(String libName);
    }

}
