/*
 * Loads a bitmap from a file path, returning null when the path is null or no file exists there.
 */
package com.dornenex.es.constant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片工具
 *
 */
public class imageUtil {

	/**
	 * 从文件路径读取图片，文件不存在时返回 null
	 */
	public static Bitmap getBitmapfromPath(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

}
