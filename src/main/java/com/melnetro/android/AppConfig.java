/*
 * Holds a global debug switch, off by default and reassignable at runtime.
 */
package com.melnetro.android;

public final class AppConfig {

    public static boolean DEBUG = false;
}
