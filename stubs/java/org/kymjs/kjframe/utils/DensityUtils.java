// Stand-in for the KJFrame library's screen-size helper.
package org.kymjs.kjframe.utils;

import android.content.Context;

public class DensityUtils {

    /** Screen width in pixels. */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
