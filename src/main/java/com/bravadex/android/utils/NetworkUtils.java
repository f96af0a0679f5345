/*
 * Tells whether the device is online and over which kind of network, either from the override held
 * in sDebugNetType or from ConnectivityManager's active NetworkInfo. Mobile connections are sorted
 * by TelephonyManager subtype into 2g, 3g, 4g or plain mobile. The variants without a Context take
 * it from AppContextHolder. isWifiNetwork and isMobileNetwork both go through getNetworkType, so
 * an override steers them too. getIpAddress walks the network interfaces and getCp asks
 * TelephonyManager for the SIM operator; neither one reads the override.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network state from ConnectivityManager. The type names ("wifi", "2g", "3g", "4g", "mobile",
 * "nonet", "unknown") are the ones the developer settings offer; a type set there overrides the
 * one the system reports until it is set back to null.
 */
public final class NetworkUtils {

    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_4G = "4g";
    public static final String NETWORK_TYPE_MOBILE = "mobile";
    public static final String NETWORK_TYPE_NONE = "nonet";
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";

    /**
     * null means no override is set. setDebugNetType turns "" into null, so passing an empty
     * string clears the override instead of becoming a type.
     */
    private static String sDebugNetType;

    /**
     * Any non-empty string is stored as it is, including names outside the listed constants, and
     * getNetworkType then returns it word for word.
     */
    public static void setDebugNetType(String netType) {
        sDebugNetType = TextUtils.isEmpty(netType) ? null : netType;
    }

    public static void setNetType(String netType) {
        setDebugNetType(netType);
    }

    public static void setNetworkType(String netType) {
        setDebugNetType(netType);
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(AppContextHolder.getAppContext());
    }

    public static boolean isNetworkConnected(Context context) {
        // With an override, every value except "nonet" counts as connected. For example, "unknown"
        // or a misspelt "wfi" gives true.
        if (sDebugNetType != null) {
            return !NETWORK_TYPE_NONE.equals(sDebugNetType);
        }
        // A null context gives null info, and so false.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static String getNetType(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkType(Context context) {
        if (sDebugNetType != null) {
            return sDebugNetType;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network, or one that is not yet connected, reads as "nonet".
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        }
        // Any type other than wifi or mobile, such as ethernet, is reported as "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_TYPE_UNKNOWN;
        }
        // The subtype picks the generation: for example, NETWORK_TYPE_HSPA gives "3g" and
        // NETWORK_TYPE_LTE gives "4g". Subtypes not listed here fall through to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWORK_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_4G;
            default:
                return NETWORK_TYPE_MOBILE;
        }
    }

    public static boolean isWifiNetwork() {
        return NETWORK_TYPE_WIFI.equals(getNetworkType(AppContextHolder.getAppContext()));
    }

    public static boolean isWifiConnected() {
        return isWifiNetwork();
    }

    /**
     * Connected, and not over wifi.
     */
    public static boolean isMobileNetwork() {
        // With an override of "2g", isNetworkConnected is true and isWifiNetwork is false, so this
        // returns true. An override of "nonet" gives false.
        return isNetworkConnected() && !isWifiNetwork();
    }

    /**
     * The first IPv4 address of a non-loopback interface, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // The null check covers the case where getNetworkInterfaces finds no interfaces; the
            // method then ends with "".
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The result follows the enumeration order of interfaces and addresses, not
                    // which network is active. IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The carrier of the SIM (MCC + MNC), or "" when unknown.
     */
    public static String getCp() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContextHolder.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator is called twice. A null result, or any exception thrown in this
            // block, gives "".
            if (tm != null && tm.getSimOperator() != null) {
                return tm.getSimOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // The service is looked up through the application context rather than the context passed
        // in.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
