package com.melnetro.android.common.security;

/**
 * Compares a file's expected hash with the one computed locally.
 */
public class SignChecker {

    /** True when both hex digests are the same, whatever their letter case. */
    public static boolean isSameSign(String expected, String actual) {
        return expected != null && expected.equalsIgnoreCase(actual);
    }
}
