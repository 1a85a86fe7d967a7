/*
 * Encrypts a file on a background thread and reports to an EncryptCallback on the UI thread.
 * onPreExecute calls onStart, and doInBackground streams the source through an AES
 * CipherOutputStream in 8192-byte chunks, publishing progress as it goes. onProgressUpdate routes
 * each published tuple, by its first value, to onProcessing, onSuccess or onFailure. onPostExecute
 * ends the run with onFinish and the shared success flag.
 */
package com.sylefen.saas_reconfiguration.commonUtils.secure;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-encrypts sourceFile into filePath, the counterpart of DecryptFileAsyncTask. A failed output
 * file is deleted.
 */
public class EncryptFileAsyncTask extends AsyncTask<Void, Object, File> {

	private File sourceFile;
	private String filePath;
	private String key;
	private EncryptCallback callback;
	/**
	 * Starts true; only the catch block clears it, and onPostExecute hands it to onFinish.
	 */
	private boolean success = true;

	public EncryptFileAsyncTask(File sourceFile, String filePath, String key, EncryptCallback callback) {
		this.sourceFile = sourceFile;
		this.filePath = filePath;
		this.key = key;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onStart();
	}

	@Override
	protected File doInBackground(Void... params) {
		File toFile = null;
		try {
			long fileSize = sourceFile.length();
			FileInputStream fis = new FileInputStream(sourceFile);
			toFile = new File(filePath);
			// Creates any missing parent directories so the FileOutputStream can open the target
			// path.
			toFile.getParentFile().mkdirs();
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
			CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(toFile), cipher);
			byte[] buffer = new byte[8192];
			long processSize = 0;
			for (int r; (r = fis.read(buffer)) != -1;) {
				cos.write(buffer, 0, r);
				processSize += r;
				// Sends (total, done), e.g. a 20000-byte file gives 8192, 16384, then 20000 as
				// done.
				publishProgress(fileSize, processSize);
			}
			fis.close();
			// Closing the cipher stream writes the final padded block; the output is incomplete
			// until this returns.
			cos.close();
			// A lone -2 tells onProgressUpdate that encryption finished.
			publishProgress(-2L);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			// -1 marks failure, with the exception as the second value.
			publishProgress(-1L, e);
			if (toFile != null) {
				toFile.delete();
			}
		}
		// After a failure this is the deleted file, or null if the exception came before it was
		// created, so callers should check isSuccess.
		return toFile;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The first value is a code: -1 for failure, -2 for success, otherwise the total size,
		// with the processed size second.
		long obj = (Long) values[0];
		if (obj == -1) {
			callback.onFailure((Exception) values[1]);
		} else if (obj == -2) {
			callback.onSuccess();
		} else {
			callback.onProcessing(obj, (Long) values[1]);
		}
	}

	@Override
	protected void onPostExecute(File result) {
		callback.onFinish(success, result);
	}

	public interface EncryptCallback {
		void onStart();

		void onProcessing(long totalSize, long currentSize);

		void onSuccess();

		void onFailure(Exception e);

		void onFinish(boolean isSuccess, File encryptedFile);
	}
}
