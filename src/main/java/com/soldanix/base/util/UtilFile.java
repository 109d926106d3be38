/*
 * Static file helpers on path strings: save a stream to a file, read a whole file into bytes,
 * append bytes, read a file's tail, get its length and delete it. Errors are printed and turned
 * into false, an empty array, -1 or an unfilled buffer rather than thrown. The RandomAccessFile
 * methods open in rwd mode, which creates a missing file and writes content synchronously to
 * storage, so fileLength on a missing path leaves an empty file and returns 0.
 */
package com.soldanix.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class UtilFile {

	/**
	 * 
	 * @param instream
	 *            输入流
	 * @param path
	 *            文件路径
	 */
	public static boolean saveFile(InputStream instream, String path) {
		if (instream != null) {
			// Making the full path a directory also creates its parents; the exists check below
			// then deletes that empty directory so createNewFile can make a file there.
			File folder = new File(path);
			folder.mkdirs();
			File file = new File(path);
			try {
				if (file.exists())
					file.delete();
				file.createNewFile();
				// The whole stream is read into memory before the file is written, and the input
				// stream is left open.
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = instream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file, false);
				fileOutputStream.write(outStream.toByteArray());
				fileOutputStream.flush();
				fileOutputStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * 创建新文件夹
	 * 
	 * @param folderPath
	 *            文件夹路径
	 */
	public static boolean createFolder(String folderPath) {
		File folder = new File(folderPath);
		return folder.mkdirs();
	}

	/**
	 * 将文件转为字节数组
	 * 
	 * @param filePath
	 */
	public static byte[] convertFileToByte(String filePath) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Stays empty when the file is missing or a read fails.
		byte[] data = new byte[0];

		try {
			FileInputStream input = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			data = outStream.toByteArray();
			input.close();
			outStream.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 把字节数组追加到文件末尾
	 * 
	 * @param bytes
	 * @param path
	 */
	public static boolean appendBytesToFile(byte[] bytes, String path) {
		O.o("save to:" + path);
		return appendBytesToFile(bytes, 0, bytes.length, path);
	}

	public static boolean appendBytesToFile(byte[] bytes, int off, int len,
			String path) {
		RandomAccessFile raf = null;
		boolean success = true;
		try {
			raf = new RandomAccessFile(path, "rwd");
			long size = raf.length();// 文件大小
			raf.seek(size);// 将文件指针移动至文件末尾
			raf.write(bytes, off, len);
			O.o(raf.getFilePointer() + "--------");
		} catch (FileNotFoundException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public static byte[] atEndReadFully(int count, String path) {
		long length = fileLength(path);
		int off = 0;
		// A file shorter than count is returned whole; otherwise off starts the last count bytes,
		// e.g. length 10 and count 4 reads bytes 6 to 9.
		if (length < count) {
			count = (int) length;
		} else {
			off = (int) (length - count);
		}
		byte[] buffer = new byte[count];
		readFully(buffer, off, count, path);
		return buffer;
	}

	/**
	 * off is the file position to read from; len bytes fill bytes from its start.
	 */
	public static void readFully(byte[] bytes, int off, int len, String path) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rwd");
			raf.seek(off);
			// If fewer than len bytes remain, the EOFException is printed and bytes stays partly
			// filled.
			raf.readFully(bytes, 0, len);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static long fileLength(String path) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rwd");
			return raf.length();// 文件大小
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * 删除指定文件
	 * 
	 * @param path
	 */
	public static void deleteFile(String path) {
		// Null or empty paths are ignored, as is a failed delete.
		if (path != null && !path.equals("")) {
			File file = new File(path);
			file.delete();
		}
	}
}
