/*
 * Answers connectivity questions from the system ConnectivityManager's active network. checkNet
 * reports whether that network is connected, isWifi whether it is Wi-Fi according to its type
 * name, and getSelfNetworkType sorts it into one of four int codes. Only checkNet catches
 * exceptions and handles a missing service, and it reports any failure as offline. The other two
 * methods assume the service is present and let any exception reach the caller.
 */
package com.evtenix.game.issue.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evtenix.game.issue.util.YXLog;

public class YXNetManager {

    public static boolean checkNet(Context context) {
        boolean flag = false;
        ConnectivityManager connectivity;
        try {
            connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Requires both isConnected and the CONNECTED state; a network that is only
                // connecting counts as offline.
                if (info != null && info.isConnected()
                        && info.getState() == NetworkInfo.State.CONNECTED) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing permission, is reported as not connected instead of
            // being thrown.
            flag = false;
        }
        return flag;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connMng = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInf = connMng.getActiveNetworkInfo();
        // Uses a case-sensitive match on "WIFI", while getSelfNetworkType ignores case in the same
        // check.
        return netInf != null && "WIFI".equals(netInf.getTypeName());
    }

    /**
     * Codes returned by getSelfNetworkType; G3_NETWORK covers every faster mobile type listed
     * below, including LTE and NR.
     */
    public static final int NO_NETWORK = 0;
    public static final int WIFI_NETWORK = 1;
    public static final int EDGE_NETWORK = 2;
    public static final int G3_NETWORK = 3;

    public static int getSelfNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Stays -1 when there is no active network, which matches none of the subtypes below.
        int subType = -1;
        if (activeNetInfo != null) {
            subType = activeNetInfo.getSubtype();
        }

        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if ("WIFI".equalsIgnoreCase(activeNetInfo.getTypeName())) {
                return WIFI_NETWORK;
            } else {
                if ("MOBILE".equalsIgnoreCase(activeNetInfo.getTypeName())) {
                    // Each listed 3G, 4G or 5G subtype maps to G3_NETWORK; any other mobile
                    // subtype, such as GPRS, EDGE or an unknown value, maps to EDGE_NETWORK.
                    if ((subType == TelephonyManager.NETWORK_TYPE_UMTS)
                            || (subType == TelephonyManager.NETWORK_TYPE_HSDPA)
                            || (subType == TelephonyManager.NETWORK_TYPE_EVDO_A)
                            || (subType == TelephonyManager.NETWORK_TYPE_EVDO_B)
                            || (subType == TelephonyManager.NETWORK_TYPE_HSUPA)
                            || (subType == TelephonyManager.NETWORK_TYPE_HSPA)
                            || (subType == TelephonyManager.NETWORK_TYPE_HSPAP)
                            || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0)
                            || (subType == TelephonyManager.NETWORK_TYPE_LTE)
                            || (subType == TelephonyManager.NETWORK_TYPE_NR)) {
                        return G3_NETWORK;
                    } else {
                        return EDGE_NETWORK;
                    }
                }
            }
        }
        // A connected network that is neither Wi-Fi nor mobile ends here too and counts as
        // NO_NETWORK; the mobile network info is used only for this log line.
        if (netInfo != null) {
            YXLog.v("NetworkMonitor", netInfo.getTypeName());
        }
        return NO_NETWORK;

    }
}
