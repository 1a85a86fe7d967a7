/*
 * Wraps both file tasks with the same constant key, so a file encrypted here is read back only
 * through decryptFileAsync. Each call starts a new AsyncTask and returns at once, and results
 * arrive through the callback.
 */
package com.sylefen.saas_reconfiguration.commonUtils.secure;

import java.io.File;

/**
 * Encrypts downloaded course files and decrypts them for viewing, with the app's one AES key.
 */
public class SecureUtils {

	/** 16 bytes: AES-128. */
	private static final String KEY = "scho_course_file";

	public static void encryptFileAsync(File source, String dstPath, EncryptFileAsyncTask.EncryptCallback callback) {
		new EncryptFileAsyncTask(source, dstPath, KEY, callback).execute();
	}

	public static void decryptFileAsync(File source, String dstPath, DecryptFileAsyncTask.DecryCallback callback) {
		new DecryptFileAsyncTask(source, dstPath, KEY, callback).execute();
	}
}
