/*
 * Posts runnables to the main looper through one shared Handler, either at once or after a delay,
 * so work posted from any thread runs on the main thread; null runnables are dropped without
 * error.
 */
package com.bravadex.tmreader.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * <p>
 * 静态处理器
 */
public class MainThreadHandler {
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * 在主线程运行
   */
  public static void post(Runnable runnable) {
    if (runnable != null) {
      mainHandler.post(runnable);
    }
  }

  public static void postDelayed(Runnable runnable, long delayMillis) {
    if (runnable != null) {
      mainHandler.postDelayed(runnable, delayMillis);
    }
  }
}
