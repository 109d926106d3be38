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
	
	
	// reports a failed download once OUT_TIME has passed, unless a finished download removed it
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			downloaded(false);
		}
		
	};
	
	
	/**
	 * The timeout is armed before downloading() starts, so a download that finishes at once can
	 * still remove it.
	 */
	public void startDownload() {
		start = true;
		handler.sendEmptyMessageDelayed(0, OUT_TIME);
		downloading();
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
