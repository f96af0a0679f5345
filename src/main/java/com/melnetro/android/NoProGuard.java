package com.melnetro.android;

/**
 * Marker for classes and interfaces whose names must survive code shrinking (they are reached
 * by reflection or by name, e.g. from JavaScript or JSON).
 */
public interface NoProGuard {
}
