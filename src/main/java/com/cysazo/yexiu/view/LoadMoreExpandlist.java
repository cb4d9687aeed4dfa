package com.cysazo.yexiu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * ExpandableListView with a footer that asks for the next page when it is tapped or scrolled into
 * view, only while isHaveMoreDate said there is more and no page is loading (onLoadMoreComplete
 * ends a load).
 */
public class LoadMoreExpandlist extends ExpandableListView implements AbsListView.OnScrollListener {
	private OnLoadMoreListener mListener;
	private TextView mFooterText;
	private boolean mHasMore, mLoading;

	public LoadMoreExpandlist(Context context) {
		this(context, null);
	}

	public LoadMoreExpandlist(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		mFooterText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setonLoadMoreListener(OnLoadMoreListener listener) {
		mListener = listener;
	}

	/** Says whether another page can be asked for, with the footer text to show. */
	public void isHaveMoreDate(boolean hasMore, String text) {
		mHasMore = hasMore;
		mFooterText.setText(text);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
	}

	private void loadMore() {
		if (mListener == null || !mHasMore || mLoading) return;
		mLoading = true;
		mFooterText.setText(R.string.view_loading);
		// Posted, because the end can be reached while the list lays out.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onLoadMore();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) loadMore();
	}
}
