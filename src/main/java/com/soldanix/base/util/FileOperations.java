/*
 * Copies one file to another path in 8 KB chunks, creating any missing parent folders and
 * overwriting the target. When the copy succeeds it sends message 2 to the optional handler and
 * asks the media scanner to index the new path.
 */
package com.soldanix.base.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperations {

	/**
	 * 复制文件, 完成后向handler发送2, 并让媒体库收录新文件.
	 * A failed copy sends nothing; the caller's own delayed message 2 ends the wait.
	 */
	public static void copyFile(String from, String to, Handler handler, Context context) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File target = new File(to);
			File parent = target.getParentFile();
			// A path with no folder part has a null parent; the result of mkdirs is not checked,
			// so a folder that cannot be made shows up as an IOException when the output is
			// opened.
			if (parent != null && !parent.exists())
				parent.mkdirs();
			in = new FileInputStream(from);
			// false truncates an existing target instead of appending to it.
			out = new FileOutputStream(target, false);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The finally block still closes both streams before this return, and the handler
			// message and media scan are skipped.
			return;
		} finally {
			try {
				if (in != null)
					in.close();
				// A failure while closing is only printed, so the handler message and scan below
				// still run.
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (handler != null)
			handler.sendEmptyMessage(2);
		MediaScannerConnection.scanFile(context, new String[] { to }, null, null);
	}
}
