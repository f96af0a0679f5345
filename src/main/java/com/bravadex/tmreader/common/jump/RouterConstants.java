/*
 * Holds string names for app-open URIs; OpenHandler.dispatchUri reads host and paramsKey.
 */
package com.bravadex.tmreader.common.jump;

public class RouterConstants {

    public static String host = "openapp";

    public static String from = "from";
    public static String paramsKey = "params";

    public static String module = "module";
}
