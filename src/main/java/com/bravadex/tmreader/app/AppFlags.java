package com.bravadex.tmreader.app;

/**
 * Process-wide switches: {@link #initialized} is whether WebView contents debugging is on
 * (DevelopConfig sets it, the browser reads it).
 */
public class AppFlags {
    public static boolean initialized;
}
