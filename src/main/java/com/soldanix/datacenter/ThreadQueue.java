package com.soldanix.datacenter;

import com.soldanix.base.util.O;

import java.util.ArrayList;
import java.util.List;

/**
 * start thread according count pre request, not new all at a time 
 * **/
public class ThreadQueue {

	private List<Downloader> list = new ArrayList<Downloader>();
	private int count = 0;
	
	private static ThreadQueue threadQueue;
	
	private int threadCount = 1;
	
	private ThreadQueue(){};
	
	/**
	 * Not synchronized, so it must only be called from one thread, such as the main thread.
	 */
	public static ThreadQueue instance() {
		if(threadQueue == null) {
			threadQueue = new ThreadQueue();
		}
		
		return threadQueue;
	}
	
	
	/**
	 * A downloader with no symbol is never treated as a duplicate; one whose symbol matches a
	 * listed one is dropped.
	 */
	public void download(Downloader downloader) {
		for(int i = 0; i < list.size(); i++) {
			if(downloader.getSymbol() == null) {
				break;
			}
			if(downloader.getSymbol().equals(list.get(i).getSymbol())) {
				return;
			}else {
				continue;
			}
		}
		list.add(downloader);
		startNext();		
	}
	
	public void startNext() {
		// count is the number of running downloaders; at most threadCount run at once, 1 by
		// default. It is raised before the start, as a downloader may finish inside it.
		for(int i = 0; (i < list.size() && count < threadCount); i++) {
			Downloader downloader = list.get(i);
			if(!downloader.isStart()) {
				count++;
				downloader.startDownload();
			}
		}
	}
	
	public void removeDownloader(Downloader downloader) {
		O.o("lxit---------------next");
		list.remove(downloader);
		// count is clamped at 0 so that removing a downloader that never started does not free a
		// slot that was never taken.
		count--;
		
		if(count < 0) {
			count = 0;
		}
		startNext();
	}
	
	/**
	 * count is not reset, so slots of downloaders cleared while running stay taken.
	 */
	public void removeAll() {
		list.clear();
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

}
