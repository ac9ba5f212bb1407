/*
 * Computes a file's MD5 as 32 lowercase hex characters by streaming it in 8 KB blocks, and
 * compares a computed digest with an expected one, ignoring case.
 */
package com.zalrino.sunnytask.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 校验（下载的更新包）
 */
public class Util {

	/** 文件的 MD5（小写十六进制） */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so that callers only deal with IOException.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			// Closed in finally, so a read error does not leave the file open.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// b & 0xff maps a negative byte into 0–255, e.g. -1 becomes ff, and %02x pads 10 to
			// 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 算出的 MD5 与服务器给的 MD5 是否一致（不分大小写） */
	public static boolean checkPassword(String md5, String expectedMd5) {
		return md5.equalsIgnoreCase(expectedMd5);
	}
}
