/*
 * Gives a path for a new photo, creating the folder if needed; calls within the same millisecond
 * get the same name.
 */
package com.dornenex.es.util;

import android.os.Environment;

import java.io.File;

/**
 * 其他工具
 *
 */
public class Tool {

	/**
	 * 拍照用的新图片路径：SD 卡 HealthScale/photo/ 下，以时间命名
	 */
	public static String randomImage() {
		File dir = new File(Environment.getExternalStorageDirectory(), "HealthScale/photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
	}

}
