/*
 * Stores the theme colour in SPUtils and manages the theme background file. It also picks the
 * 1280*720 entry out of a server image map. Several methods take a Context that the body never
 * uses.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.config.Config;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The organisation's theme: a colour kept in the settings (THEME_BLUE until one is set) and an
 * optional title-bar background image, themebackground.png in the config directory.
 */
public class ThemeUtils {

    private static final String KEY_THEME_COLOR = "themeColor";
    private static final String THEME_BACKGROUND = "themebackground.png";
    /** The image size the app asks for in the server's size-keyed image lists. */
    private static final String SIZE = "1280*720";

    public static void setThemeColor(Context context, int color) {
        // Saved as an int colour; the context argument is not used.
        SPUtils.setValue(KEY_THEME_COLOR, color);
    }

    @SuppressWarnings("deprecation")
    public static int getThemeColor(Context context) {
        // THEME_BLUE is resolved from resources only as the fallback for a missing key.
        return SPUtils.getInt(KEY_THEME_COLOR, context.getResources().getColor(R.color.THEME_BLUE));
    }

    /** Deletes the saved background image. */
    public static void clearDrawable(Context context) {
        themeBackgroundFile().delete();
    }

    /** The URL of the theme image in the app's size, or null when the theme has none in it. */
    public static String checkThemeBackgroundSize(Map<String, List<String>> themeImage) {
        // Only the first URL under the "1280*720" key is used; a missing or empty list gives null.
        List<String> urls = themeImage.get(SIZE);
        if (urls == null || urls.isEmpty()) {
            return null;
        }
        return urls.get(0);
    }

    public static boolean checkIsHaveThemeBackground(Context context) {
        return themeBackgroundFile().exists();
    }

    public static Drawable getThemeBackground(Context context) {
        // createFromPath gives null when the file is missing or cannot be decoded.
        return Drawable.createFromPath(themeBackgroundFile().getPath());
    }

    private static File themeBackgroundFile() {
        return new File(Config.CONFIG_FILE_PATH, THEME_BACKGROUND);
    }
}
