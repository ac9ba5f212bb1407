/*
 * Unpacks a zip file into a directory on a background thread and reports back on the UI thread.
 * doInBackground writes every entry and remembers the name of the last file written. onPostExecute
 * either posts message 0x1111113 with that name under "filename" to the caller's Handler or, on a
 * null result, shows a failure toast on the activity.
 */
package com.zalrino.sunnytask.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压更新包到目标目录，完成后发 0x1111113，Bundle "filename" 为解出的（最后一个）文件名；失败时提示
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "ZipExtractorTask";
	private final File input;
	private final File output;
	private final Activity activity;
	private final Handler handler;

	public ZipExtractorTask(String in, String out, Activity activity, Handler handler) {
		input = new File(in);
		output = new File(out);
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String fileName = null;
		ZipFile zip = null;
		try {
			zip = new ZipFile(input);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(output, entry.getName());
				// Canonical paths resolve ".." and links, so an entry "../x" under /a/out resolves
				// to /a/x and is refused. Appending the separator keeps /a/out2 from passing as
				// inside /a/out.
				String destPath = output.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					// Throwing aborts the whole extraction; files already written stay on disk.
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An entry may arrive without its directory entries, so parent directories are
				// created for each file.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed in finally, so each entry's streams close even when
					// the copy fails.
					out.close();
					in.close();
				}
				// Only file entries set the name, so a zip holding only directories returns null
				// and is reported as a failure.
				fileName = entry.getName();
			}
		} catch (IOException e) {
			Log.e(TAG, "解压失败", e);
			// Any error discards the name, so onPostExecute reports failure even if earlier
			// entries were extracted.
			fileName = null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭失败", e);
				}
			}
		}
		return fileName;
	}

	@Override
	protected void onPostExecute(String fileName) {
		// Runs on the UI thread after doInBackground returns.
		if (fileName == null) {
			Toast_Util.ToastString(activity, "解压失败");
			return;
		}
		Message msg = handler.obtainMessage(0x1111113);
		Bundle bundle = new Bundle();
		bundle.putString("filename", fileName);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
