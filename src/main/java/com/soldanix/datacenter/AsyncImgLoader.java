/*
 * Shows an image in an ImageView from a file in Config.IMAGES_DIR, named after the last segment of
 * a URI. When width and height are both nonzero, the file is decoded scaled to that size;
 * otherwise it is decoded at full size. start tries a synchronous decode first. If that returns
 * null, start shows a default resource and a LoadThread decodes again, posting any bitmap to
 * loadedHandler, which sets it on the view.
 */
package com.soldanix.datacenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.soldanix.base.util.UtilBitmap;
import com.soldanix.qeye.Config;

public class AsyncImgLoader {
	
	private ImageView imgView;
	private int width;
	private int height;
	
	private String imageSavePath = Config.IMAGES_DIR;
	
    public AsyncImgLoader(ImageView img, int width, int height) {
    	imgView = img;
    	this.width = width;
    	this.height = height;
    }
    
    public void start(int defImg, String uri) {
    	String name = uri.substring(uri.lastIndexOf("/"), uri.length());
    	Bitmap sBitmap;
    	// A zero in either dimension selects the full-size decode.
    	if(width != 0 && height != 0) {
    		sBitmap = UtilBitmap.getBitmap(imageSavePath+"/"+name, width, height);
    	}else {
    		sBitmap = BitmapFactory.decodeFile(imageSavePath+"/"+name);
    	}
    	
    	if(sBitmap != null) {
    		imgView.setImageBitmap(sBitmap);
    	}else {
    		imgView.setImageResource(defImg);
    		
    		LoadThread loadThread = new LoadThread(uri);
    		loadThread.start();
    	}
    }
    
    
    private class LoadThread extends Thread {
    	private String uri;
    	public LoadThread(String uri) {
    		this.uri = uri;
    	}
		@Override
		public void run() {
			super.run();
			// For uri "img/b.jpg" the name is "b.jpg"; a uri with no slash gives index -1 + 1 = 0,
			// so the whole uri is used.
			String name = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
	    	Bitmap sBitmap;
	    	if(width != 0 && height != 0) {
	    		sBitmap = UtilBitmap.getBitmap(imageSavePath+"/"+name, width, height);
	    	}else {
	    		sBitmap = BitmapFactory.decodeFile(imageSavePath+"/"+name);
	    	}
	    	
	    	if(sBitmap != null) {
	    		// The bitmap goes through the handler so the view is changed on the handler's
	    		// thread; a null result sends nothing and the default image stays.
	    		Message message = loadedHandler.obtainMessage(0, sBitmap);
	    		message.sendToTarget();
	    	}
		}
    }
    
    
    /**
     * A Handler built without a Looper binds to the thread that constructs the AsyncImgLoader, so
     * construction must happen on a thread with a Looper, such as the main thread.
     */
    private Handler loadedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			imgView.setImageBitmap((Bitmap)msg.obj);
		}
    	
    };
}
