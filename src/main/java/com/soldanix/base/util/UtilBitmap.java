/*
 * Loads an image file scaled to an exact size while keeping peak memory low. It reads only the
 * bounds first, then decodes at a power-of-two subsample no smaller than the target, and finally
 * stretches that result to exactly width x height, ignoring aspect ratio.
 */
package com.soldanix.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UtilBitmap {

	/**
	 * 读取图片并缩放到 width x height; 读不出时返回null.
	 * A width or height of 0 or less keeps the decoded size.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds of 0 or less mean the file is missing or not a decodable image.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		if (width > 0 && height > 0) {
			// For example, a 4000x3000 file with a target of 800x600 gives 2000x1500, then
			// 1000x750, and stops at 500x375, so sample is 4. It decodes about 1000x750 and then
			// scales to 800x600.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null || width <= 0 || height <= 0)
			return bitmap;
		if (bitmap.getWidth() == width && bitmap.getHeight() == height)
			return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can hand back the source itself, so the source is recycled only when
		// a new bitmap was made.
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}
}
