/*
 * Returns a fresh random (version 4) UUID string on each call.
 */
package com.pelroria.capi.utils;

import java.util.UUID;

public class GUIDUtil {

	/**
	 * 新的唯一标识（UUID），用作答卷、随机样本、轨迹的 id 和录音、图片的文件名
	 */
	public static String getGuidStr() {
		return UUID.randomUUID().toString();
	}
}
