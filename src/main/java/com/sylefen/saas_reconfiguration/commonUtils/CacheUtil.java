/*
 * Deletes one named cache entry, file or folder alike.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import java.io.File;

/**
 * Named caches, each a file or folder in the cache folder.
 */
public class CacheUtil {

    public static void deleteCache(String name) {
        // deleteFile recurses, so a folder entry goes with all its contents.
        FileUtils.deleteFile(new File(FileUtils.getCacheDirectory(), name));
    }
}
