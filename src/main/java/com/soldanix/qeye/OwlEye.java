/*
 * Ties the app's foreground state to the device's Wi-Fi network through one shared instance.
 * onResume fetches the SSID and, 2 s later, starts the periodic timer and runs a first
 * connectWifi. That call raises netID's priority, disables whatever network was active and
 * switches to netID, and the timer repeats it via TimingDetection until onPause. onStop, when a
 * pause follows a resume with no video playing, scans finished downloads, cancels the timer and
 * disables netID so the earlier network comes back. setContext must run first, since every Wi-Fi
 * call uses the manager it sets.
 */
package com.soldanix.qeye;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.Arrays;

public class OwlEye {
	public String ssid;
	/**
	 * Network id of the device's Wi-Fi, assigned from outside; while it stays INVALID_NETWORK_ID,
	 * connectWifi and onStop leave Wi-Fi untouched.
	 */
	public int netID=WifiConfiguration.INVALID_NETWORK_ID;
	private boolean isVideoPlay=false;
	private boolean isLeave=false;
	private boolean resumed;
	private boolean isStop=true;
	private int count;
	/**
	 * Network that was active before switching to netID; connectWifi disables it, and
	 * disableNetwork re-enables it once and then clears it.
	 */
	private int  m_disabledNetworkId=WifiConfiguration.INVALID_NETWORK_ID;
	
	
	
	private Context context;
	private WifiManager wifiManager;
	
	public static OwlEye instance;
	
	public static OwlEye getInstance() {
		if(instance==null)
			instance=new OwlEye();
		return instance;
	}
	public void onPause(){
		isLeave=true;
	}
	public void setContext(Context context){
		this.context=context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	
	}
	public void TimingDetection(){
		if(!isLeave){
			System.out.println("aaaaaaaaaaaa----------------定时连接wifi");
			connectWifi();
		}
	}
    //wifi自动刷新处理事件
	private class Connect implements Runnable{
		@Override
		public void run() {
			if(!isStop){
				// getInstance creates the timer only if none exists; after onStop's cancel, the
				// next Connect builds a fresh one that starts ticking again.
				WifiDetectionManage.getInstance();
				connectWifi();
			}
		}
	}
	 private  class DisableRun implements  Runnable{
			@Override
			public void run() {
				count++;
				disableNetwork();
			}
		 }
	public void onStop(){
		// setNoDisableNetwork sets isVideoPlay and so suppresses this teardown until the next
		// onResume clears the flag; resumed being false also stops a second onStop from repeating
		// it.
		if(!isVideoPlay&&isLeave&&resumed){
			if(Retry.paths.size()>0){
			String[] paths=new String[Retry.paths.size()];
			for(int i=0;i<paths.length;i++){
				paths[i]=Retry.paths.get(i);
			}
			System.out.println("aaaaaaaaaaaa----------------"+Arrays.toString(paths));
			// Hands the finished downloads collected by Retry to the media scanner, then clears
			// the list so each path is scanned only once.
			MediaScannerConnection.scanFile(context, paths, null, null);
			Retry.paths.clear();
			}
			isStop=true;
			resumed=false;
			WifiDetectionManage.getInstance().cancel();
			if(netID!=WifiConfiguration.INVALID_NETWORK_ID){
				count=0;
				disableNetwork();
			}
			
		}
	}
	/**
	 * Retries every 500 ms, at most while count (reset by onStop) is below 6; the previously
	 * disabled network is re-enabled once, whether or not disabling succeeded.
	 */
	private void disableNetwork(){
		if(isLeave){
			if(!wifiManager.disableNetwork(netID)){
				if(count<6){
					System.out.println("aaaaaaaaaaaaa-------------断开失败");
					Handler handler=new Handler();
					handler.postDelayed(new DisableRun(), 500);
				}
			}else{
				Device.instance().stopDownload();
				Device.instance().setDisable();
				System.out.println("aaaaaaa---------断开成功count:"+count);
			}
			wifiManager.enableNetwork(m_disabledNetworkId, false);
			m_disabledNetworkId=WifiConfiguration.INVALID_NETWORK_ID;
			wifiManager.disconnect();
			wifiManager.reconnect();
		}
	}
	private void connectWifi(){
		WifiInfo wifiinfo=wifiManager.getConnectionInfo();
		if(netID!=WifiConfiguration.INVALID_NETWORK_ID){
			if(wifiinfo.getNetworkId()!=netID){
				WifiConfiguration wifiConfiguration = new WifiConfiguration();
				wifiConfiguration.networkId=netID;
				wifiConfiguration.priority=10000;
				wifiManager.updateNetwork(wifiConfiguration);
				wifiManager.saveConfiguration();
				if(wifiinfo.getNetworkId()!=WifiConfiguration.INVALID_NETWORK_ID){
					m_disabledNetworkId = wifiinfo.getNetworkId();
					wifiManager.disableNetwork(m_disabledNetworkId);
				}
				wifiManager.disconnect();
				wifiManager.enableNetwork(netID,true);
				wifiManager.reconnect();
				System.out.println("aaaaaaaa-----------------重连wifi:"+netID);
			}
			wifiinfo.getSSID().contains("Eye_View_");
		}
	}
	public void setNoDisableNetwork() {
		this.isVideoPlay=true;
	}
	
	/**
	 * The Connect runs on this thread's Handler 2 s later, so it still sees isStop false unless
	 * onStop ran in between.
	 */
	public void onResume() {
		isVideoPlay=false;
		resumed=true;
		isLeave=false;
		Device.instance().startGetSSID();
		Handler handler=new Handler();
		handler.postDelayed(new Connect(), 2000);//wi-fi链接
		isStop=false;
	}
}
