/*
 * Collects the string keys under which device state is stored in, and watched through, the state
 * machine. Each value equals its constant's name, so a key seen in a log maps straight back to its
 * constant, and two keys clash only if two names do. Listeners register per key, as UrgentHinter
 * does, and other code reads the current value back by the same key.
 */
package com.soldanix.qeye;

public class DeviceStateList {
     public  static final String HOVE_TO_START_RECORD="HOVE_TO_START_RECORD";
     public final static String STATE_SOCKET_CONNECTED = "STATE_SOCKET_CONNECTED";//网络是否连上
     public  final static String STATE_APP_UI = "STATE_APP_UI";//UI 正在展显
     public final static String STATE_RECORD = "STATE_RECORD";//录像或录音状态
     public final static String STATE_SDCARD = "STATE_SDCARD";//SD卡状态
     public final static String STATE_VERSION = "STATE_VERSION";//版本号
     public final static String STATE_GSENSOR = "STATE_GSENSOR";//Gsensor 灵敏度
     public final static String STATE_MOTION_DETECT = "STATE_MOTION_DETECT";//移动侦测
     public final static String STATE_SOUND = "STATE_SOUND";//录音开关
     public final static String STATE_PASSWORD_STTING= "STATE_PASSWORD_STTING";//是否修改了密码
     public  final static String STATE_TIME = "STATE_TIME";//设备时间
     public final static String STATE_SETTING_LOADED= "STATE_SETTING_LOADED";//是否加载设备数据完成
     public final static String STATE_DELECTE_FLIE= "STATE_DELECTE_FLIE";//是否删除文件
     public final static String STATE_DOWNLOAD_FILE_FAIL= "STATE_DOWNLOAD_FILE_FAIL";//手机返回下载文件失败
     public final static String STATE_DOWNLOAD_FILE_SUCCESS= "STATE_DOWNLOAD_FILE_SUCCESS";//手机返回下载文件成功
     public final static String STATE_DOWNLOAD_IMAGE= "STATE_DOWNLOAD_IMAGE";//下载图片
     public final static String STATE_HEARTBEAT_TIME= "STATE_HEARTBEAT_TIME";//心跳时间
     public final static String STATE_STOP_DOWNLOAD_FILE="STATE_STOP_DOWNLOAD_FILE";//停止下载文件
     public final static String STATE_START_DOWNLOAD_FILE="STATE_START_DOWNLOAD_FILE";//开始下载文件
     public final static String STATE_CUR_ACTIVITY="STATE_CUR_ACTIVITY";
     public final static String STATE_CAN_STOP_RECORD = "STATE_CAN_STOP_RECORD";//是否可停止录像；
     public final static String STATE_FILE_SAVE_MODE = "STATE_FILE_SAVE_MODE";//文件保存类型
     public final static String STATE_FILE_SAVE_INDEX = "STATE_FILE_SAVE_INDEX";
     public static final String STATE_GET_FILE_LIST = "STATE_GET_FILE_LIST";//获取设备文件列表
     public static final String STATE_SSID_LOADED = "STATE_SSID_LOADED";//ssid 的账户加载
     /**
      * Device-side record state: UrgentHinter reads it as an Integer and lights the urgent views
      * only when it equals CmdMsg.RECORDING_EMERGENCY, treating null or any other value as off.
      */
     public static final String STATE_FACILITY_RECORD = "STATE_FACILITY_RECORD";
     public static final String STATE_UPGRADE_SDCARD = "STATE_UPGRADE_SDCARD";//开始升级系统
     public static final String STATE_SOUND_FACILITY = "STATE_SOUND_FACILITY";//设备端录音完成
     public static final String STATE_HAVE_DOWNLOAD = "STATE_HAVE_DOWNLOAD";//有文件正在下载


}
