/*
 * Screen with two image buttons that open the ordinary or the emergency file list. On creation it
 * deletes cached PNG images in Config.IMAGES_DIR that have no matching entry in the serialized
 * FileCell list, but only once the directory holds more than 20 files beyond the list's size. On
 * resume it marks the document tab as active in Device, enables recording and resumes OwlEye, and
 * pause and stop are passed on to OwlEye too. Leaving by back press takes two presses within 3.5
 * seconds.
 */
package com.soldanix.qeye.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.base.ui.BaseApplication;
import com.soldanix.qeye.Config;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;
import com.soldanix.qeye.model.FileCell;
import com.soldanix.serialize.LxitSerialize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentActivity extends BaseActivity {

	private ImageView ordinaryVideo;
	private ImageView emergencyVideo;
	private boolean leftOnPurpose = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);
		initView();
		// Pruning runs once per creation, after the layout and listeners are in place.
		clearTheCache();
	}

	private void initView() {
		ordinaryVideo = (ImageView) findViewById(R.id.doc_ordinary_video);
		emergencyVideo = (ImageView) findViewById(R.id.doc_emergency_video);
		
		ordinaryVideo.setOnClickListener(clickListener);
		emergencyVideo.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves both buttons and picks the target activity by view id; any other id does
	 * nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.doc_ordinary_video:
				Intent ordinaryIntent = new Intent(DocumentActivity.this,
						OrdinaryFileActivity.class);
				startActivity(ordinaryIntent);
				break;

			case R.id.doc_emergency_video:
				Intent emergencyIntent = new Intent(DocumentActivity.this,
						EmergencyFileActivity.class);
				startActivity(emergencyIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// The document tab is reported to Device before the base resume runs; recording is enabled
		// and OwlEye resumed after it.
		Device.instance().setActivity(R.id.main_btn_doc);
		super.onResume();
		Device.instance().setHaveToRecord(true);
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onResume();
	}
	
	//图片文件比主cache条目多出20个以上时删除不在主cache中的图片缓存
	private void clearTheCache(){
		LxitSerialize lxitSerialize = new LxitSerialize();
		// The raw list is read as FileCell entries, and each entry's tag names its image file as
		// tag plus ".png".
		List<FileCell> fileCellList = (List)lxitSerialize.getObjList();
		File file = new File(Config.IMAGES_DIR);
		if(file.exists()){
			String[] fileStr = file.list();//得到该目录所有的文件名
			// With 50 files and 25 entries the difference is 25, which is above 20, so pruning
			// runs; with 45 files and 25 entries the difference is exactly 20 and nothing is
			// deleted.
			if(fileStr.length - fileCellList.size() > 20){
			List<String> listStr = new ArrayList<String>();//将数组转到list集合
			for(String fileName : fileStr){
				listStr.add(fileName.trim());
			}
			for(FileCell fileCell : fileCellList){
				// remove(Object) drops only the first equal name, and tags with no file are
				// ignored; whatever is left in the list is deleted.
				listStr.remove(fileCell.getTag() + ".png");//去除主cahce中存在的缓存条目
			}
			for(String fileName : listStr){
				// The path is joined by plain concatenation, so Config.IMAGES_DIR must end with a
				// separator; the result of delete() is ignored, so a failed delete leaves the file
				// in place.
				File clearfile = new File(Config.IMAGES_DIR + fileName);//删除文件
				clearfile.delete();
			}
		}
		}
	}

	@Override
	protected void onPause() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onPause();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onStop();
		super.onStop();
	}

	/**
	 * Time of the last back press that showed the hint. It starts at 0, so the first press always
	 * shows the hint.
	 */
	private long time;

	@Override
	public void onBackPressed() {
		long backTime = System.currentTimeMillis();
		// Example: the hint is shown at t=10000; a press at 12000 (gap 2000) exits, while a press
		// at 14000 (gap 4000) shows the hint again and moves time to 14000.
		if (backTime - time > 3500) {
			time = backTime;
			BaseApplication.getApp().showToast(
					"" + getResources().getText(R.string.exit_remind));
		} else {
			super.onBackPressed();
		}
	}

}
