/*
 * Shows the device's file list merged with the locally recorded, non-read-only entries held by
 * LxitSerialize, and lets the user download, play, share, save or delete each one. onCreate seeds
 * fileItems from the serialized records. onResume registers the state listeners and starts a
 * handler loop that asks Device for the list every RE_QUERY_TIME ms. deviceFileListener then
 * rebuilds fileItems, updates each row's state as events arrive and refreshes docAdapter. Row
 * buttons reach onItemButtonClickListener, which starts downloads, opens dialogs or queues the
 * save copy. leftOnPurpose tells onPause whether the activity finished itself or is merely being
 * covered.
 */
package com.soldanix.qeye.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.base.ui.BaseApplication;
import com.soldanix.base.util.FileOperations;
import com.soldanix.base.util.UtilFile;
import com.soldanix.datacenter.ThreadQueue;
import com.soldanix.qeye.Config;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.DeviceListenerInterface;
import com.soldanix.qeye.Dialog.CustomProgressDialog;
import com.soldanix.qeye.Dialog.DeleteDialog;
import com.soldanix.qeye.Dialog.DeleteOnlineVideoDialog;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.Preferences;
import com.soldanix.qeye.R;
import com.soldanix.qeye.adapter.DocAdapter;
import com.soldanix.qeye.commandlib.CmdMsg;
import com.soldanix.qeye.model.FileCell;
import com.soldanix.qeye.model.FileCellList;
import com.soldanix.qeye.net.SystemStatusManager;
import com.soldanix.qeye.view.MyListView;
import com.soldanix.serialize.LxitSerialize;
import com.soldanix.statemachine.StateMachineListenerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OrdinaryFileActivity extends BaseActivity  {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog. D_DELETE is not handled there,
	 * so it would produce no dialog.
	 */
	private final int D_DELETE = 0;
	private final int D_CANCEL_DOWNLOAD = 1;
	private final int D_SAVE_VIDEO = 2;
	
    /**
     * What value of the handler's polling message. Case 1 (pull to refresh), 2 (save done) and 3
     * (start copy) use bare literals in the same switch, so a new code must avoid 0 to 3.
     */
    private final int H_QUERY_FILE_LIST = 0;
    /**
     * Delay in milliseconds between list queries, so the list is asked for about twice a second
     * while the loop runs.
     */
    private final int RE_QUERY_TIME = 500;
    
    /**
     * Serialized entries that are not read-only; rebuilt both in onCreate and on each
     * STATE_GET_FILE_LIST.
     */
    List<FileCell>  ordinaryFileList;

    private LxitSerialize serialize;
    
    
    /**
     * Remembers that the last device list was empty, so that repeated empty lists make
     * updateFileList return early instead of redoing the merge.
     */
    private boolean isEmpty;
    /**
     * Set to true just after each finish() the activity issues itself. onPause then skips sending
     * the device back to the video screen and restarting recording.
     */
    private boolean leftOnPurpose = false;

    private CustomProgressDialog loading;
    
    /**
     * Row position taken from the tapped button's tag. The cancel and save dialog listeners read
     * it when clicked, not when the dialog was built.
     */
    private int itemIndex;    
    
    private DocAdapter docAdapter;
    
    private ImageView backImg;
    private MyListView listView;
    /**
     * Backing list for docAdapter. Entries are edited in place, so docAdapter.notifyDataSetChanged
     * must follow any change.
     */
    FileCellList<FileCell> fileItems;


    /**
     * Device calls are run on fresh threads so they never block the UI thread. This one does the
     * first query in onResume.
     */
    Runnable queryFileListTask = new Runnable() {
        @Override
        public void run() {
        	Device.instance().queryFileList();
        }
    };
    
    /**
     * Used by every later tick of the polling loop.
     */
    Runnable reQueryFileListTask = new Runnable() {
        @Override
        public void run() {
        	Device.instance().reQueryFileList();
        }
    };

    /**
     * Started from the leave dialog so stopping the download does not hold up finish().
     */
    Runnable stopDownloadFileTask = new Runnable() {
        @Override
        public void run() {
        	Device.instance().stopDownload();
        }
    };
    
    /**
     * Confirms leaving while a download is running. It stops the download off the UI thread,
     * clears the queued work, finishes, and marks the exit as deliberate. The flag is set after
     * finish() but before onPause runs, because onPause is delivered later on the same thread.
     */
    private final DialogInterface.OnClickListener leaveOkClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
	        new Thread(stopDownloadFileTask).start();
		    ThreadQueue.instance().removeAll();
			finish();
			leftOnPurpose = true;
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar flags are set before setContentView so the first layout already draws
        // under the translucent status bar.
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_doc);
 
        loading = CustomProgressDialog.show(this, false, "");
         
        fileItems = new FileCellList<FileCell>();
        serialize = new LxitSerialize();
        // Raw cast: the serialized list is treated as FileCell records without a check.
        List<FileCell> fileCellList = (List) serialize.getObjList();
     
        ordinaryFileList = new ArrayList<FileCell>();
        // Read-only entries are left out, so they never appear in this screen even if stored
        // locally.
        if (fileCellList.size() > 0) {
        	for(FileCell fileCell : fileCellList){
        		if(!fileCell.isReadOnly()){
        			ordinaryFileList.add(fileCell);
        		}
        	}        	
        }
        
        if (ordinaryFileList.size() > 0) {
            fileItems.addFileAll(ordinaryFileList);
        }        
        // initView must come after fileItems is filled, because the adapter is built over that
        // list.
        initView();
    }
    
    private void initView(){
    	backImg = (ImageView)findViewById(R.id.btn_back_click);
    	listView = (MyListView)findViewById(R.id.doc_listView);
        
    	DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    // The screen width in pixels is handed to the adapter at creation, so a later rotation
	    // does not change it here.
	    docAdapter = new DocAdapter(this,fileItems,mDisplayMetrics.widthPixels);	    
        docAdapter.setOnItemButtonClickListener(onItemButtonClickListener);
        listView.setAdapter(docAdapter);        
        listView.setOnRefreshListener(new MyListView.OnRefreshListener(){

            @Override
            public void onRefresh() {
            	// Message 1 queues an immediate poll and ends the refresh spinner a second later.
            	handler.sendEmptyMessage(1);
            }				        	
        });        
    
        backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving during a download needs confirmation. Otherwise the activity finishes
				// and marks the exit as deliberate, matching onBackPressed.
				if(Device.instance().isOnDownloadFile()){
					returnDialog();
				}else{
					finish();
					leftOnPurpose = true;
				}
			}
		});
    }
    
    /**
     * Not cancelable, so only the two buttons close it. Cancel passes a null listener and simply
     * closes it, keeping the activity and the download.
     */
    private void returnDialog(){ 		
		AlertDialog.Builder leaveDoc = new AlertDialog.Builder(this);
		leaveDoc.setTitle("" + getResources().getText(R.string.reminder));
		leaveDoc.setMessage("" + getResources().getText(R.string.sureleave));
		leaveDoc.setPositiveButton("" + getResources().getText(R.string.ok),leaveOkClickListener);
		leaveDoc.setNegativeButton("" + getResources().getText(R.string.cancel), null);
		leaveDoc.setCancelable(false);
		leaveDoc.show();					
    }
    
    private void setTranslucentStatus() {  
    	// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions skip the flag but
    	// still get the tint manager calls below.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
           Window win = getWindow();  
           WindowManager.LayoutParams winParams = win.getAttributes();
           winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
           win.setAttributes(winParams);  
      }  
       
       SystemStatusManager tintManager = new SystemStatusManager(this);  
       tintManager.setStatusBarTintEnabled(true);
       tintManager.setStatusBarTintResource(0); 
    } 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the player started by openVideo (request 0, and any other request) mutes
        // the music stream again.
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }
    
    /**
     * 打开mp4视频文件
     * @param path
     */
    public void openVideo(String path) { 
    	Preferences pref = new Preferences();
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // A stored volume of 0 or a missing key both fall back to 100 before the music stream is
        // set for playback.
        int oldVolume = pref.getInt("VOLUME", 0);
        if(oldVolume == 0){
        	oldVolume = 100;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0); 
        Uri uri = Uri.parse("file://" + path);  
        intent.setDataAndType(uri,"video/mp4");
        startActivityForResult(intent, 0);  
    }  
    
    
    /**
     * Clears leftOnPurpose so a later onPause switches the device back again. Queries the
     * list at once if idle and connected, and starts polling in every case.
     */
    @Override    
    protected void onResume() {
        // The screen is kept on while this list is visible; the flag lives on this window and goes
        // with it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        leftOnPurpose = false;
    	Device.instance().setActivity(R.id.main_btn_doc);
    	Device.instance().setHaveToRecord(true);
    	Device.instance().setOnConnectedListener(onConnectedListener);
        if (!Device.instance().isOnDownloadFile()) {
        	if(Device.instance().isNetConnected()){
                // Skipped while downloading or offline. The delayed message below still starts the
                // loop, which rechecks both conditions on each tick.
                new Thread(queryFileListTask).start();        		
        	}
        }
        handler.sendEmptyMessageDelayed(H_QUERY_FILE_LIST, RE_QUERY_TIME);

        addListener();
        super.onResume();
        OwlEye owlEye = OwlEye.getInstance();
    	owlEye.onResume();
    }
    
    /**
     * Listeners are added on each onResume and never removed here; the state machine keeps a
     * listener once per key, so repeat adds do not duplicate it.
     */
    private void addListener() {
    	Device.instance().addListener("STATE_DOWNLOAD_FILE_FAIL", deviceFileListener);
    	Device.instance().addListener("STATE_START_DOWNLOAD_FILE", deviceFileListener);
    	Device.instance().addListener("STATE_DOWNLOAD_FILE_SUCCESS", deviceFileListener);
    	Device.instance().addListener("STATE_STOP_DOWNLOAD_FILE", deviceFileListener);
    	Device.instance().addListener("STATE_DELECTE_FLIE", deviceFileListener);
    	Device.instance().showEmergencyList = false;
    	Device.instance().addListener("STATE_GET_FILE_LIST", deviceFileListener);
    	Device.instance().addListener("STATE_CUR_ACTIVITY", deviceFileListener);
    	Device.instance().setOnDeviceListener(onDeviceListener);
    	Device.instance().addListener("STATE_FACILITY_RECORD", urgentStateListener);
    }
    
    public void updateFileList(List<FileCell> list) {
    	// Two empty lists in a row return early. The first empty list still runs the merge, which
    	// drops entries the device no longer has.
    	if((list.size()==0)&&isEmpty){
    		return;
    	}else if(list.size()==0){
    		isEmpty = true;
    	}else isEmpty = false;
    	
    	// Pass one walks the current items against the device list by name. Matches take the
    	// device id and are marked as present on the device. Example: current [a, b(loaded), c]
    	// and device [a, d]: a gets d's list id, b is kept with a negative id, and c goes into
    	// oldList.
    	List<FileCell> oldList = new ArrayList<FileCell>();
    	for (int i = 0; i < fileItems.size(); i++) {
    		FileCell oldFile = fileItems.get(i); 
    		boolean have = false;
    		for (int j = 0; j < list.size(); j++) {
    			FileCell newfile = list.get(j);
    			if (oldFile.getName().equals(newfile.getName())) {
    				// 都是有的
    				oldFile.setId(newfile.getId());
    				oldFile.setFacilityNoFile(false);
    				have = true;
    				break;
    			}
    		}
    		// A downloaded file the device no longer has stays in the list as a local-only entry.
    		// It gets an id of -10 or below, so it no longer has the id it held on the device.
    		if(!have && oldFile.getState() == FileCell.DOC_LOADED){
    			// 原来有的, 现在没有, 并且原来是已下载的,修改id为负值
    			oldFile.setFacilityNoFile(true);
    			oldFile.setId(randomNegativeId());
    			serialize.updateObject(oldFile);
    		}else if (!have) {
    			// Not downloaded and gone from the device, so the row is dropped. Only entries in
    			// a state other than DOC_NONE also have a serialized record to remove.
    			oldList.add(oldFile); 
    			if(oldFile.getState() != FileCell.DOC_NONE){
        			// 原来有的, 现在没有, 并且原来不是已下载的,移除
    				serialize.removeObjForList(oldFile);
    			}
    		}
    	}
    	
    	// Removal runs after the scan so the index loop above is not shifted while it runs.
    	for (int i = 0; i < oldList.size(); i++) {
    		fileItems.remove(oldList.get(i));
    	}
    	
    	List<FileCell> newList = new ArrayList<FileCell>();
    	// Pass two appends device files whose names are not yet listed. In the example above, only
    	// d is added.
    	for (int i = 0; i < list.size(); i++) {
    		FileCell newfile = list.get(i);
    		boolean isHave = false;
    		for (int j = 0; j < fileItems.size(); j++) {
    			FileCell oldfile = fileItems.get(j);
    			if (newfile.getName().equals(oldfile.getName())) {
    				isHave = true;
    				break;
    			}
    		}
    		if (!isHave) {
    			newList.add(newfile);
    		}
    	}
    	if (newList.size() > 0) {
    		fileItems.addFileAll(newList);
    	}
    }
    
    /**
     * Linear scan without a break, so with duplicate ids the last match wins. It returns -1 when
     * nothing matches, and every caller in the listener checks for that.
     */
    public int getDocIndexById(int fileId) {
    	int index = -1;
    	for (int i = 0; i < fileItems.size(); i++) {
			FileCell doc = fileItems.get(i);
			int id = doc.getId();
			if (id == fileId) {
				index = i;
			} 
    	}
    	return index;
    }
    
    /**
     * 分享视频文件
     * @param path
     */
    private void shareBySystem(String path) {
    	
    	// Built from the local file path. The chooser lets the user pick the receiving app each
    	// time.
    	Uri uri=Uri.fromFile(new File(path));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
    
    private DeviceListenerInterface deviceFileListener = new DeviceListenerInterface(){

		@Override
		public void onStateMachineChanged(String key, Object newValue) {
			
			if(key.equals("STATE_CUR_ACTIVITY")){
				System.out.println("SSSSS"+"11111"+key+newValue);
				// When the device reports a screen other than this one, pending queued work is
				// dropped.
				if(R.id.main_btn_doc != ((Integer) newValue).intValue()) {
			    	ThreadQueue.instance().removeAll();
				}
			}
			
         if (key.equals("STATE_DOWNLOAD_FILE_FAIL")) {
				
				// Any failure resets every row still marked loading, since this event's value is
				// not used to find the row.
				for (int i = 0; i < fileItems.size(); i++) {
					FileCell doc = fileItems.get(i);
					if (doc.getState() == FileCell.DOC_LOADING) {
						doc.setState(FileCell.DOC_NONE);
					}
				}
			}else if (key.equals("STATE_START_DOWNLOAD_FILE")) {
				// The start, success, stop and delete events carry the file id as an Integer; an
				// unknown id ends handling before the adapter refresh.
				int index = getDocIndexById((Integer) newValue);
				if (index < 0) {
					return;
				}
				FileCell doc = fileItems.get(index);
				
				doc.setState(FileCell.DOC_LOADING);
				
			}else if (key.equals("STATE_DOWNLOAD_FILE_SUCCESS")) {
				int index = getDocIndexById((Integer) newValue);
				if (index < 0) {
					return;
				}
				FileCell fc = fileItems.get(index);
				fc.setState(FileCell.DOC_LOADED);
				// Only success writes the record to storage, which is what later lets it survive
				// the device dropping the file.
				serialize.updateObject(fc);
			}else if (key.equals("STATE_STOP_DOWNLOAD_FILE")) {
				int index = getDocIndexById((Integer) newValue);
				if (index < 0) {
					return;
				}
				FileCell doc = fileItems.get(index);
				doc.setState(FileCell.DOC_NONE);
				
			}else if (key.equals("STATE_DELECTE_FLIE")) {
				int index = getDocIndexById((Integer) newValue);
				if (index < 0) {
					return;
				}
				
				FileCell doc = fileItems.get(index);

				// A downloaded file survives deletion on the device as a local-only row with a
				// negative id. Other rows lose their thumbnail and the list entry.
				if(doc.getState() == FileCell.DOC_LOADED){
					doc.setFacilityNoFile(true);
					doc.setId(randomNegativeId());
					serialize.updateObject(doc);
				}else{
					String imagePath = doc.getImgPath();
					UtilFile.deleteFile(imagePath);
					
					fileItems.remove(index);
				}
			}else if (key.equals("STATE_GET_FILE_LIST")) {
				System.out.println("SSSSS"+"2222"+key);
				List<FileCell> list = (List<FileCell>)newValue;
				// A non-empty list stops the polling loop. An empty reply leaves it running, so
				// the query repeats until files appear or onPause.
				if (list.size() > 0) {
		            handler.removeMessages(H_QUERY_FILE_LIST);
		        }
		        List<FileCell> fileCellList = (List) serialize.getObjList();
		     
		        ordinaryFileList = new ArrayList<FileCell>();
		        if (fileCellList.size() > 0) {
		        	ordinaryFileList.clear();
		        	for(FileCell fileCell : fileCellList){
		        		if(!fileCell.isReadOnly()){
		        			ordinaryFileList.add(fileCell);
		        		}
		        	}        	
		        }
		        // fileItems is rebuilt from storage before merging, so rows whose state changed
		        // only in memory go back to their stored state.
		        fileItems.clear();
		        if (ordinaryFileList.size() > 0) {
		            fileItems.addFileAll(ordinaryFileList);
		        }
		        
				updateFileList(list);
				
			}
			// Every key, including unhandled ones, ends here. Only the early returns for unknown
			// ids skip the refresh.
			docAdapter.notifyDataSetChanged();
		}
    };
    
    private Device.OnConnectedListener onConnectedListener = new Device.OnConnectedListener(){

		@Override
		public void onConnected() {
			System.out.println("aaaaaaaaaaa"+"-----------"+"连接成功回调，发送界面切换命令");
			// After a reconnect the device is told again that this screen is showing; onPause
			// removes this listener.
			Device.instance().setActivity(R.id.main_btn_doc);
		}
    	
    };
    
    @Override
	@Deprecated
    protected Dialog onCreateDialog(int id, Bundle bundle) {
		// The framework calls this once per id and then reuses the dialog, which is why the click
		// listeners look up itemIndex at click time.
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {

		case  D_CANCEL_DOWNLOAD:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("" + getResources().getText(R.string.prompt));
			builder.setMessage("" + getResources().getText(R.string.surecancel));
			builder.setPositiveButton("" + getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
                    FileCell doc = fileItems.get(itemIndex);
                    
                    // Sent with the selected row's device id. Its state changes only when
                    // STATE_STOP_DOWNLOAD_FILE arrives.
                    Device.instance().stopDownloadFile(doc.getId());
				}
			});
			builder.setNegativeButton("" + getResources().getText(R.string.cancel), null);
			dialog = builder.create();
			break;
		case D_SAVE_VIDEO:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("" + getResources().getText(R.string.prompt));
			builder.setMessage("" + getResources().getText(R.string.dialog_savevideo));
			builder.setPositiveButton("" + getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The save copies a file from FILE_DIR to FILE_DIR_SAVE under the same name.
					String strPath = Config.FILE_DIR + fileItems.get(itemIndex).getName();
					String strPathNew = Config.FILE_DIR_SAVE + fileItems.get(itemIndex).getName();
					
					File strPathFile = new File(strPathNew);
					
					File saveDir = new File(Config.FILE_DIR_SAVE);
					if(!saveDir.exists()){
						saveDir.mkdirs();
					}else{
						// A writable plain file at the save path is replaced by a directory. A
						// read-only one is left as it is.
						if(!saveDir.isDirectory() && saveDir.canWrite()){
							saveDir.delete();
							saveDir.mkdirs();
						}
					}
					// An existing copy shows a toast and nothing is copied. Otherwise message 3
					// runs the copy with the row index in arg1.
					if(!strPathFile.exists()){
						loading.show();
						
						Message message = new Message();
						message.what = 3;
						message.arg1 = itemIndex;
						handler.sendMessage(message);
						
					}else{			
						Toast.makeText(OrdinaryFileActivity.this, "" + getResources().getText(R.string.the_saved), Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("" + getResources().getText(R.string.cancel), null);
			dialog = builder.create();
			break;
		}
		return dialog;
	}
    
    private void createDeleteDialog(final FileCell file){
    	final  DeleteDialog deleteDialog = new DeleteDialog(OrdinaryFileActivity.this,R.style.FullHeightDialog);
    	   int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        Window  dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams  lp = dialogWindow.getAttributes();
        // Sizes use integer division. With a 1080 x 1920 screen, y = 1920/10*3 = 576, width =
        // 1080/11*10 = 980 and height = 1080/25*16 = 688.
        lp.y = screenHeight / 10*3;
            dialogWindow.setAttributes(lp);
        deleteDialog.getWindow().setLayout((screenWidth /11 * 10), ((screenWidth) /25 * 16));
    	deleteDialog.setOnDeleteItemClickListener(new DeleteDialog.OnDeleteItemClickListener() {

    		 
    		@Override
    		public void onDeleteItemClick(int pos) {
    			switch (pos) {
    			case 0:
    				// A running download is stopped first and the row shown as not loaded; the
    				// device delete then runs on its own thread.
    				if (file.getState() == FileCell.DOC_LOADING) {
    					Device.instance().stopDownloadFile(file.getId());
    					file.setState(FileCell.DOC_NONE);
    				}
    				DeleteFileTask deleteFileTask = new DeleteFileTask(file);
    				deleteFileTask.start();
    				
    				deleteDialog.dismiss();
    				break;
    			// Keeps the device copy and removes only the local one. The thumbnail is deleted
    			// only for local-only rows, the list entry and stored record go, and the file is
    			// removed.
    			case 1:
					// 更改为未下载的状态
					file.setState(FileCell.DOC_NONE);
					file.setIndex(0);					
					
					if(file.isFacilityNoFile()){
						String imgPath = file.getImgPath();
						UtilFile.deleteFile(imgPath);
					}
					fileItems.remove(file);
					UtilFile.deleteFile(file.getFilePath());
					
					serialize.removeObjForList(file);
					
					docAdapter.notifyDataSetChanged();
					deleteDialog.dismiss();
					break;
				// Removes both copies. The local file and record go at once, and the row itself
				// changes when STATE_DELECTE_FLIE arrives.
				case 2:
					// 删除视频并且更改为未下载的状态
					file.setState(FileCell.DOC_NONE);
					file.setIndex(0);
					
					serialize.removeObjForList(file);
					
					UtilFile.deleteFile(file.getFilePath());
					
					DeleteFileTask deleteFileTask2 = new DeleteFileTask(file);
					deleteFileTask2.start();
					
					docAdapter.notifyDataSetChanged();
					deleteDialog.dismiss();
					break;
    			case 3:
    				deleteDialog.dismiss();
    				break;
    			default:
    				break;
    			}
    		}
    	});
		deleteDialog.show();
    }
    
    private void createDeleteCameraVideoDialog(final FileCell file){
		// The false flag picks the variant for a file present only on the camera; its option
		// handling here covers positions 0 and 3.
		final DeleteOnlineVideoDialog deleteDialog= new DeleteOnlineVideoDialog(OrdinaryFileActivity.this,R.style.FullHeightDialog,false);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		Window  dialogWindow = deleteDialog.getWindow();
		WindowManager.LayoutParams  lp = dialogWindow.getAttributes();
		// A taller offset and shorter box than the general dialog. On a 1920 x 1080 screen, y =
		// 1920/14*5 = 685 and height = 1080/25*12 = 516.
		lp.y = screenHeight / 14*5;
	        dialogWindow.setAttributes(lp);
		deleteDialog.getWindow().setLayout((screenWidth /11 * 10), ((screenWidth) /25 * 12));
    	deleteDialog.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {

    		
    		@Override
    		public void onDeleteItemClick(int pos) {
    			switch (pos) {
    			case 0:
    				if (file.getState() == FileCell.DOC_LOADING) {
    					Device.instance().stopDownloadFile(file.getId());
    					file.setState(FileCell.DOC_NONE);
    				}
    				DeleteFileTask deleteFileTask = new DeleteFileTask(file);
    				deleteFileTask.start();
    				deleteDialog.dismiss();
    				deleteDialog.dismiss();
    				break;

    			case 3:
    				deleteDialog.dismiss();
    				break;
    			default:
    				break;
    			}
    		}
    	});  		

		deleteDialog.show();
    }
    
    private void createDeletePhoneVideoDialog(final FileCell file){
    	// The true flag picks the variant for local-only files. Its position 0 removes only the
    	// local copy, since the device no longer has one.
    	final  DeleteOnlineVideoDialog deleteDialog = new  DeleteOnlineVideoDialog(OrdinaryFileActivity.this,R.style.FullHeightDialog,true);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		Window  dialogWindow = deleteDialog.getWindow();
		WindowManager.LayoutParams  lp = dialogWindow.getAttributes();
		lp.y = screenHeight / 14*5;
	        dialogWindow.setAttributes(lp);
		deleteDialog.getWindow().setLayout((screenWidth /11 * 10), ((screenWidth) /25 * 12));
    	deleteDialog.setOnDeleteItemClickListener(new DeleteOnlineVideoDialog.OnDeleteItemClickListener() {

    		 
    		@Override
    		public void onDeleteItemClick(int pos) {
    			switch (pos) {
    			case 0:
    				// 更改为未下载的状态
					file.setState(FileCell.DOC_NONE);
					file.setIndex(0);
					
					if(file.isFacilityNoFile()){
						String imgPath = file.getImgPath();
						UtilFile.deleteFile(imgPath);
					}
					fileItems.remove(file);
					
					UtilFile.deleteFile(file.getFilePath());
					
					serialize.removeObjForList(file);
					
					docAdapter.notifyDataSetChanged();
					deleteDialog.dismiss();
					break;
    			case 3:
    				deleteDialog.dismiss();
    				break;
    			default:
    				break;
    			}
    		}
    	});   		

		deleteDialog.show();	    	
    }

    /**
     * Runs Device.deleteFile off the UI thread. The list is updated later by the
     * STATE_DELECTE_FLIE event, not here.
     */
    class DeleteFileTask extends Thread {

        private FileCell file;

        public DeleteFileTask(FileCell file) {
            this.file = file;
        }

        public void run() {
        	Device.instance().deleteFile(file);
        }
    }

    /**
     * Starts a device download off the UI thread. The row only turns to loading when
     * STATE_START_DOWNLOAD_FILE names its id.
     */
    class DownloadTask extends Thread {

        private FileCell file;

        public DownloadTask(FileCell file) {
            this.file = file;
        }

        public void run() {
        	Device.instance().startDownloadFile(file);
          
        }
    }

    
    private DocAdapter.OnItemButtonClickListener onItemButtonClickListener = new DocAdapter.OnItemButtonClickListener() {
        @SuppressLint("NewApi")
		@Override
        public void onClick(View btn) {
            // The adapter stores the row position as the button's tag. itemIndex is kept in the
            // field for the dialogs shown below.
            itemIndex = (Integer) btn.getTag();
            final FileCell file = fileItems.get(itemIndex);
            
            if (btn.getId() == R.id.doc_item_del) {
            	// Deletion is refused for every row while any download is running.
            	if(Device.instance().isOnDownloadFile()){
            		((BaseApplication)getApplication()).showToast(""+getResources().getText(R.string.delecte_download));//正在下载文件，不能删除
            		return;
            	}
            	
            	// Local-only and downloaded opens the phone dialog. On the device but not
            	// downloaded opens the camera dialog. Every other mix, such as on both sides,
            	// opens the full dialog.
            	if (file.isFacilityNoFile() && file.getState() == FileCell.DOC_LOADED) {
            		createDeletePhoneVideoDialog(file);
            	}else if (!file.isFacilityNoFile() && file.getState() != FileCell.DOC_LOADED){
            		createDeleteCameraVideoDialog(file);
            	}else{
            		createDeleteDialog(file);
            	}
            }
            
            if (btn.getId() == R.id.doc_play_img) {
            	if (file.getState() == FileCell.DOC_LOADED) {
            		String path = file.getFilePath();

            		openVideo(path);
            	}else{
            		((BaseApplication)getApplication()).showToast(""+getResources().getText(R.string.playwarn)); 
            	}

            }
            
            if (btn.getId() == R.id.doc_item_download) {                
                // Loading rows ask to cancel, not-loaded rows start a download, and downloaded
                // rows ignore the tap.
                if (file.getState() == FileCell.DOC_LOADING) {
                	showDialog(D_CANCEL_DOWNLOAD);
                	
				} else if (file.getState() == FileCell.DOC_NONE) {
					DownloadTask task = new DownloadTask(file);
					task.start();
				}
            }
            
            if (btn.getId() == R.id.doc_item_share) {
            	if (file.getState() == FileCell.DOC_LOADED) {
            		String path = file.getFilePath();
            		shareBySystem(path);
            	}
            }
            
            if (btn.getId() == R.id.doc_item_save) {
            	if (file.getState() == FileCell.DOC_LOADED) {            		

            		showDialog(D_SAVE_VIDEO);
            	}
            }
        }
    };
    
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case H_QUERY_FILE_LIST:
				if (!Device.instance().isOnDownloadFile()) {
					if(Device.instance().isNetConnected()){
	                    new Thread(reQueryFileListTask).start();		
					}
	            }
				// Each tick reschedules itself whatever the outcome, so the loop runs until
				// STATE_GET_FILE_LIST or onPause removes the message.
				sendEmptyMessageDelayed(H_QUERY_FILE_LIST, RE_QUERY_TIME);
				break;
			case 1:
				sendEmptyMessage(H_QUERY_FILE_LIST);
				 // A separate handler on the same thread ends the refresh spinner after 1000 ms,
				 // whether or not the query has answered.
				 new Handler().postDelayed(new Runnable(){  
			            public void run() {  
			               listView.onRefreshComplete();
			            }
			        }, 1000);
				
				break;
			case 2:
				// Drops any further pending message 2, so one save gives a single toast and hides
				// the progress dialog.
				removeMessages(2);
				loading.hide();
				Toast.makeText(OrdinaryFileActivity.this, ""+getResources().getText(R.string.save_success), Toast.LENGTH_SHORT).show();
				
				break;
			case 3:
				int videoPosition = msg.arg1;

				// The paths are read on the UI thread before the copy thread starts, so it does
				// not read fileItems itself.
				final String strPathOld = Config.FILE_DIR + fileItems.get(videoPosition).getName();
				final String strPathNew = Config.FILE_DIR_SAVE + fileItems.get(videoPosition).getName();

                // The success message is queued for 6 seconds after the copy starts, whatever the
                // copy's own outcome.
                sendEmptyMessageDelayed(2, 6000);
				new Thread() {
					@Override
					public void run() {
						super.run();
						// The handler and activity are passed into the copy routine, which runs on
						// this background thread.
						FileOperations.copyFile(strPathOld,strPathNew,handler,OrdinaryFileActivity.this);
					}
				}.start();
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Leaving without a download in progress and not through the back paths switches the device to
	 * the video screen and restarts recording. leftOnPurpose is set by those back paths to
	 * skip this.
	 */
	@Override
	protected void onPause() {
		// This stops the polling loop started in onResume.
		handler.removeMessages(H_QUERY_FILE_LIST);

        // A download in progress keeps the device on this screen even when the activity is
        // covered.
        if (!Device.instance().isOnDownloadFile() && !leftOnPurpose) {
            Device.instance().setActivity(R.id.main_btn_video);
            Device.instance().startRecord();
        }
        
    	OwlEye owlEye = OwlEye.getInstance();
    	owlEye.onPause();
    	
    	// Cleared so a reconnect while this screen is away does not switch the device back to it.
    	Device.instance().setOnConnectedListener(null);
    	super.onPause();
	}
	
	@Override
	protected void onStop() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onStop();
		super.onStop();
	}
	private Device.OnDeviceListener onDeviceListener = new Device.OnDeviceListener() {
		
		@Override
		public void getSsidAndPassword(String ssid, String password) {
			// The SSID is written synchronously with commit before the configured networks are
			// searched.
			SharedPreferences sp = getSharedPreferences("SSID_PWD", MODE_PRIVATE); // 创建SharedPreferences对象
			sp.edit().putString("ssid", ssid).commit(); // 保存ssid
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
			if (wifiList != null)
			for (WifiConfiguration wifi : wifiList){
				// Configured SSIDs are stored in double quotes, so the plain name is wrapped
				// before comparing. When several entries match, the last one's networkId is kept.
				if (("\"" + ssid + "\"").equals(wifi.SSID)) {
				OwlEye owlEye = OwlEye.getInstance();
				owlEye.netID = wifi.networkId;
				}
			}
		}

	};

    private StateMachineListenerInterface urgentStateListener = new StateMachineListenerInterface(){

		@Override
		public void onStateMachineChanged(String key, Object newValue) {
          // The value must be an Integer; only RECORDING_EMERGENCY closes the screen, as a
          // deliberate exit.
          int value = ((Integer)newValue).intValue();
          
          if(CmdMsg.RECORDING_EMERGENCY == value){
        	  finish();
              leftOnPurpose = true;
          }
		}
    	
    };
    
    /**
     * Draws random ints until one is -10 or below; about half of all ints qualify, so it usually
     * needs around two tries. The result ranges from Integer.MIN_VALUE to -10.
     */
    public int randomNegativeId() { 

    	 Random random=new Random();
         int i;
         for(;;){
             i=random.nextInt(); 
             if (i<= -10){ 
                 break;              
             }
         }
	     return i;
	}
    
    /**
     * Same rule as the back button: confirm while downloading, otherwise finish and mark the exit
     * as deliberate without calling the superclass.
     */
    public void onBackPressed() {
    	
		if(Device.instance().isOnDownloadFile()){
			returnDialog();
		}else{
			finish();
			leftOnPurpose = true;
		} 
    }
}
