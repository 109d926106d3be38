/*
 * Queues FileCell downloads and fetches each one chunk by chunk through Cmd_0303 requests.
 * download computes a resume index from the bytes already on disk and requests the head of the
 * queue through the listener. receive checks that each reply matches the head's id and index,
 * appends the data, and advances to the next chunk. On the last chunk it trims the data, dequeues
 * the file, records its path for media scanning and reports success. A background thread resends
 * the head's request every 5 s, and setRetryListener must be called before download.
 */
package com.soldanix.qeye;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.soldanix.base.util.O;
import com.soldanix.base.util.UtilFile;
import com.soldanix.qeye.adapter.DocAdapter;
import com.soldanix.qeye.commandlib.Cmd_0303;
import com.soldanix.qeye.model.FileCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 重传
 */
public class Retry {
	/**
	 * Paths of fully downloaded files; OwlEye.onStop passes them to the media scanner and then
	 * clears the list.
	 */
	public   static List<String> paths=new ArrayList<String>();
	private  List<FileCell> list=new ArrayList<FileCell>();
	private  RetryListener  retryListener;
	private int sendCount=0;
	private boolean onDownload=true;
	private long lastReceiveTime;
	private static Retry retry;
	private final int OUT_TIME=5*1000;
	private final int MAX_COUNT=20000000;
	private Handler handler;
	private final int H_DOWNLOAD_FAIL=1;
	/**
	 * Every OUT_TIME the thread resends the head's current chunk request while the queue is
	 * non-empty, so a lost request or reply is retried; each round counts toward MAX_COUNT.
	 */
	private Thread thread=new Thread(){
		@Override
		public void run() {
			while (true) {
				if(list.size()>0){
					sendCount++;
					if(sendCount>MAX_COUNT){
						list.clear();
						// handleMessage runs on the thread that built the Handler, so the state
						// reset and listener call happen there, not here.
						handler.sendEmptyMessage(H_DOWNLOAD_FAIL);
						continue;
					}
					downloadFirst();
				}
				try {
					sleep(OUT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				long currentTime=System.currentTimeMillis();
				if(currentTime-lastReceiveTime<OUT_TIME)
					continue;
				}}};
				
	private Retry() {
		// Built on whichever thread first calls instance(), and that thread needs a Looper.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case H_DOWNLOAD_FAIL:
					for (FileCell fileCell : list) {
						fileCell.setState(FileCell.DOC_NONE);
					}
					list.clear();
					retryListener.downloadFail();
					break;

				default:
					break;
				}
			}
		};
		thread.start();
	}
	
	public int getDownloadCount(){
		return list.size();
	}
	public static Retry instance(){
		if(retry==null){
			retry=new Retry();
		}
		return retry;
	}
	
	public void setRetryListener(RetryListener retryListener) {
		this.retryListener=retryListener;
	}
	private Cmd_0303 fileCellToCmd(FileCell file){
		Cmd_0303 cmd_0303=new Cmd_0303();
		cmd_0303.setFileId(file.getId());
		cmd_0303.setIndex(file.getIndex());
		return cmd_0303;
	}	
	private void downloadFirst(){
		if(!onDownload)
			return;
		if(list.size()>0){
			Cmd_0303 cmd_0303=fileCellToCmd(list.get(0));
			retryListener.sendCmd(cmd_0303);
		}
	}
	
	public  void download(FileCell file) {
		boolean isHave=false;
		for (FileCell fileCell : list) {
			// Compares by identity, so the same FileCell object queued twice is ignored, but a
			// distinct object for the same file is not.
			if(fileCell==file){
				isHave=true;
				break;
			}
		}
		if(!isHave){
			// The resume point is the number of BUFFER_SIZE chunks on disk, with a partial chunk
			// rounded up; for example, 614,400 bytes with 512,000-byte chunks gives 2.
			int index=(int) FileDetection.getIndex(file.getFilePath());
			file.setIndex(index);
			list.add(file);
			if(list.size()==1){
				downloadFirst();
			}
		}
	}

	public synchronized void receive(Cmd_0303 receivedCmd) {
		lastReceiveTime=System.currentTimeMillis();
		if(list.size()==0){
			return;
		}
			
		O.o(receivedCmd.getIndex()+"-------index");
		O.o(System.currentTimeMillis());
		boolean isCanDownload=false;
		FileCell file=list.get(0);
		// Replies for another file or an unexpected index are ignored, so duplicates from the
		// polling resends don't append data twice.
		if(file.getId()==receivedCmd.getFileId()){
			if(file.getIndex()==receivedCmd.getIndex()){
				byte[] data=receivedCmd.getData();
				// Indexes before maxCount-1 are full chunks; the last one is cut to what is left of
				// the size after the full chunks.
				if(receivedCmd.getIndex()<file.getMaxCount()-1){
					isCanDownload=true;
					O.o(receivedCmd.getIndex()+"-------index---"+file.getFilePath());
					Params params=new Params();
					params.data=data;
					params.path=file.getFilePath();
					// saveData shares this object's lock with receive, so the background appends
					// never overlap each other.
					new RetryAsyncTask().execute(params);
					System.out.println("aaaaaaaaaaaaaaa---------------下载过程中");
				}else{
					//最后一包数据大小
					int size=(file.getSize()-1)%Config.BUFFER_SIZE+1;
					Params params=new Params();
					params.data=data;
					params.size=size;
					params.path=file.getFilePath();
                    Retry.paths.add(file.getFilePath());
					new RetryAsyncTask().execute(params);
					isCanDownload=true;
					list.remove(0);
					retryListener.downloadSuccess(file);
				}
				if(isCanDownload){
					file.setIndex(file.getIndex()+1);
					downloadFirst();
				}
				DocAdapter.instance.notifyDataSetChanged();
			}
		}
	}
	class RetryAsyncTask extends AsyncTask<Params, String, String>{
		@Override
		protected String doInBackground(Params... params) {
			Params p=params[0];
			saveData(p.data, p.path, p.size);
			return null;
		}
		
	}
	class Params{
		byte[] data;
		String path;
		/**
		 * -1 means append the whole array; any other value appends only the first size bytes.
		 */
		int size=-1;
	}
	//同步存文件
		private synchronized void saveData(byte[] data,String path,int size){
			if(size==-1){
				UtilFile.appendBytesToFile(data, path);
			}else{
				UtilFile.appendBytesToFile(data,0, size, path);
			}
		}
	/**
	 * Blocks requests in downloadFirst, including the polling resends, but the thread still counts
	 * its rounds toward MAX_COUNT.
	 */
	public void pause(){
		this.onDownload=false;
	}
	/**
	 * 重新开始下载文件列表中所有下载项
	 * 
	 */
	public void reDownload(){
		this.onDownload=true;
		downloadFirst();
	}
	
	public void stopAll() {
		list.clear();
	}
	
	/**
	 * Returns the live queue rather than a copy, so a caller's changes alter what gets downloaded.
	 */
	public List<FileCell> downloadList() {
		return list;
	}
	
	/**
	 * After the head is removed, replies for it are ignored, and the new head is requested at the
	 * next polling round.
	 */
	public void stopDownload(int fileId){
		for(int i=0;i<list.size();i++){
			FileCell file=list.get(i);
			if(file.getId()==fileId){
				list.remove(i);
				break;
			}
		}
	}
	public interface RetryListener{
		void sendCmd(Cmd_0303 cmd_0303);//发送命令
		void downloadSuccess(FileCell file);//下载成功返回
		void downloadFail();//下载失败返回
	}
}
