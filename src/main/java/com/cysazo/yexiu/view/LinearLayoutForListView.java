package com.cysazo.yexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * LinearLayout filled with the rows of an adapter (all rows at once, for short lists inside a
 * scrolling parent). A tap on a row reports the row view, its item and its position.
 */
public class LinearLayoutForListView extends LinearLayout {
	private Adapter mAdapter;
	private OnItemClickListener mListener;

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnItemClickListener {
		void onItemClicked(View v, Object obj, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		reBindView();
	}

	/** Builds the rows again from the adapter's current items. */
	public void reBindView() {
		removeAllViews();
		if (mAdapter == null) return;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			final View row = mAdapter.getView(i, null, this);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) mListener.onItemClicked(row, mAdapter.getItem(position), position);
				}
			});
			addView(row);
		}
	}
}
