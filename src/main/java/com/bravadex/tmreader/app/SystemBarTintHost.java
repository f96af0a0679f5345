package com.bravadex.tmreader.app;

/**
 * A page or activity that owns the status bar tint.
 */
public interface SystemBarTintHost {
    BaseSystemBarTintManager getSystemBarTintManager();
}
