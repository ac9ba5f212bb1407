/*
 * Builds paths under the SunnyTask folder on external storage and creates missing directories on
 * request. Each getter that goes through makeDir returns the path as a string, not a File, and
 * creates the directory as a side effect, so callers can append a file name directly. deleteDir
 * removes a whole tree depth-first.
 */
package com.zalrino.sunnytask.utils;

import android.os.Environment;

import com.zalrino.sunnytask.config.Config;

import java.io.File;

/**
 * 本地目录：SD卡/SunnyTask/ 下的图片、缓存和各单元资源（目录以 "/" 结尾）
 */
public class FileUtils {

	/** 根目录 */
	public static String getSunnyTaskRootFile() {
		// The root itself is not created here; only the subfolder getters create directories.
		return Environment.getExternalStorageDirectory() + Config.MAIN_FOLDER_URL;
	}

	/** 图片目录（头像等），没有时创建 */
	public static String getImageDir() {
		return makeDir(getSunnyTaskRootFile() + "image/");
	}

	/** 缓存目录，没有时创建 */
	public static String getCacheDir() {
		return makeDir(getSunnyTaskRootFile() + "cache/");
	}

	/** 单元的图片目录，没有时创建 */
	public static String getUnitImageDir(String unitId) {
		// Same root as getSunnyTaskRootFile, with unitId and Config.IMG_FOLDER appended.
		return makeDir(Environment.getExternalStorageDirectory() + Config.MAIN_FOLDER_URL + unitId + Config.IMG_FOLDER);
	}

	public static boolean isExsitImage(String fileName) {
		// Even a plain existence check creates the image directory, because it goes through
		// getImageDir.
		return new File(getImageDir() + fileName).exists();
	}

	public static boolean isExsitUnitImage(String unitId, String fileName) {
		return new File(getUnitImageDir(unitId) + fileName).exists();
	}

	/** 删除目录及其下所有文件；目录不存在也算成功 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					// Stops at the first child that cannot be deleted, and the remaining entries
					// stay in place.
					if (!deleteDir(child)) {
						return false;
					}
				}
			}
		}
		// Runs only after the children are gone, because a non-empty directory cannot be deleted.
		// A path that does not exist counts as success.
		return !dir.exists() || dir.delete();
	}

	private static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The result of mkdirs is not checked, and the path is returned either way, so a
			// caller that needs the directory must check that it exists.
			dir.mkdirs();
		}
		return path;
	}
}
