/*
 * Small java.io.File helpers that create directories, back up a database file by copying it with
 * FileUtils, and delete a file.
 */
package com.pelroria.capi.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/**
	 * 创建目录 dir 并返回其中的文件 fileName（fileName 为空时即目录本身）
	 */
	public static File getCaptureFile(String dir, String fileName) {
		File folder = new File(dir);
		// The mkdirs result is ignored, so an existing folder is fine, and a failure only shows
		// when the returned file is opened.
		folder.mkdirs();
		return new File(folder, fileName);
	}

	/**
	 * mode 1：把数据库文件 dbFile 备份到目录 destDir
	 */
	public static boolean BackupDataBase(Context context, int mode, File dbFile, File destDir) {
		// Any mode other than 1 returns false without copying anything.
		return mode == 1 && FileUtils.copyFileTo(dbFile.getPath(), destDir.getPath());
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 创建存放录音/照片的目录
	 */
	public static void makePhotoDocument(String dir) throws IOException {
		File folder = new File(dir);
		// Throws only when the path is not already a directory and mkdirs cannot create it.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("无法创建目录 " + dir);
		}
	}
}
