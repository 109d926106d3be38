/*
 * Keeps every registered view's background in step with the device's record state. A view shows
 * the pressed urgent image while STATE_FACILITY_RECORD equals RECORDING_EMERGENCY, and the normal
 * image otherwise. addUrgentView paints the current state straight away. After that, the listener
 * registered when the singleton is built repaints all views on each change.
 */
package com.soldanix.qeye;

import android.view.View;

import com.soldanix.qeye.commandlib.CmdMsg;
import com.soldanix.statemachine.StateMachineListenerInterface;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class UrgentHinter {
	// Weak keys, so views of destroyed screens are not kept.
	private Set<View> set=Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
	private static UrgentHinter urgentHinter;
	
	private UrgentHinter() {
		// Registered once, when the first instance() call builds the singleton.
		StateMachineListenerInterface stateMachineListenerInterface=new StateMachineListenerInterface() {
			
			@Override
			public void onStateMachineChanged(String key, Object newValue) {
				if(newValue==null){
					hide();
					return;
				}
				// Any non-null value must be an Integer, or this cast throws.
				int  recordState =(Integer) newValue;
				if(CmdMsg.RECORDING_EMERGENCY==recordState){
					show();
				}else{
					hide();
					
				}
				
			}
		};
		Device.instance().addListener(DeviceStateList.STATE_FACILITY_RECORD, stateMachineListenerInterface);
	}
	
	/** 增加紧急录像图片
	 * @param view
	 */
	public void addUrgentView(View view){
		Object objectState=Device.instance().getStateValue(DeviceStateList.STATE_FACILITY_RECORD );
		if(objectState!=null&&CmdMsg.RECORDING_EMERGENCY==(Integer)objectState){
			view.setBackgroundResource(R.drawable.img_urgent_p);
		}else{
			view.setBackgroundResource(R.drawable.img_urgent_normol);
		}
		set.add(view);
	}
	
	public static UrgentHinter instance(){
		if(urgentHinter==null){
			urgentHinter=new UrgentHinter();
		}
		return urgentHinter;
	}
	
	/** 隐藏
	 */
	private void hide(){
		for (View view : set) {
			view.setBackgroundResource(R.drawable.img_urgent_normol);
		}
	}
	
	/** 显示
	 */
	private void show(){
		for (View view : set) {
			view.setBackgroundResource(R.drawable.img_urgent_p);
		}
	}
}
