/*
 * Shows a single delete choice plus cancel and reports taps as codes to an
 * OnDeleteItemClickListener: 0 for delete and 3 for cancel, the same numbers DeleteDialog uses for
 * those rows. Only the constructor that takes a theme sets isPhoneCopy. The other two leave it
 * false, so the delete row keeps the text from the layout.
 */
package com.soldanix.qeye.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldanix.qeye.R;

public class DeleteOnlineVideoDialog extends Dialog {
	
	private TextView viewDeleteOnlineVideo;
	private View viewCancel;
	/**
	 * Package-private and set only by one constructor; once init has run it has no further effect
	 * on the view.
	 */
	boolean isPhoneCopy;
	
	public DeleteOnlineVideoDialog(Context context) {
		super(context);
		m_context = context;
		init();
	}
	
	public DeleteOnlineVideoDialog(Context context, int theme, boolean isPhoneCopy) {
		super(context, theme);
		m_context = context;
		this.isPhoneCopy = isPhoneCopy;
		init();
	}

	protected DeleteOnlineVideoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		m_context = context;
		init();
	}
	
	private void init(){
		
		View view = LayoutInflater.from(m_context).inflate(R.layout.dialog_delete_online, null);
		viewDeleteOnlineVideo = (TextView) view.findViewById(R.id.delete_online_video);
		// Read inside init, so the constructor must assign isPhoneCopy before calling init for the text
		// swap to happen.
		if (isPhoneCopy) {
			viewDeleteOnlineVideo.setText(""+m_context.getResources().getString(R.string.delphonevideo));
		}
		viewDeleteOnlineVideo.setOnClickListener(onClickListener);
		viewCancel = view.findViewById(R.id.delete_cancel);
		viewCancel.setOnClickListener(onClickListener);
		setContentView(view);
	}
	
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the delete row and the cancel row are wired in init, so those two ids are the
			// only cases that reach the listener.
			switch (v.getId()) {
			case R.id.delete_online_video:
				onDeleteItemClickListener.onDeleteItemClick(0);
				break;
			case R.id.delete_cancel:
				onDeleteItemClickListener.onDeleteItemClick(3);
			default:
				break;
			}
		}
	};
	
	/**
	 * Must be set before either row can be tapped, because onClick calls it directly.
	 */
	private DeleteOnlineVideoDialog.OnDeleteItemClickListener onDeleteItemClickListener;
	
	public void setOnDeleteItemClickListener (DeleteOnlineVideoDialog.OnDeleteItemClickListener onDeleteItemClickListener){
		this.onDeleteItemClickListener = onDeleteItemClickListener;
	}

	public interface OnDeleteItemClickListener{
		public void onDeleteItemClick(int position);
	}
	
	private Context m_context;
}
