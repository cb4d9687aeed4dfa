/*
 * Drives the header from raw touch movement. While refresh is enabled and the list is at its top,
 * a downward drag grows the header text's height. Releasing past mRefreshHeight holds the header
 * at that height, marks it refreshing and calls onRefresh, until stopRefresh collapses it. Loading
 * more goes through startLoadMore, triggered by a footer tap or by onScroll when the last row is
 * visible. The mLoading flag blocks repeats until setPullLoadEnable clears it, and the header and
 * footer texts are rewritten from the flags as these methods change them.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * ListView with a pull-to-refresh header (row 0, so item positions start at 1) and a footer that
 * asks for the next page when it is tapped or scrolled into view. The next page is asked for only
 * while load is enabled and no page is loading; setPullLoadEnable, called with each answer, ends
 * the load.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener mListener;
	private TextView mHeaderText, mFooterText;
	private boolean mEnablePullRefresh = true, mEnablePullLoad, mRefreshing, mLoading;
	/**
	 * -1 means there is no previous y, so a move that arrives without a down gives a dy of 0.
	 */
	private float mLastY = -1;
	private final int mRefreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp; at density 3 this is 180 px.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mHeaderText = (TextView) header.findViewById(R.id.xlistview_header_text);
		// Added without data and as not selectable.
		addHeaderView(header, null, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		mFooterText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Sets the footer text before any data arrives; load is off at first, so it shows the
		// no-more string.
		updateFooter();
		// Registered through super, so this class's own onScroll drives loading more.
		super.setOnScrollListener(this);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void scrollOrientation(float deltaY);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** Enables or disables the next page; either way the page that was loading is finished. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mLoading = false;
		updateFooter();
	}

	public void stopRefresh() {
		mRefreshing = false;
		// The flag is cleared before setHeaderHeight so the header text goes back to the pull
		// string.
		setHeaderHeight(0);
	}

	/** Hides the footer. */
	public void setVisiableBottom() {
		mFooterText.setVisibility(View.GONE);
	}

	/** Shows the footer. */
	public void visiableBottom() {
		mFooterText.setVisibility(View.VISIBLE);
	}

	private void startLoadMore() {
		// A second call while mLoading is set returns at once, as does any call made without a
		// listener.
		if (!mEnablePullLoad || mLoading || mListener == null) return;
		mLoading = true;
		updateFooter();
		// Posted, because the end can be reached while the list lays out.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onLoadMore();
			}
		});
	}

	private void updateFooter() {
		// The loading text takes priority over the enabled state.
		mFooterText.setText(mLoading ? R.string.view_loading : mEnablePullLoad ? R.string.view_more : R.string.view_no_more);
	}

	private int headerHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
		// Clamped at zero so an upward drag never gives a negative height, since layout params
		// reserve negative values for MATCH_PARENT and WRAP_CONTENT.
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
		// The label is chosen by state: refreshing first, then release once the header is taller
		// than mRefreshHeight, else pull.
		mHeaderText.setText(mRefreshing ? R.string.view_refreshing
				: lp.height > mRefreshHeight ? R.string.view_release_refresh : R.string.view_pull_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured in screen coordinates with getRawY, relative to the previous event.
				float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mListener != null) mListener.scrollOrientation(dy);
				// Takes the move while the first row is shown and the header is already open or
				// the finger moves down, so an upward drag shrinks the header before the list
				// scrolls.
				if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
					// Divided by 1.8 so the header opens slower than the finger; a 90 px drag adds
					// 50 px. Returning true then skips the list's own scrolling for this move.
					setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
					setSelection(0);
					return true;
				}
				break;
			// Up, cancel and any other action end the drag.
			default:
				mLastY = -1;
				// Past mRefreshHeight the header stays at that height while refreshing; otherwise
				// it collapses to zero.
				if (!mRefreshing && mEnablePullRefresh && headerHeight() > mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) mListener.onRefresh();
				} else if (!mRefreshing) {
					setHeaderHeight(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs whenever the last row is within view; the flags checked in startLoadMore stop
		// repeated calls while scrolling.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) startLoadMore();
	}
}
