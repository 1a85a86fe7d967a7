package com.sylefen.saas_reconfiguration.modules.circle.util;

import android.content.Context;

import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;

/**
 * The circle settings an org switches on or off, kept in SPUtils.
 */
public class CircleParamsUtils {

    /** Puts the circle settings back to their defaults, as at a new sign-in. */
    public static void clearParams(Context context) {
        SPUtils.setValue("circle_anonymous_allowed", true);
    }
}
