/*
 * Wraps android.util.Log so that nothing is written until setDebugFlag(true), since DBG starts
 * false. The overloads that take a tag append it to the "Alitts" prefix, e.g. tag "PlayControl"
 * logs under "AlittsPlayControl".
 */
package com.alibaba.idst.nls.tts;

import android.util.Log;

/**
 * A wrapper class for Log, to control the logging. 
 *
 */
class Logger {

  /**
   * Static, so one setDebugFlag call switches logging for every caller of this class.
   */
  private static boolean DBG;
  private static final String TAG = "Alitts";

  // We should disable logging with DBG before release.

  public static void setDebugFlag(boolean dbg) {
    Logger.DBG = dbg;
  }

  public static void i(String s) {
    if (Logger.DBG) Log.i(Logger.TAG, s);
  }
  
  public static void i(String tag, String s) {
	    if (Logger.DBG) Log.i(Logger.TAG+tag, s);
  }

  public static void d(String s) {
    if (Logger.DBG) Log.d(Logger.TAG, s);
  }
  
  public static void d(String tag, String s) {
	    if (Logger.DBG) Log.d(Logger.TAG+tag, s);
  }

  public static void d(String s, Throwable e) {
    if (Logger.DBG) Log.d(Logger.TAG, s, e);
  }

  public static void e(String s) {
    if (Logger.DBG) Log.e(Logger.TAG, s);
  }
  
  public static void e(String tag,String s) {
	    if (Logger.DBG) Log.e(Logger.TAG+tag, s);
  }

  public static void e(String s, Throwable e) {
    if (Logger.DBG) Log.e(Logger.TAG, s, e);
  }
}
