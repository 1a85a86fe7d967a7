/*
 * Decrypts a file with AES off the UI thread into a new file at filePath and reports through
 * DecryCallback. Progress travels as publishProgress values: (bytes, percent) pairs during the
 * copy, then one marker, -2 for success or -1 with the exception. onProgressUpdate maps these
 * markers to onSuccess or onFailure, while onStart comes first and onFinish last.
 */
package com.sylefen.saas_reconfiguration.commonUtils.secure;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class DecryptFileAsyncTask extends AsyncTask<Void, Object, File> {

	private File sourceFile;
	private String filePath;
	private String key;
	private DecryCallback callback;
	/**
	 * Starts true and is cleared only in the catch block, so onFinish reports false after any
	 * exception.
	 */
	private boolean success = true;

	public DecryptFileAsyncTask(File sourceFile, String filePath, String key, DecryCallback callback) {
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
		long processSize = 0;
		File toFile = null;
		CipherInputStream cin = null;
		FileOutputStream fos = null;
		try {
			long fileSize = sourceFile.length();
			FileInputStream fis = new FileInputStream(sourceFile);
			toFile = new File(filePath);
			fos = new FileOutputStream(toFile);
			// The key string's bytes are used directly as the AES key; a length the cipher rejects
			// makes init throw, which leads into the failure path below.
			SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			cin = new CipherInputStream(fis, cipher);
			byte[] buffer = new byte[cipher.getBlockSize()];
			for (int r = 0; (r = cin.read(buffer)) != -1;) {
				fos.write(buffer, 0, r);
				processSize += r;
				// Percent is measured against the encrypted file's size: for example, 4096 of
				// 16384 bytes gives 25.
				long percent = 100 * processSize / fileSize;
				publishProgress(processSize, percent);
			}
			fos.flush();
			fos.close();
			cin.close();
			publishProgress(-2l);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			publishProgress(-1l, e);
			// The partly written output is deleted, but its File reference is still returned to
			// onFinish; it is null only if the failure came before the output File was created.
			if (toFile != null) {
				toFile.delete();
			}
		}
		return toFile;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Element 0 is always a Long: -1 and -2 are the failure and success markers, and any other
		// value is a byte count followed by its percent.
		Long obj = (Long) values[0];
		if (obj == -1) {
			Exception e = (Exception) values[1];
			callback.onFailure(e);
		} else if (obj == -2) {
			callback.onSuccess();
		} else {
			long process = (Long) values[0];
			long percent = (Long) values[1];
			callback.onProcessing(process, percent);
		}
	}

	@Override
	protected void onPostExecute(File result) {
		callback.onFinish(success, result);
	}

	public interface DecryCallback {
		void onStart();

		void onProcessing(long process, long percent);

		void onSuccess();

		void onFailure(Exception e);

		void onFinish(boolean success, File result);
	}

}
