/*
 * Two static cache helpers: one empties Fresco's memory and disk image caches, the other deletes
 * the files directly inside a directory.
 */
package com.king.reading.application;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/** 清除 Fresco 的内存和磁盘图片缓存（课程更新后封面和页面图片要重新读取） */
	public static void cleanFrescoImageCache() {
		Fresco.getImagePipeline().clearCaches();
	}

	/** 删除目录下的文件（不删子目录及目录本身） */
	public static void deleteFilesByDirectory(File directory) {
		if (directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
