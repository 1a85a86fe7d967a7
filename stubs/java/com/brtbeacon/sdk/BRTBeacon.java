// Stand-in for the BRTBeacon SDK's beacon: one Bluetooth beacon seen while ranging.
package com.brtbeacon.sdk;

/**
 * Only the UUID is kept here; the SDK's beacon also reports major, minor and signal strength.
 */
public class BRTBeacon {

    private final String uuid;

    public BRTBeacon(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
