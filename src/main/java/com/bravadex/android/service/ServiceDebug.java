/*
 * Holds a single global debug flag, false until code sets it.
 */
package com.bravadex.android.service;

public final class ServiceDebug {
    public static boolean DEBUG;
}
