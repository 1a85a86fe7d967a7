/*
 * Builds count hex colour strings by linear blending in two halves: LOW to MIDDLE for the first
 * half, MIDDLE to HIGH for the second.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

/**
 * Colours for bands shown side by side (e.g. the levels of an evaluation, lowest first): count
 * colours as "#RRGGBB", evenly spaced from red over orange to green.
 */
public class ColorUtils {

    private static final int[] LOW = {0xF9, 0x48, 0x25};
    private static final int[] MIDDLE = {0xFF, 0xB3, 0x00};
    private static final int[] HIGH = {0x08, 0xC7, 0x82};

    public static String[] decodecolor(int count) {
        // A count of zero or less gives an empty array.
        String[] colors = new String[Math.max(count, 0)];
        for (int i = 0; i < colors.length; i++) {
            // With count 3, t is 0, 0.5 and 1, giving "#F94825", "#FFB300" and "#08C782"; with
            // count 1, t is 1, so the single colour is HIGH.
            float t = colors.length == 1 ? 1f : (float) i / (colors.length - 1);
            int[] from = t <= 0.5f ? LOW : MIDDLE;
            int[] to = t <= 0.5f ? MIDDLE : HIGH;
            float f = t <= 0.5f ? t * 2 : (t - 0.5f) * 2;
            StringBuilder sb = new StringBuilder("#");
            for (int c = 0; c < 3; c++) {
                sb.append(String.format("%02X", Math.round(from[c] + (to[c] - from[c]) * f)));
            }
            colors[i] = sb.toString();
        }
        return colors;
    }
}
