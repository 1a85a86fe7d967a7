/*
 * Resolves the app's storage folders under one base folder, creating each folder on demand and
 * returning its absolute path. Every getter goes through subFolder and folder, which call mkdirs
 * each time. The context they use is static and shared: the one set by the last constructor call,
 * or the running application until then. deleteFile removes a file or a whole tree, and
 * getContentUri exposes a file through the FileProvider.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.sylefen.saas_reconfiguration.modules.base.SaasApplication;

import java.io.File;

/**
 * The app's storage folders: a "scho" folder in the app's external files directory with one
 * sub-folder per use, each created when asked for.
 */
public class FileUtils {

    /**
     * Shared by all callers; the constructor sets it for every user of the class.
     */
    private static Context mContext;

    public FileUtils(Context context) {
        // The application context is kept, so no Activity is held by this static field.
        mContext = context.getApplicationContext();
    }

    /**
     * The running application stands in until an instance is made, because Config reads the
     * config folder while SaasApplication starts, before it makes one.
     */
    private static Context context() {
        return mContext != null ? mContext : SaasApplication._app;
    }

    public static String getBaseStorageDirectory() {
        // getExternalFilesDir(null) is the app's own external files folder.
        return folder(new File(context().getExternalFilesDir(null), "scho"));
    }

    public static String getConfigDirectory() {
        return subFolder("config");
    }

    public static String getCacheDirectory() {
        return subFolder("cache");
    }

    public static String getTempDirectory() {
        return subFolder("temp");
    }

    public static String getCompressedUrlDirectory() {
        return subFolder("compressed");
    }

    /** Course data, e.g. the decrypted copies under "offline". */
    public static String getDataRootPath() {
        return subFolder("data");
    }

    public static String getDownloadDDirectory() {
        return subFolder("download");
    }

    public static String getImageStorageDirectory() {
        return subFolder("image");
    }

    public static String getKjCacheDirectory() {
        return subFolder("kjcache");
    }

    /** The address of a file through the manifest's FileProvider, which another app (the camera) may be granted. */
    public static Uri getContentUri(File file) {
        // The authority string must match the provider declared in the manifest, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(context(), "com.sylefen.saas_reconfiguration.fileprovider", file);
    }

    private static String subFolder(String name) {
        return folder(new File(getBaseStorageDirectory(), name));
    }

    private static String folder(File dir) {
        // mkdirs does nothing when the folder already exists, so a getter can be called again and
        // again.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unlistable folder, which ends the recursion
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children are removed first because a folder must be empty before it can be deleted.
        file.delete();
    }
}
