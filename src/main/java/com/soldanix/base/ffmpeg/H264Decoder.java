/*
 * Turns H.264 frame bytes into a Bitmap through native calls from the ffmpeg-interface library.
 * imageWithH264IFrame first calls h264Init for the width, height and pixel byte count. It
 * allocates the pixel array, its ByteBuffer wrapper and an RGB_565 Bitmap once, then decodes into
 * the array and copies it into the bitmap. Every success returns the same shared Bitmap, so a
 * later frame overwrites what an earlier caller received; clear drops the array so the next frame
 * reallocates all three.
 */
package com.soldanix.base.ffmpeg;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class H264Decoder {
	private static byte[] mImageBuffer;
	private static Bitmap mBitmap;
	private static ByteBuffer mByteBuffer;
	private static boolean isDecoding = false;

	static {
		System.loadLibrary("ffmpeg-interface");
	}

	/**
	 * @param frameBuffer
	 *            IFrame of H264
	 * @return image from decoded; if null : no decoded frame
	 */

	public synchronized static Bitmap imageWithH264IFrame(byte[] frameBuffer) {
		Bitmap bitmap = null;
		if (isDecoding) {
			return null;
		}
		isDecoding = true;
		try {
			int[] width_height = new int[2];
			int ret = h264Init(frameBuffer, frameBuffer.length, width_height,
					width_height.length);
			// A positive result doubles as the pixel array size; zero or less returns null.
			if (ret > 0) {
				if (mImageBuffer == null) {

					int width = width_height[0];
					int height = width_height[1];
					try {
						mImageBuffer = new byte[ret];
					} catch (Exception e) {
						e.printStackTrace();
					}
					mByteBuffer = ByteBuffer.wrap(mImageBuffer);
					mBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);
				}
				// copyPixelsFromBuffer advances the buffer position, so it is rewound to 0 before
				// each copy.
				mByteBuffer.rewind();

				int len = h264DecodeFrame(frameBuffer, frameBuffer.length,
						mImageBuffer, mImageBuffer.length);
				if (len > 0) {
					mBitmap.copyPixelsFromBuffer(mByteBuffer);
					bitmap = mBitmap;
				}
			}
		} finally {
			// Reset even when decoding or the pixel copy throws.
			isDecoding = false;
		}
		return bitmap;
	}

	public static void clear() {
		if (mImageBuffer != null) {
			mImageBuffer = null;
		}
		if (mByteBuffer != null) {
			mByteBuffer.clear();
		}
	}

	public native static boolean h264IsVideoFrame(byte[] in_buf, int len);

	private native static int h264DecodeFrame(byte[] in_buf, int len,
			byte[] out_buf, int out_buf_len);

	private native static int h264Init(byte[] in_buf, int len, int[] width_height,
			int width_height_len);

	public native static void h264Release();
}
