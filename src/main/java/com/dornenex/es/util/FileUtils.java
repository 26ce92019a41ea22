/*
 * Creates and writes files directly under the external storage root, whose path is read once when
 * the object is built.
 */
package com.dornenex.es.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD 卡上的文件读写
 *
 */
public class FileUtils {
	/** SD 卡根目录 */
	private String sdPath;

	public FileUtils(Context context) {
		sdPath = Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	/**
	 * 是否有 SD 卡
	 */
	public boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 在 SD 卡根目录创建文件（已有时保留）
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(sdPath + fileName);
		if (!file.exists()) {
			// createNewFile makes no folders, so a fileName with a subfolder works only if that
			// folder already exists.
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 把文本写入 SD 卡上的文件（覆盖）
	 */
	public void writeSDFile(String text, String fileName) throws IOException {
		// Opening the stream empties an existing file, and the stream is closed in finally even
		// when the write fails.
		FileOutputStream fos = new FileOutputStream(new File(sdPath + fileName));
		try {
			fos.write(text.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

}
