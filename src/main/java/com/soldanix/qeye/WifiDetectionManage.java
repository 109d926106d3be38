/*
 * Fires OwlEye's timed Wi-Fi check every 10 s, the first after 1 s, by posting from the Timer
 * thread to a Handler. The check therefore runs on the thread that created this object. cancel
 * stops the timer for good and clears the singleton, so the next getInstance starts a fresh
 * schedule.
 */
package com.soldanix.qeye;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接wifi管理类
 *
 */
public class WifiDetectionManage {
   private  final int PERIOD=10*1000; //周期（10s）进行链接wifi
   private Timer timer=new Timer();
   private static WifiDetectionManage instance;
   private TimerTask task =new TimerTask() {
		@Override
		public void run() {
			Message message=new Message();
			message.what=1;
			handler.sendMessage(message);
		}
	};
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			OwlEye.getInstance().TimingDetection();
			System.out.println("sssssssssssssss----------------------");
		}
	};
	  public WifiDetectionManage() {
		   timer.schedule(task , 1000 ,PERIOD);
	   }
	  public static WifiDetectionManage getInstance(){
		  if(instance==null){
			  instance=new WifiDetectionManage();
		  }
		  return instance;
	  }
	  public void cancel(){
		  timer.cancel();
		  instance=null;
		  System.out.println("sssssssssssssss----------------------取消");
	  }
}
