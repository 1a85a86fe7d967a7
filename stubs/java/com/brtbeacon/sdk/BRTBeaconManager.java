// Stand-in for the BRTBeacon SDK's manager. There is no Bluetooth here: ranging finds no beacons,
// so no listener is ever called.
package com.brtbeacon.sdk;

import android.content.Context;

import com.brtbeacon.sdk.callback.BRTBeaconManagerListener;

public class BRTBeaconManager {

    private static BRTBeaconManager instance;

    private boolean ranging;

    private BRTBeaconManager() {
    }

    /** One manager per process. */
    public static synchronized BRTBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new BRTBeaconManager();
        }
        return instance;
    }

    /** The app key would identify the app to the beacon service; nothing checks it here. */
    public void registerApp(String appKey) {
    }

    /** How long one ranging pass lasts, in milliseconds; no pass runs here. */
    public void setRangingTime(long rangingTime) {
    }

    /** Ranging finds nothing here, so the listener is never called. */
    public void setBRTBeaconManagerListener(BRTBeaconManagerListener listener) {
    }

    /** Would start the beacon scanning service; there is none here. */
    public void startService() {
    }

    /**
     * Ranging only sets the flag that isRanging reports; the SDK would scan and call the listener
     * on each pass.
     */
    public void startRanging() {
        ranging = true;
    }

    public void stopRanging() {
        ranging = false;
    }

    public boolean isRanging() {
        return ranging;
    }
}
