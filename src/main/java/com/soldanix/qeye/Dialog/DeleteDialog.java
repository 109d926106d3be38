/*
 * Shows a delete menu with three delete choices and a cancel row, and reports each tap as an
 * integer code to one OnDeleteItemClickListener. Every constructor stores the context and then
 * calls init, which inflates the layout and attaches the shared click listener to all four rows.
 * The listener set through setOnDeleteItemClickListener decides what the codes mean, since no code
 * in this class dismisses the dialog.
 */
package com.soldanix.qeye.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.soldanix.qeye.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteDialog extends Dialog {
	
	private View viewDeleteOnlineVideo;
	private View viewDeleteLocalVideo;
	private View viewDeleteLocalOnlineVideo;
	private View viewCancel;
	/**
	 * Starts as an empty list in init and is replaced by setData, which keeps the caller's list by
	 * reference.
	 */
	private List<String> deleteItemString;
	private ListView deleteItemListView;
	
	public void setData(List<String> deleteItemString){
		this.deleteItemString = deleteItemString;
	}
	public DeleteDialog(Context context) {
		super(context);
		m_context = context;
		init();
	}
	
	public DeleteDialog(Context context, int theme) {
		super(context, theme);
		m_context = context;
		init();
	}

	protected DeleteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		m_context = context;
		init();
	}
	
	/**
	 * Runs after the field initializers, so onClickListener is already assigned when it is
	 * attached here. m_context must be set before the call because the inflater uses it.
	 */
	private void init(){
		
		deleteItemString = new ArrayList<String>();
		View view = LayoutInflater.from(m_context).inflate(R.layout.dialog_delete, null);
		viewDeleteLocalVideo = view.findViewById(R.id.delete_local_video);
		viewDeleteOnlineVideo = view.findViewById(R.id.delete_online_video);
		viewDeleteLocalOnlineVideo = view.findViewById(R.id.delete_local_online_video);
		viewDeleteLocalVideo.setOnClickListener(onClickListener);
		viewDeleteOnlineVideo.setOnClickListener(onClickListener);
		viewDeleteLocalOnlineVideo.setOnClickListener(onClickListener);
		viewCancel = view.findViewById(R.id.delete_cancel);
		viewCancel.setOnClickListener(onClickListener);
		setContentView(view);
	}
	
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Codes by row are online video 0, local video 1, both 2 and cancel 3. Any other view
			// id is ignored.
			switch (v.getId()) {
			case R.id.delete_online_video:
				onDeleteItemClickListener.onDeleteItemClick(0);
				break;
			case R.id.delete_local_video:
				onDeleteItemClickListener.onDeleteItemClick(1);
				break;
			case R.id.delete_local_online_video:
				onDeleteItemClickListener.onDeleteItemClick(2);
				break;
			case R.id.delete_cancel:
				onDeleteItemClickListener.onDeleteItemClick(3);
			default:
				break;
			}
		}
	};
	
	private OnDeleteItemClickListener onDeleteItemClickListener;
	
	public void setOnDeleteItemClickListener (OnDeleteItemClickListener onDeleteItemClickListener){
		this.onDeleteItemClickListener = onDeleteItemClickListener;
	}

	public interface OnDeleteItemClickListener{
		public void onDeleteItemClick(int position);
	}
	
	private Context m_context;
}
