/*
 * Shows three contact rows that each lead to a phone call, plus a back button. A row click stores
 * one string resource in phoneStr and shows a different one in a confirmation dialog. The dialog's
 * confirm button then dials whatever phoneStr holds at that moment, so the number shown and the
 * number dialed come from separate resources. Resume, pause and stop are passed on to the OwlEye
 * singleton after the superclass call.
 */
package com.soldanix.qeye.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;
import com.soldanix.qeye.net.SystemStatusManager;

public class PhoneHelperActivity extends BaseActivity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are set before setContentView, so the layout is inflated into a window that
		// already has its status-bar mode.
		setTranslucentStatus();
		setContentView(R.layout.activity_phone);
		initView();
	}
	/**
	 * Each contact case assigns phoneStr before calling callPhonePrompt. callClickListener reads
	 * that field later, so swapping the two lines would dial the previously chosen number.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_after_sales_layout:
				phoneStr = getResources().getString(R.string.phone_service_number_two)+"";
				callPhonePrompt(getResources().getString(R.string.phone_service_number)+"");
				break;
				
			case R.id.phone_sales_layout:
				phoneStr = getResources().getString(R.string.phone_hotline_number_two)+"";
				callPhonePrompt(getResources().getString(R.string.phone_hotline_number)+"");
				break;
				
			case R.id.phone_service_layout:
				phoneStr = getResources().getString(R.string.phone_service_hotline_number_two)+"";
				callPhonePrompt(getResources().getString(R.string.phone_service_hotline_number)+"");
				break;

			case R.id.btn_back_click:
				PhoneHelperActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};
	private void initView() {
		findViewById(R.id.btn_back_click).setOnClickListener(onClickListener);
		// The shared title bar has a menu button that this screen does not use, so it is removed
		// from layout.
		findViewById(R.id.btn_menu_click).setVisibility(View.GONE);
		findViewById(R.id.phone_after_sales_layout).setOnClickListener(onClickListener);
		findViewById(R.id.phone_sales_layout).setOnClickListener(onClickListener);
		findViewById(R.id.phone_service_layout).setOnClickListener(onClickListener);
		
		// Replaces the field's initial value before any click can occur. If the service-hotline
		// "_two" resource equals this literal, the service row is hidden.
		phoneStr = getResources().getString(R.string.phone_service_hotline_number_two)+"";
		if (phoneStr.equals("00864000000000")) {
			findViewById(R.id.phone_service_layout).setVisibility(View.GONE);
		}
	}
	/**
	 * Holds the number that callPhone dials. It is overwritten in initView and again in every
	 * contact case, so the initializer is never the value dialed.
	 */
	private String phoneStr = "4000000000";
	private void callPhonePrompt(String numberStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.reminder)+"");
		builder.setMessage(getResources().getText(R.string.call_phone)+numberStr);
		builder.setPositiveButton(getResources().getText(R.string.call_ok)+"", callClickListener);
		builder.setNegativeButton(getResources().getText(R.string.cancel)+"", null);
		// The dialog can only be dismissed by its buttons, not by the back key or a touch outside
		// it. Cancel is given a null listener, so it just closes the dialog.
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * Fires only on the positive button and dials phoneStr, not the numberStr shown in the
	 * message.
	 */
	private DialogInterface.OnClickListener callClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			callPhone(phoneStr);
		}
	};
	@Override
	public void onBackPressed() {
		this.finish();
	}
	/**
	 * ACTION_CALL places the call directly without the dialer screen. It needs the CALL_PHONE
	 * permission, and startActivity throws a SecurityException if that is not granted.
	 */
	private void callPhone(String callString) {
		Intent intent = 
				new Intent(Intent.ACTION_CALL,  
				Uri.parse("tel:"+callString));
		startActivity(intent);
	}
    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat onward, hence the check. The
        // SystemStatusManager setup below runs on every version.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager=new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(Color.TRANSPARENT);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same forwarding appears in onPause and onStop, each after the superclass call.
		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onResume();
	}
	protected void onPause() {
		super.onPause();

		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();

		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onStop();
	}
}
