/*
 * Wraps a plain Dialog that offers three help destinations and a return button, in a fluent
 * builder style. Callers construct it, call builder to inflate the layout and create the themed
 * dialog, and then show it. In between they call either initView, so each button opens its
 * activity and closes the dialog, or the set...Onclick methods, to route taps to their own
 * listeners. Every method after builder uses the views and dialog that builder assigns, so builder
 * has to run first.
 */
package com.soldanix.qeye.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.qeye.R;
import com.soldanix.qeye.ui.HelperActivity;
import com.soldanix.qeye.ui.PhoneHelperActivity;
import com.soldanix.qeye.ui.WeiXinActivity;

public class HelperDialog {
    private Context context;
    private Dialog dialog;
    private ImageView helperImg;
    private ImageView phoneImg;
    private ImageView weixinImg;
    private ImageView returnImg;
    private TextView titleText;
    private DisplayMetrics display;
    
    public HelperDialog(Context context, Class <?> activity) {
		this.context = context;
	}
    public HelperDialog(Context context) {
		this.context = context;
	}
	
	public HelperDialog builder(){
		View view = LayoutInflater.from(context).inflate(R.layout.helper_dialog, null);
        titleText= (TextView) view.findViewById(R.id.dialog_titile);
    	helperImg = (ImageView) view.findViewById(R.id.btn_helper);
    	phoneImg = (ImageView) view.findViewById(R.id.btn_phone);
    	weixinImg = (ImageView) view.findViewById(R.id.btn_weixin);
    	returnImg = (ImageView) view.findViewById(R.id.btn_helper_return);
    	
    	// The dialog uses the AlertDialogStyle theme and only its gravity is changed afterwards;
    	// the attributes object is written back unchanged.
    	dialog = new Dialog(context, R.style.AlertDialogStyle);
    	dialog.setContentView(view);
    	Window dialogWindow = dialog.getWindow();
    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    	dialogWindow.setGravity(Gravity.CENTER);
    	dialogWindow.setAttributes(lp);
    	
    	return this;
    	
	}
	/**
	 * Each listener starts its activity first and then dismisses the dialog, while the return
	 * button only dismisses. A later set...Onclick call replaces the listener installed here on
	 * the same button, and calling this method afterwards replaces theirs.
	 */
	public void initView(){
		helperImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,HelperActivity.class);
			  	context.startActivity(intent);
			  	dialog.dismiss();
			}
		});
		
        phoneImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  Intent intent = new Intent(context,PhoneHelperActivity.class);
			  	  context.startActivity(intent);
			  	  dialog.dismiss();
			}
		});
        
        weixinImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WeiXinActivity.class);
			  	context.startActivity(intent);
			  	dialog.dismiss();
			}
		});
		returnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		

	}
	/**
	 * The caller's listener runs first, and the dialog is dismissed right after it returns.
	 */
	public HelperDialog setHelperOnclick(final View.OnClickListener listener){
		helperImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 listener.onClick(v);
				 dialog.dismiss();
				 Intent intent = new Intent(context,HelperActivity.class);
			}
		});
	    return this;
	}
	public HelperDialog setPhoneOnclick(final View.OnClickListener listener){
		phoneImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	public HelperDialog setWeiXinOnclick(final View.OnClickListener listener){
		weixinImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	public HelperDialog setCancelable(boolean cancel){
		dialog.setCancelable(cancel);
		return this;
	}
	public HelperDialog setCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}
	public HelperDialog dismiss(){
		dialog.dismiss();
		return this;
	}
	
	/**
	 * The window type is changed before show, so the dialog is added as a system alert window,
	 * which lets it appear when the context is not an activity. Android only allows this window
	 * type with the system alert window permission.
	 */
	public void show(){
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	    dialog.show();
	}
	public Dialog getDialog(){
		return dialog;
	}
}
