/*
 * Classifies the active network into one of six int codes, which NetBroadcastReceiver turns into
 * labels. getNetworkType asks ConnectivityManager for the active NetworkInfo and returns NONE when
 * there is none or it is not connected. Otherwise it returns WIFI for Wi-Fi and UNKNOWN for any
 * other non-mobile transport, and for mobile it maps the TelephonyManager subtype to a generation.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the active network: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 unknown.
 */
public final class NetworkUtils {

    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int UNKNOWN = 5;

    private NetworkUtils() {
    }

    public static int getNetworkType(Context context) {
        try {
            // A missing ConnectivityManager is treated like having no active network, so the
            // result is NONE.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return WIFI;
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return UNKNOWN;
            }
            // For example subtype NETWORK_TYPE_HSPA gives NET_3G (3); NETWORK_TYPE_NR and any
            // other subtype not listed below fall to UNKNOWN.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NET_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NET_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NET_4G;
                default:
                    return UNKNOWN;
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when the network-state permission is not
            // held, is logged and reported as NONE rather than UNKNOWN.
            e.printStackTrace();
            return NONE;
        }
    }
}
