/*
 * Removes a single image file from the app's config folder.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import java.io.File;

/**
 * Helpers for the image files the app keeps.
 */
public class BitmapUtils {

    /** Deletes the named image from the config folder when it is there. */
    public static void delIsExistFile(String fileName) {
        // getConfigDirectory creates the folder when missing, so the exists check is what guards
        // the delete.
        File file = new File(FileUtils.getConfigDirectory(), fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
