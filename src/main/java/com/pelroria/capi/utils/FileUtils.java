/*
 * Stream and file copy helpers, all ending in copy, which moves 8 KB at a time and closes both
 * streams. copyAssets walks an asset directory recursively, and copyFileTo copies one file into a
 * directory under the same name.
 */
package com.pelroria.capi.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * 把 assets 下的目录 assetDir 递归复制到目录 destDir
	 */
	public static void copyAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			for (String name : assets.list(assetDir)) {
				String path = assetDir + "/" + name;
				// An asset path that lists entries is treated as a folder; anything else is opened
				// as a file.
				if (assets.list(path).length > 0) {
					// Subfolder paths are built by appending the name and a slash, so destDir must
					// end with a separator; for example, dest/ and sub give dest/sub/.
					copyAssets(context, path, destDir + name + "/");
				} else {
					copy(assets.open(path), new FileOutputStream(FileUtil.getCaptureFile(destDir, name)));
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "copyAssets " + assetDir, e);
		}
	}

	/**
	 * 把文件 srcPath 复制到目录 destDir，文件名不变
	 */
	public static boolean copyFileTo(String srcPath, String destDir) {
		if (srcPath == null) {
			return false;
		}
		File src = new File(srcPath);
		File dest = FileUtil.getCaptureFile(destDir, src.getName());
		try {
			// Comparing canonical paths avoids copying a file onto itself, which would truncate it
			// before it is read; that case still returns true.
			if (!dest.getCanonicalPath().equals(src.getCanonicalPath())) {
				copy(new FileInputStream(src), new FileOutputStream(dest));
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copyFileTo " + srcPath, e);
			return false;
		}
	}

	/**
	 * 复制流，完成后关闭两者
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed in finally, even when reading or writing throws.
			in.close();
			out.close();
		}
	}
}
