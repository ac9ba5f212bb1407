/*
 * Runs on its own thread to check a downloaded course zip against its expected MD5, check free
 * space, and then extract its entries under Configure.folder_Res. When unzipTo is given, the
 * archive's root folder is renamed to it. The caller starts the thread and gets exactly one
 * Message on the given Handler, with the CourseInfo in obj. Each target path is checked against
 * the resource folder before anything is written, and any failure ends the run through the
 * exception branch.
 */
package com.king.reading.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.king.reading.data.CourseInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class Check_UnZip extends Thread {
	private CourseInfo info;
	private Handler handler;
	private String unzipTo;

	// 缓冲器
	private final int BUFFER_SIZE = 2048;

	/**
	 * 校验课程zip包的MD5并解压到资源目录
	 * 
	 * @param info
	 *            课程信息
	 * @param handler
	 *            接收结果的Handler
	 * @param unzipTo
	 *            替换解压后根目录的名称，为null时保持原名
	 */

	public Check_UnZip(CourseInfo info, Handler handler, String unzipTo) throws ZipException, IOException {
		this.info = info;
		this.handler = handler;
		this.unzipTo = unzipTo;
	}

	@Override
	public void run() {
		Message msg = new Message();
		File targeFile = new File(info.getZipPath());
		try {
			boolean checkMD5 = Utils.checkMd5(info.getMD5(), Utils.getFileMD5String(targeFile));
			if (checkMD5) {
				// Needs free space of at least three times the zip size on ROOT_DIRECTORY; for
				// example, a 100 MB zip needs 300 MB free.
				if (targeFile.length()*3 <= getAvaliableBytes()) {
					ZipInputStream zipIn = new ZipInputStream(new FileInputStream(targeFile));
					ZipEntry entry = null;
					String unZipFileName = null;
					String filePath = null;
					try {
					// For an archive with no entries, entry is null here, so reading its name
					// throws and the run reports -1.
					entry = zipIn.getNextEntry();
					// The first entry's name is the root that unzipTo renames. Only a leading
					// occurrence of that text in later paths is swapped.
					unZipFileName = entry.getName();
					while (entry != null) {
						
						if (unzipTo==null) {
							filePath = Configure.folder_Res + entry.getName();
						} else {
							// Example: with first entry "Book1/" and unzipTo "C12",
							// "Book1/page1/a.jpg" is written to folder_Res + "C12/page1/a.jpg".
							filePath = Configure.folder_Res + (entry.getName().startsWith(unZipFileName)
									? unzipTo + entry.getName().substring(unZipFileName.length()) : entry.getName());
						}
						// Runs before any write, so an entry such as "../x" throws before anything
						// reaches the disk.
						checkInsideRes(filePath, entry.getName());
						if (!entry.isDirectory()) {
							extractFile(zipIn, filePath);
						} else {
							File dir = new File(filePath);
							dir.mkdirs();
						}
						// closeEntry skips any unread bytes so that getNextEntry reads the next
						// header.
						zipIn.closeEntry();
						entry = zipIn.getNextEntry();
					}
					} finally {
						zipIn.close();
					}

					// Outcomes: DOWNLOAD_UNZIP_RESULT with arg1 1 for success, 0 for an MD5 mismatch, -1 for any
					// exception; UNZIP_NO_SPACE for too little space. The zip is deleted in every case
					// except too little space.
					info.setUnzipFileName(unZipFileName);
					msg.what = HandlerStrings.DOWNLOAD_UNZIP_RESULT;
					msg.arg1 = 1;//读取状态码
					msg.obj = info;
					handler.sendMessage(msg);
					deletZipFile(targeFile);
				} else {
					msg.what = HandlerStrings.UNZIP_NO_SPACE;
					msg.obj = info;
					handler.sendMessage(msg);
				}
			}else {
				msg.what = HandlerStrings.DOWNLOAD_UNZIP_RESULT;
				msg.arg1 = 0;//读取状态码
				msg.obj = info;
				handler.sendMessage(msg);
				deletZipFile(targeFile);
			}
		} catch (Exception e) {
			// Reached by errors from hashing, opening the zip, the path check or writing files.
			e.printStackTrace();
			msg.what = HandlerStrings.DOWNLOAD_UNZIP_RESULT;
			msg.arg1 = -1;//读取状态码
			msg.obj = info;
			handler.sendMessage(msg);
			deletZipFile(targeFile);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Comparing against base plus the separator
	 * stops a sibling folder such as "Res2" from passing the prefix test.
	 */
	private void checkInsideRes(String filePath, String entryName) throws IOException {
		String base = new File(Configure.folder_Res).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		if (!target.equals(base) && !target.startsWith(base + File.separator)) {
			throw new ZipException("Zip entry outside resource folder: " + entryName);
		}
	}

	/**
	 * Parent folders are created here, because an entry can come before any entry for its folder.
	 * Copies in 2048-byte chunks until read returns -1 at the end of the current entry.
	 */
	private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
		File parent = new File(filePath).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		try {
			byte[] bytesIn = new byte[BUFFER_SIZE];
			int read = 0;
			while ((read = zipIn.read(bytesIn)) != -1) {
				bos.write(bytesIn, 0, read);
			}
		} finally {
			bos.close();
		}

	}

	/**
	 * 删除zip文件
	 */
	private boolean deletZipFile(File file) {
		// Renames the file to its path with the current milliseconds appended, then deletes it; if
		// the rename fails, the original is deleted instead. Returns true in every case.
		final File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
		// 重命名失败时直接删除原文件
		final File target = file.renameTo(to) ? to : file;
		if (target.exists() && !target.delete()) {
			target.delete();
		}
		return true;
	}

	/**
	 * Free space is available blocks times block size. Before API 18, the int values are cast to
	 * long before multiplying; for example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which
	 * is beyond int range.
	 */
	@SuppressWarnings("deprecation")
	private long getAvaliableBytes() {
		String path = Configure.ROOT_DIRECTORY;
		StatFs sFs = new StatFs(path);
		long availableBytes = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBytes = sFs.getAvailableBlocksLong() * sFs.getBlockSizeLong();
		} else {
			availableBytes = (long) sFs.getAvailableBlocks() * sFs.getBlockSize();
		}
		return availableBytes;

	}

}
