/*
 * Exposes a static switch that is on by default and can be read only within this package.
 */
package com.bravadex.android.security;

public class SecurityFlags {
    /**
     * switches of security sys.
     */
    private static boolean sEnabled = true;

    static boolean isEnabled() {
        return sEnabled;
    }
}
