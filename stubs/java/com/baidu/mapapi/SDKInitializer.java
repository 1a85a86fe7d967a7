// Stand-in for the Baidu map SDK's start-up call; there is no map service here, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

/**
 * initialize is empty here, unlike Baidu's, which starts the map SDK.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
