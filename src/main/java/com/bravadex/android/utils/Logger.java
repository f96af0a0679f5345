package com.bravadex.android.utils;

/**
 * The name some callers use for LogUtils: the same switch and the same calls.
 */
public class Logger extends LogUtils {
}
