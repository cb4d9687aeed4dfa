/*
 * Wraps the caller's adapter in WrapAdapter. WrapAdapter adds a header row at position 0 when
 * enabled and a footer row at the last position when mShowBottom is set, and passes every other
 * position through unchanged. Both onScrolled and a footer tap lead to loadMore, which sets
 * mLoadingMore and posts onLoadMore. notifyMoreFinish clears that flag and records whether more
 * pages exist. Setters that change the row count call notifyWrap, and updateFooter derives the
 * footer text from the loading flags.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * RecyclerView that wraps its adapter with an optional header row and a footer row, and asks its
 * LoadMoreListener for the next page when the end is reached (AUTO_LOAD) or the footer is tapped.
 * It asks only while there is more (notifyMoreFinish) and not while a page is loading. Positions
 * given to the wrapped adapter include the header row.
 */
public class LoadMoreRecyclerView extends RecyclerView {
	/**
	 * Reserved view types; the inner adapter's types must not use these two values.
	 */
	private static final int TYPE_HEADER = Integer.MIN_VALUE, TYPE_FOOTER = Integer.MIN_VALUE + 1;
	private LoadMoreListener mListener;
	private LoadType mLoadType = LoadType.AUTO_LOAD;
	/**
	 * mHasMore starts false, so nothing loads until notifyMoreFinish(true) has been called.
	 */
	private boolean mAutoLoadMore = true, mHasMore, mLoadingMore, mShowBottom = true, mHeaderEnable, mHideLoading;
	private int mHeaderRes;
	/**
	 * Footer text shown while no loading text applies.
	 */
	private String mNotify = "";
	/**
	 * The newest footer view created or bound; null until the footer is first created.
	 */
	private TextView mFooter;
	private WrapAdapter mWrap;

	public LoadMoreRecyclerView(Context context) {
		super(context);
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface LoadMoreListener {
		void onLoadMore();
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		mListener = listener;
	}

	public void setAdapter(Adapter adapter) {
		// A new wrapper is built on each call; null clears the list.
		mWrap = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(mWrap);
	}

	public void setAutoLoadMoreEnable(boolean enable) {
		mAutoLoadMore = enable;
	}

	public void setLoadType(LoadType type) {
		mLoadType = type;
	}

	public void setHeaderEnable(boolean enable) {
		mHeaderEnable = enable;
		// The row count can change, so every row is rebound.
		notifyWrap();
	}

	public void addHeaderView(int layoutRes) {
		mHeaderRes = layoutRes;
		notifyWrap();
	}

	public void setVisiableBottom(boolean visible) {
		// Hiding the footer also removes the tap target; auto-load then triggers on the last inner
		// row instead.
		mShowBottom = visible;
		notifyWrap();
	}

	public void setCanLoadNofity(String notify) {
		mNotify = notify;
		updateFooter();
	}

	/** Ends the page being loaded; hasMore says whether another page can be asked for. */
	public void notifyMoreFinish(boolean hasMore) {
		mHasMore = hasMore;
		mLoadingMore = false;
		// Lets the loading text show again for the next page.
		mHideLoading = false;
		notifyWrap();
	}

	/** Hides the loading text of the footer; the page still counts as loading until notifyMoreFinish. */
	public void removeLoadming() {
		mHideLoading = true;
		updateFooter();
	}

	/** Removes the row and rebinds the rows after it, whose click listeners hold their bind-time positions. */
	public void notifyRemove(int position) {
		if (mWrap != null) {
			// Positions here are wrapper positions, so a shown header counts as position 0.
			mWrap.notifyItemRemoved(position);
			// The count covers every row from position to the end, footer included.
			mWrap.notifyItemRangeChanged(position, mWrap.getItemCount() - position);
		}
	}

	public void notifyChange(int position) {
		if (mWrap != null) mWrap.notifyItemChanged(position);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (mLoadType != LoadType.AUTO_LOAD || !mAutoLoadMore || mWrap == null) return;
		int last = -1;
		// Highest adapter position among attached children, found without asking the layout
		// manager.
		for (int i = 0; i < getChildCount(); i++) last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
		// Example: 20 inner rows plus header and footer make 22, so loading starts once row 21,
		// the footer, is attached.
		if (last >= 0 && last == mWrap.getItemCount() - 1) loadMore();
	}

	private void loadMore() {
		// Repeated scroll events during a load do nothing until notifyMoreFinish clears the flag.
		if (mListener == null || !mHasMore || mLoadingMore) return;
		// Set before posting, so scroll events that arrive before the posted call cannot queue a
		// second one.
		mLoadingMore = true;
		updateFooter();
		// Posted, because the end can be reached while the list lays out.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onLoadMore();
			}
		});
	}

	private void notifyWrap() {
		if (mWrap != null) mWrap.notifyDataSetChanged();
	}

	private void updateFooter() {
		if (mFooter == null) return;
		// Shows loading text while a load runs, or while auto-load will start one as soon as the
		// footer is reached. removeLoadming overrides both; otherwise mNotify is shown.
		boolean loading = !mHideLoading && (mLoadingMore || (mHasMore && mLoadType == LoadType.AUTO_LOAD && mAutoLoadMore));
		mFooter.setText(loading ? getContext().getString(R.string.view_loading) : mNotify);
	}

	private boolean hasHeader() {
		// A header needs both the flag and a layout from addHeaderView.
		return mHeaderEnable && mHeaderRes != 0;
	}

	private class WrapAdapter extends Adapter<ViewHolder> {
		private final Adapter mInner;

		WrapAdapter(Adapter inner) {
			mInner = inner;
			// Every inner change is turned into a full rebind, because inner positions shift by
			// one while a header is shown and cannot be forwarded as they are.
			inner.registerAdapterDataObserver(new AdapterDataObserver() {
				public void onChanged() {
					notifyDataSetChanged();
				}

				public void onItemRangeChanged(int start, int count) {
					notifyDataSetChanged();
				}

				public void onItemRangeInserted(int start, int count) {
					notifyDataSetChanged();
				}

				public void onItemRangeRemoved(int start, int count) {
					notifyDataSetChanged();
				}

				public void onItemRangeMoved(int from, int to, int count) {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			// Example: 20 inner items with header and footer give 22.
			return mInner.getItemCount() + (hasHeader() ? 1 : 0) + (mShowBottom ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			if (hasHeader() && position == 0) return TYPE_HEADER;
			// Checked after the header, so with no inner rows and both extras on, the header is 0
			// and the footer is 1.
			if (mShowBottom && position == getItemCount() - 1) return TYPE_FOOTER;
			return mInner.getItemViewType(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) return mInner.onCreateViewHolder(parent, viewType);
			View v;
			if (viewType == TYPE_HEADER) {
				v = LayoutInflater.from(getContext()).inflate(mHeaderRes, parent, false);
			} else {
				// A new TextView for each footer holder; mFooter follows the newest one.
				mFooter = new TextView(getContext());
				int pad = (int) (12 * getResources().getDisplayMetrics().density);
				mFooter.setPadding(pad, pad, pad, pad);
				mFooter.setGravity(Gravity.CENTER);
				mFooter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						loadMore();
					}
				});
				v = mFooter;
			}
			// In a staggered grid, full span stretches the header and footer across every column.
			if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
				StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setFullSpan(true);
				v.setLayoutParams(lp);
			} else if (v == mFooter) {
				// Other layout managers get a full-width footer; the header keeps the params it
				// was inflated with against parent.
				v.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return new ViewHolder(v) {
			};
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onBindViewHolder(ViewHolder holder, int position) {
			int type = getItemViewType(position);
			if (type == TYPE_FOOTER) {
				// A recycled footer holder may carry another TextView, so mFooter is pointed at
				// the one being shown before its text is set.
				mFooter = (TextView) holder.itemView;
				updateFooter();
			} else if (type != TYPE_HEADER) {
				mInner.onBindViewHolder(holder, position);
			}
		}
	}
}
