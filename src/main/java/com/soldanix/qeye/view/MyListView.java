/*
 * init inflates and measures the header once and hides it. onTouchEvent turns a downward drag at
 * the list top into header top padding and a state chosen by setState. Letting go in RELEASE moves
 * to REFRESHING and calls the listener once. The header then stays pinned open, ignoring drags,
 * until the owner calls onRefreshComplete. Every event is still passed to ListView, so normal
 * scrolling keeps working.
 */
package com.soldanix.qeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldanix.qeye.R;

/**
 * 下拉刷新列表: the header sits above the first row, hidden by a negative top padding; a drag
 * down at the top pulls it in, and letting go once it is fully shown starts a refresh.
 */
public class MyListView extends ListView {
	/**
	 * DONE hides the header, PULL shows it partly, RELEASE means it is fully shown, and REFRESHING
	 * pins it open.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	private View headerView;
	private ImageView arrowIv;
	private ProgressBar progressBar;
	private TextView tipsTv;
	private int headerHeight;
	private int state = DONE;
	/**
	 * This is true only for a gesture that reached the list top; startY is where the drag is
	 * measured from.
	 */
	private boolean tracking;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = LayoutInflater.from(context).inflate(R.layout.lv_header, this, false);
		arrowIv = (ImageView) headerView.findViewById(R.id.lvHeaderArrowIv);
		progressBar = (ProgressBar) headerView.findViewById(R.id.lvHeaderProgressBar);
		tipsTv = (TextView) headerView.findViewById(R.id.lvHeaderTipsTv);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout. Without
		// it, headerHeight would be 0 and the header could not be hidden.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(spec, spec);
		headerHeight = headerView.getMeasuredHeight();
		// Passing false makes the header row not selectable.
		addHeaderView(headerView, null, false);
		setState(DONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 刷新完成, 收起头部
	 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began lower down starts tracking once the list has scrolled back to
			// the top, and the offset is counted from that point.
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			// Moves are ignored while refreshing, so the header stays at padding 0.
			if (tracking && state != REFRESHING) {
				// With headerHeight 60, a 150 px drag gives an offset of 75, so the state is
				// RELEASE with padding 15. An 80 px drag gives 40, so the state is PULL with
				// padding -20.
				int offset = (int) ((ev.getY() - startY) / RATIO);
				if (offset > 0) {
					setState(offset >= headerHeight ? RELEASE : PULL);
					setHeaderTop(offset - headerHeight);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Releasing in PULL falls back to DONE, while REFRESHING is left as it is until
			// onRefreshComplete.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * PULL and RELEASE only change the arrow and text, because the drag code sets the padding;
	 * REFRESHING and DONE set the padding themselves.
	 */
	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL:
			arrowIv.setVisibility(View.VISIBLE);
			arrowIv.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTv.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE:
			arrowIv.setVisibility(View.VISIBLE);
			// The arrow turns over to show that letting go will refresh.
			arrowIv.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTv.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			arrowIv.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTv.setText(R.string.pull_to_refresh_refreshing_label);
			setHeaderTop(0);
			break;
		default:
			arrowIv.setVisibility(View.VISIBLE);
			arrowIv.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTv.setText(R.string.pull_to_refresh_pull_label);
			setHeaderTop(-headerHeight);
			break;
		}
	}

	/**
	 * Only the top padding changes; the other three are kept.
	 */
	private void setHeaderTop(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
	}
}
