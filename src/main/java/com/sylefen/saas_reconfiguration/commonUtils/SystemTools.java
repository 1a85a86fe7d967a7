/*
 * Tells whether the device is online, and whether over Wi-Fi, through the application context, so
 * no caller Context is needed.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sylefen.saas_reconfiguration.modules.base.SaasApplication;

/**
 * Network state of the device, read through the running application.
 */
public class SystemTools {

    public static boolean checkNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A null network means no active connection, and counts as offline.
        return info != null && info.isConnected();
    }

    /** True when the device is online through Wi-Fi. */
    public static boolean checkWifiAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        // SaasApplication._app must be set before either check runs.
        ConnectivityManager cm = (ConnectivityManager) SaasApplication._app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
