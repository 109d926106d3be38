/*
 * Adapts a list of FileCell documents to list rows, each with a 16:9 thumbnail, a time and date
 * taken from the file name, and buttons whose visibility follows the document's download state.
 * Rows are reused through a ViewHolder kept in the view tag. Every action button carries its row
 * position as a tag and shares one click listener, which passes the view on to the
 * OnItemButtonClickListener so the receiver can read the position back. The adapter keeps the
 * caller's list by reference, so changes to that list show after notifyDataSetChanged.
 */
package com.soldanix.qeye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.datacenter.AsyncImg;
import com.soldanix.qeye.R;
import com.soldanix.qeye.model.FileCell;

import java.util.List;

public class DocAdapter extends BaseAdapter{

	/**
	 * Each constructor call overwrites this, so it refers to the most recently built adapter.
	 */
	public static DocAdapter instance;
	/**
	 * Row width in pixels. The thumbnail height is derived as width * 9 / 16, so a width of 720
	 * gives 405.
	 */
	private int width;
	private LayoutInflater inflater;
	private List<FileCell> docs;
	private Context context;
	
	public DocAdapter(Context context, List<FileCell> docs, int width) {
		this.width = width;
		inflater = LayoutInflater.from(context);
		this.docs = docs;
		this.context = context;
		instance = this;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return docs.size();
	}

	@Override
	public Object getItem(int position) {
		return docs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list is
		// reordered.
		return position;
	}
	
	class ViewHolder{
		ImageView imgView;
		TextView timeView, progressView, dateView;
		Button downloadBtn;
		ImageView delBtn;
		ImageView lockImg;
		Button playBtn;
		ImageView shareImg;
		ImageView saveImg;
		ImageView phoneImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated. A recycled row reuses its holder,
		// so everything below must reset each widget it changes.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.doc_listview_item, null);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.doc_item_img);
			viewHolder.imgView.getLayoutParams().height = width * 9 / 16;
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.doc_item_time);
			viewHolder.progressView = (TextView) convertView.findViewById(R.id.doc_item_download_progress);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.doc_item_date);
			viewHolder.downloadBtn = (Button) convertView.findViewById(R.id.doc_item_download);
			viewHolder.delBtn = (ImageView) convertView.findViewById(R.id.doc_item_del);
			viewHolder.lockImg = (ImageView) convertView.findViewById(R.id.doc_locke);
			viewHolder.playBtn = (Button) convertView.findViewById(R.id.doc_play_img);
			viewHolder.shareImg = (ImageView) convertView.findViewById(R.id.doc_item_share);
			viewHolder.saveImg = (ImageView) convertView.findViewById(R.id.doc_item_save);
			viewHolder.phoneImg = (ImageView) convertView.findViewById(R.id.doc_phone);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		FileCell doc = docs.get(position);
		String path = doc.getImgPath();
		viewHolder.imgView.setTag(path);
		// Requests the thumbnail at width by width * 9 / 16, the same size given to the view
		// above, passing the document id and the image path.
		AsyncImg.setImage(viewHolder.imgView, width, width * 9 / 16, R.drawable.file_img_pho_1, doc.getId(), path);
		
		String[] nameSplit = doc.getTime().split(" ");
		// The substrings are cut from the name, which needs at least 14 characters; a shorter
		// name clears the time and date, so a recycled row does not keep the old ones.
		if(doc.getName().length() >= 14){
			// the file name carries the recording time as yyMMddHHmm starting at index 4
			String year = "20" +
	    			doc.getName().substring(4, 6);
	    	// For a name such as xxxx2403151230, the cuts give year 2024, month 03, day 15, hour
	    	// 12 and minute 30, shown as 12:30 and 2024.03.15.
	    	String month = doc.getName().substring(6, 8);
	    	String day = doc.getName().substring(8, 10);
	    	String hour = doc.getName().substring(10, 12);
	    	String minute = doc.getName().substring(12, 14);
			viewHolder.timeView.setText("" + hour + ":" + minute);
	    	viewHolder.dateView.setText("" + year + "." + month + "." + day);
		}else {
			viewHolder.timeView.setText("");
			viewHolder.dateView.setText("");
		}

		viewHolder.progressView.setText("");
		// Position tags are rewritten on every bind because a recycled row may now show a
		// different item.
		viewHolder.downloadBtn.setTag(Integer.valueOf(position));
		viewHolder.delBtn.setTag(Integer.valueOf(position));
		viewHolder.shareImg.setTag(Integer.valueOf(position));
		viewHolder.saveImg.setTag(Integer.valueOf(position));
		viewHolder.playBtn.setTag(Integer.valueOf(position));
		viewHolder.downloadBtn.setOnClickListener(onClickListener);
		viewHolder.delBtn.setOnClickListener(onClickListener);
		viewHolder.shareImg.setOnClickListener(onClickListener);
		viewHolder.saveImg.setOnClickListener(onClickListener);
		viewHolder.playBtn.setOnClickListener(onClickListener);
		
		// Read-only items hide delete. State 2 hides it further down for every item.
		if (doc.isReadOnly()) {
			viewHolder.lockImg.setVisibility(View.VISIBLE);
			viewHolder.delBtn.setVisibility(View.GONE);
		}else {
			viewHolder.lockImg.setVisibility(View.GONE);
			viewHolder.delBtn.setVisibility(View.VISIBLE);
		}
		// DOC_NONE leaves the delete button as the read-only check set it, while the other two
		// branches set it themselves.
		if (doc.getState() == FileCell.DOC_NONE) {
			viewHolder.downloadBtn.setBackgroundResource(R.drawable.doc_item_download);
			viewHolder.downloadBtn.setVisibility(View.VISIBLE);
			viewHolder.playBtn.setVisibility(View.GONE);
			viewHolder.progressView.setVisibility(View.GONE);
			viewHolder.shareImg.setVisibility(View.GONE);
			viewHolder.saveImg.setVisibility(View.GONE);
			viewHolder.phoneImg.setVisibility(View.GONE);
		}else if (doc.getState() == FileCell.DOC_LOADING) {
			// This path never resets progressView, so in a recycled row it stays as before but with
			// its text blank.
			if(doc.getIndex() < 1)
				viewHolder.downloadBtn.setBackgroundResource(R.drawable.doc_item_download_waiting);
			else {
				// An index of 1 or more switches from the waiting icon to the progress icon and
				// shows the percent. An index of 0 shows only the waiting icon.
				viewHolder.downloadBtn.setBackgroundResource(R.drawable.doc_item_download_progress);
				viewHolder.progressView.setVisibility(View.VISIBLE);
				viewHolder.progressView.setText(" " + doc.percent());
			}
			viewHolder.downloadBtn.setVisibility(View.VISIBLE);
			viewHolder.playBtn.setVisibility(View.GONE);
			viewHolder.shareImg.setVisibility(View.GONE);
			viewHolder.saveImg.setVisibility(View.GONE);
			viewHolder.phoneImg.setVisibility(View.GONE);
			viewHolder.delBtn.setVisibility(View.GONE);
		}else {
			// Any state other than DOC_NONE and DOC_LOADING lands here: download and progress are
			// hidden, and play, share, save and phone are shown.
			viewHolder.downloadBtn.setVisibility(View.GONE);
			viewHolder.progressView.setVisibility(View.GONE);
			viewHolder.playBtn.setVisibility(View.VISIBLE);
			viewHolder.shareImg.setVisibility(View.VISIBLE);
			viewHolder.saveImg.setVisibility(View.VISIBLE);
			viewHolder.phoneImg.setVisibility(View.VISIBLE);
			viewHolder.delBtn.setVisibility(doc.isReadOnly() ? View.GONE : View.VISIBLE);
		}
			
		return convertView;
	}
	
	/**
	 * Builds a thumbnail of the video at filePath for the given kind, then center-crops and scales
	 * it to width by height. OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so only the
	 * returned one stays usable. The width parameter hides the field of the same name.
	 */
	public Bitmap getVideoBitmap(String filePath, int width, int height, int kind){
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no listener registered, taps on the row buttons are ignored.
			if (onItemButtonClickListener != null) {
				onItemButtonClickListener.onClick(v);
			}
		}
	};
	
	public interface OnItemButtonClickListener{
		public void onClick(View v);
	}
	
	private OnItemButtonClickListener onItemButtonClickListener;
	
	public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener){
		this.onItemButtonClickListener = onItemButtonClickListener;
	}
}
