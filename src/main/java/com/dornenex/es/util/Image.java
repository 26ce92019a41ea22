/*
 * Static photo helpers: they decode a file into a possibly downscaled bitmap, save a bitmap as
 * JPEG, and ask the camera app to write a photo to a chosen path.
 */
package com.dornenex.es.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 照片：读取、压缩保存、拍照
 *
 */
public class Image {

	/**
	 * 读取图片，sample 为缩小的倍数（小于 1 时按 1），失败时返回 null
	 */
	public static Bitmap file2Bitmap(String path, int sample) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// For example, sample 4 decodes at a quarter of the width and height; 0 or a negative
		// value is raised to 1, which means full size.
		options.inSampleSize = sample < 1 ? 1 : sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片以 JPEG 存到 path，返回是否成功
	 */
	public static boolean bitmap2File(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				// JPEG quality is 90 of 100. compress returns false when encoding fails, and the
				// stream is closed either way.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// Any failure, including a path that cannot be opened, gives false.
			return false;
		}
	}

	/**
	 * 打开相机，照片存到 path，结果以 requestCode 回到 activity
	 */
	public static void getImageFromCamere(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, requestCode);
	}

}
