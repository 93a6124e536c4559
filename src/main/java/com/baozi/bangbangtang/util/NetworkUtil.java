/*
 * Classifies the active network from the ConnectivityManager into one of five constants. No
 * connection gives NETWORK_NONE, Wi-Fi gives NETWORK_WIFI, and a mobile connection is sorted by
 * its subtype into 2G, 3G or 4G.
 */
package com.baozi.bangbangtang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型：0 无网络，1 2G，2 3G，3 4G，4 WiFi
 */
public class NetworkUtil {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_WIFI = 4;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Wi-Fi is checked first because the subtype only describes mobile networks.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Any subtype not listed above, including unknown ones, counts as 3G.
            default:
                return NETWORK_3G;
        }
    }
}
