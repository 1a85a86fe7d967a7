/*
 * Stops a service by its class and logs whether it had been running.
 */
package com.sylefen.saas_reconfiguration.bdpush.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stops one of the app's services by class.
 */
public class StopServiceUtil {

    public static void stopService(Context context, String name, Class<?> service) {
        // stopService gives true only when the service was running, which picks the log wording;
        // name only labels the log line.
        boolean stopped = context.stopService(new Intent(context, service));
        Log.d("StopServiceUtil", name + (stopped ? " stopped" : " was not running"));
    }
}
