package com.soldanix.qeye.commandlib;

/**
 * The codes are the Cmd_ class suffixes used by CmdFactory.getCommand. The first two digits are
 * the type byte and the last two the subtype byte, so "0403" becomes bytes 4 and 3.
 */
public class CmdList {
	//录制按键命令
	public static final String CMD_RECORD_BEGIN = "0101";//开始紧急录影
	public static final String CMD_RECORD_END = "0102";//停止紧急录影
	public static final String CMD_ZOOM_IN = "0103";//拉近视距
	public static final String CMD_ZOOM_OUT = "0104";//拉远视距
	
	//设置命令
	public static final String CMD_SET_SAVE = "0201";	//保存
	public static final String CMD_SET_LOAD = "0202";	//加载
	public static final String CMD_SET_SSID_LOAD = "0203";	//加载SSID列表
	public static final String CMD_SET_SSID_SAVE = "0204";	//保存SSID列表
	
	//文件命令
	public static final String CMD_FILE_LIST = "0301";	//获取文件列表
	public static final String CMD_FILE_IMAGE = "0302";	//获取文件略缩图
	public static final String CMD_FILE_DOWNLOAD = "0303";	//下载文件
	public static final String CMD_FILE_DELETE = "0304";		//删除文件
	
	//定时发送命令
	public static final String CMD_UPDATE_STATUS = "0401";		//状态信息
	public static final String CMD_FORMATTING = "0402";		//格式化磁盘
	public static final String CMD_HEARTBEAT = "0403";		//心跳
	public static final String CMD_UPGRADE = "0404";		//升级
	
	//版本命令
	public static final String CMD_VERSION = "0501";		//请求版本信息
}
