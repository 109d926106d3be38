package com.soldanix.qeye;

import com.soldanix.base.util.UtilSystem;

/**
 * Paths hang off the SD card root at class load; the device address is the system property
 * qeye.wifi.ip, by default the device's fixed address on its own Wi-Fi network.
 */
public class Config {
	public static  final String WIFI_IP = System.getProperty("qeye.wifi.ip", "192.168.42.1");
	public static  final String RTSP_MRL="rtsp://"+WIFI_IP+"/stream2";
	public static  final String FILE_DIR=UtilSystem.getSDPath()+"/qeye/Qeye/";	//下载文件临时路径
	public static  final String FILE_DIR_SAVE=UtilSystem.getSDPath()+"/QEYES/";	//下载文件永久保存路径
	public static  final String IMAGES_DIR=UtilSystem.getSDPath()+"/qeye/images/";//图片路径
	public static  final String OBJ_DIR=UtilSystem.getSDPath()+"/qeye/obj";		//缓存路径
	/**
	 * Chunk size for downloads: 500*1024 = 512000 bytes per packet index.
	 */
	public static  final int BUFFER_SIZE=500*1024; //下载偏移量
}
