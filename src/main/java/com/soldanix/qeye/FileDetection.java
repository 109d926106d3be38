package com.soldanix.qeye;

import com.soldanix.base.util.UtilFile;
import com.soldanix.base.util.UtilMd5;

import java.io.File;

/**
 * 文件检测
 */
public class FileDetection {
	/** 文件是否遗失
	* @param path 文件路径
	* @param lastChunk 文件最后一次下载信息
	* @return  true:文件没有缺失  false:缺失
	*/
	public static boolean isFileRight(String path,byte[] lastChunk) {
		// A missing file counts as intact, so no check fails before the first chunk exists.
		File file=new File(path);
		if(!file.exists())
			return true;
		// Compares only the last BUFFER_SIZE bytes against the last chunk received.
		byte[] data = UtilFile.atEndReadFully(Config.BUFFER_SIZE,path);//读取最后 BUFFER_SIZE长度的数据
		String fMd5=UtilMd5.getMd532(data);
		String md5=UtilMd5.getMd532(lastChunk);
		return fMd5.equals(md5);
	}
	
	/** 获取文件应下载的下一次偏移
	* @param path 文件路径
	* @return  断点值
	*/
	public static long getIndex(String path) {
		// Next chunk index equals the number of chunks already on disk, counting a partial one.
		File file=new File(path);
		if(!file.exists())
			return 0;
		long length =UtilFile.fileLength(path);
		// Example: 1,100,000 bytes gives 2 full chunks plus a remainder, so index 3.
		long chunkCount=length/Config.BUFFER_SIZE;//长度不够512000字节 长度/个数为0  
		if(length%Config.BUFFER_SIZE!=0)//判断是否有文字残留
			chunkCount++;
		return chunkCount;
	}
}
