/*
 * Holds one global, mutable debug switch that is false until code sets it.
 */
package com.bravadex.android.ui.common;

public class DebugFlags {
    public static boolean DEBUG;
}
