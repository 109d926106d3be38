package com.soldanix.datacenter;

import android.os.Handler;
import android.os.Message;

/**
 * handle download task, 
 * **/
abstract public class Downloader {
	private Object symbol;
	private boolean start = false;
	/**
	 * Milliseconds before a download is reported as failed.
	 */
	protected final int OUT_TIME = 3000;
	protected int count;
	
	public void setSymbol(Object symbol) {
		this.symbol = symbol;
	}
	
	
	// reports a failed download once OUT_TIME has passed
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			downloaded(false);
		}
		
	};
	
	
	/**
	 * The timeout is armed after downloading() starts; when it fires, downloaded(false) is called
	 * even if the download already finished.
	 */
	public void startDownload() {
		start = true;
		downloading();
		handler.sendEmptyMessageDelayed(0, OUT_TIME);
	}
	public abstract void downloading();
	public abstract void downloaded(boolean succeed);
	
	public Object getSymbol() {
		return symbol;
	}
	
	public boolean isStart() {
		return start;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
}
