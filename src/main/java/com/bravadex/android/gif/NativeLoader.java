/*
 * Loads a native library through the hook loader if one is set, otherwise through
 * System.loadLibrary, printing a link failure instead of throwing it.
 */
package com.bravadex.android.gif;

class NativeLoader {

	static void loadLibrary(String libName) {
		if (NativeLibraryHooks.loader != null) {
			NativeLibraryHooks.loader.loadLibrary(libName);
		} else {
			try {
				System.loadLibrary(libName);
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
	}
}
