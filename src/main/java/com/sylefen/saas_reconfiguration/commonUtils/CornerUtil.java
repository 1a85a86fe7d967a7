/*
 * Gives a button a solid, rounded background drawable, in either the theme colour or a colour
 * resource; both public methods go through one builder.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

/**
 * Rounded solid backgrounds for buttons.
 */
public class CornerUtil {

    /**
     * In dp; turned into pixels per screen density when applied.
     */
    private static final float RADIUS_DP = 5;

    /** Rounded background in the theme colour. */
    public static void setButtonColor(Button button, Context context) {
        setBackground(button, ThemeUtils.getThemeColor(context), context);
    }

    /** Rounded background in the colour resource colorRes. */
    @SuppressWarnings("deprecation")
    public static void setButtonColor(Button button, int colorRes, Context context) {
        setBackground(button, context.getResources().getColor(colorRes), context);
    }

    @SuppressWarnings("deprecation")
    private static void setBackground(Button button, int color, Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // On a density-2 screen the corners get a 10 px radius.
        drawable.setCornerRadius(RADIUS_DP * context.getResources().getDisplayMetrics().density);
        // Replaces the button's whole background, including any pressed-state drawable it had.
        button.setBackgroundDrawable(drawable);
    }
}
