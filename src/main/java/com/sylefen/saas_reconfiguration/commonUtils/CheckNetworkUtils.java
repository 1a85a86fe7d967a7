/*
 * Answers whether the device is online, and whether over Wi-Fi, using the caller's context.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device, read through the given context.
 */
public class CheckNetworkUtils {

    public static boolean IsNetworkAvailable(Context context) {
        // Connectivity is read fresh on every call, so the answer reflects the moment of asking.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True when the device is online through Wi-Fi. */
    public static boolean IsWifiAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Null when no network is active; both public checks treat that as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
