/*
 * ListView with a pull-down refresh header and a tap-to-load footer. onTouchEvent turns downward
 * drags at the top of the list into header height. On release it either starts a refresh through
 * the listener or collapses the header. The refreshing and loading flags block repeat callbacks
 * until the owner calls stopRefresh or stopLoadMore. The footer is added or removed by
 * setPullLoadEnable, while the header row stays in the list and is hidden by sizing its content to
 * zero height.
 */
package com.pelroria.capi.framework.pushview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.capi.R;

/**
 * 下拉刷新、点击加载更多的列表。总有一个头部行（下拉刷新关闭时也有），所以列表项的 position 比数据下标大 1。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * While this is null, releasing a long pull only collapses the header, and tapping the footer
	 * does nothing.
	 */
	private IXListViewListener listener;
	/** 头部容器：高度随下拉增长，平时为 0 **/
	private LinearLayout headerContainer;
	private TextView headerHint;
	private TextView headerTime;
	private View footerView;
	private TextView footerHint;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = false;
	/**
	 * Set when a refresh starts and cleared only in stopRefresh. While it is true, onTouchEvent
	 * skips all pull handling.
	 */
	private boolean refreshing = false;
	/**
	 * Set by a footer tap and cleared only in stopLoadMore, so further taps are ignored until
	 * then.
	 */
	private boolean loading = false;
	/**
	 * Raw Y of the previous touch event, so each move adds only the distance since the last event.
	 */
	private float lastY;
	/** 下拉超过这个高度松开就刷新 **/
	private int refreshHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels; for example, 120 px at density 2.0.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerContainer = new LinearLayout(context);
		headerContainer.setGravity(Gravity.BOTTOM);
		headerContainer.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setHeaderHeight(0);
		// The header is added as not selectable, so it cannot be clicked, and every data row's
		// position is one above its data index.
		addHeaderView(headerContainer, null, false);
		setHeaderDividersEnabled(false);

		footerView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading check makes a second tap before stopLoadMore a no-op.
				if (!loading && listener != null) {
					loading = true;
					footerHint.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
	}

	/** sizes the header inside its container, so the list keeps the container's own params (its header row type) */
	private void setHeaderHeight(int height) {
		View header = headerContainer.getChildAt(0);
		// Negative heights from upward drags are clamped to 0.
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// The state checks keep the footer from being added twice or removed when absent; the same
		// footerView instance is reused each time.
		if (enable && !enablePullLoad) {
			footerHint.setText("查看更多");
			addFooterView(footerView, null, false);
		} else if (!enable && enablePullLoad) {
			removeFooterView(footerView);
		}
		enablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (enablePullRefresh && !refreshing) {
			int height = headerContainer.getChildAt(0).getLayoutParams().height;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// A pull starts only while the header row is the first visible position and the
				// finger moves down. It continues while the header is already open, so moving up
				// shrinks it. The header grows by half the finger distance; for example, a 40 px
				// move adds 20 px.
				if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
					setHeaderHeight(height + (int) (deltaY / 2));
					// The hint compares the height from before this move with refreshHeight, the
					// same test ACTION_UP applies on release.
					headerHint.setText(height > refreshHeight ? "松开刷新" : "下拉刷新");
					setSelection(0);
					// Returning true consumes the move, so the list does not scroll while the
					// header is being pulled.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Past the threshold, the header is held at refreshHeight while refreshing.
				// Otherwise any partial pull snaps back to 0.
				if (height > refreshHeight && listener != null) {
					refreshing = true;
					headerHint.setText("正在刷新...");
					setHeaderHeight(refreshHeight);
					listener.onRefresh();
				} else if (height > 0) {
					setHeaderHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
