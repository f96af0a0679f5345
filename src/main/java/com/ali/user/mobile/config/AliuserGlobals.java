/*
 * Process-wide static flags, both false by default and writable from anywhere.
 */
package com.ali.user.mobile.config;

public class AliuserGlobals
{
  public static boolean isOceanSDK = false;
  public static boolean NEED_ACCS_LOGIN = false;
}
