// Stand-in for the ShareSDK library (cn.sharesdk, an outside sharing service, not rebuilt here): the app
// only initialises it before its own OnekeyShare hands the content to Android's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * initSDK is empty here, unlike ShareSDK's, which sets the SDK up.
 */
public class ShareSDK {

    /** Nothing to set up: no sharing platform is reached from here. */
    public static void initSDK(Context context) {
    }
}
