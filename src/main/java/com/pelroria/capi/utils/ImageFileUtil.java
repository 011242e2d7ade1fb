/*
 * Decodes the image file at a path into a Bitmap through BitmapFactory, at full size with no
 * decode options.
 */
package com.pelroria.capi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFileUtil {

	/**
	 * 读取 SD 卡上的图片文件，文件不存在或无法解码时返回 null
	 */
	public static Bitmap readSDCardImageFileToBitmap(String absolutePath) {
		return BitmapFactory.decodeFile(absolutePath);
	}
}
