/*
 * Rebuilds the card views from the adapter inside onMeasure whenever mDirty is set, which refresh
 * sets from setAdapter, adapter notifications and card exits. Cards are fresh views from getView
 * with no recycling. They are added bottom-first, so item 0 is added last, drawn on top and kept
 * as mTopCard. Touches are intercepted once a horizontal move passes the touch slop. The top card
 * then follows the finger and, on release, either springs back or leaves through exit, after which
 * the listener is asked to remove the item.
 */
package com.cysazo.yexiu.view.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Card stack: shows up to maxVisible adapter items on top of each other, item 0 on top. The top
 * card follows a horizontal drag (reported through onScroll from -1 to 1); released past a
 * quarter of the width it leaves to that side, and the listener gets removeFirstObjectInAdapter
 * and onLeftCardExit/onRightCardExit with the card's item. onAdapterAboutToEmpty reports the
 * item count each time it changes to 6 or fewer.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
	/**
	 * countChanged reports only at or below this count.
	 */
	private static final int ABOUT_TO_EMPTY = 6;
	private Adapter mAdapter;
	private onFlingListener mFlingListener;
	/**
	 * mLastCount of -1 means no count has been seen yet, so the first count of 6 or fewer is
	 * reported.
	 */
	private int mMaxVisible = 4, mLastCount = -1;
	private View mTopCard;
	private float mDownX;
	/**
	 * mDirty starts true so the first measure builds the cards.
	 */
	private boolean mDragging, mDirty = true;
	private final int mTouchSlop;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only onChanged checks the count; an invalidated adapter just gets its cards rebuilt.
			countChanged();
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public SwipeFlingAdapterView(Context context) {
		this(context, null);
	}

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface onFlingListener {
		void removeFirstObjectInAdapter();

		void onLeftCardExit(Object dataObject);

		void onRightCardExit(Object dataObject);

		void onAdapterAboutToEmpty(int itemsInAdapter);

		void onScroll(float scrollProgressPercent);
	}

	public void setFlingListener(onFlingListener listener) {
		mFlingListener = listener;
	}

	public void setMaxVisible(int maxVisible) {
		mMaxVisible = maxVisible;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(mObserver);
		// Resetting mLastCount makes a new adapter report its count again, even when it matches
		// the old one.
		mLastCount = -1;
		countChanged();
		refresh();
	}

	/** The top card. */
	@Override
	public View getSelectedView() {
		return mTopCard;
	}

	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException();
	}

	private void refresh() {
		mDirty = true;
		// Cards are rebuilt on the next measure rather than at once, so several changes in a row
		// cost one rebuild.
		requestLayout();
	}

	private void countChanged() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count != mLastCount && count <= ABOUT_TO_EMPTY && mFlingListener != null) mFlingListener.onAdapterAboutToEmpty(count);
		mLastCount = count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Building the cards during measure means they exist before they are measured below.
		if (mDirty) layoutCards();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.measure(spec(c.getLayoutParams().width, getMeasuredWidth()), spec(c.getLayoutParams().height, getMeasuredHeight()));
		}
	}

	private static int spec(int size, int max) {
		// A fixed size is used exactly and MATCH_PARENT takes the parent's size exactly;
		// WRAP_CONTENT, or any other negative value, may take up to the parent's size.
		if (size >= 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		return MeasureSpec.makeMeasureSpec(max, size == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Every card is centred on the same spot; the stack shows only through drawing order.
			int l = (getWidth() - c.getMeasuredWidth()) / 2, t = (getHeight() - c.getMeasuredHeight()) / 2;
			c.layout(l, t, l + c.getMeasuredWidth(), t + c.getMeasuredHeight());
		}
	}

	private void layoutCards() {
		mDirty = false;
		// Old card views are dropped, and getView is called with null, so none are reused.
		removeAllViewsInLayout();
		mTopCard = null;
		int count = mAdapter == null ? 0 : Math.min(mAdapter.getCount(), mMaxVisible);
		// Runs from the deepest visible item up to item 0, so item 0 is added last and drawn on
		// top; 10 items with maxVisible 4 add items 3, 2, 1, 0 in that order.
		for (int i = count - 1; i >= 0; i--) {
			View c = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = c.getLayoutParams();
			// Cards without layout params fill the view.
			addViewInLayout(c, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
			mTopCard = c;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no card there is nothing to drag, and returning false passes the gesture on.
		if (mTopCard == null) return false;
		// dx is measured from the down x, which onInterceptTouchEvent also records when the
		// children received the down.
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				mTopCard.setTranslationX(dx);
				// The tilt is 15 degrees per full view width of drag; 270 px on a 1080 px view
				// gives 3.75 degrees.
				mTopCard.setRotation(dx * 15 / Math.max(1, getWidth()));
				// The progress is doubled and clamped, so a drag of half the width already reports
				// -1 or 1; 270 px of 1080 gives 0.5.
				if (mFlingListener != null) mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx * 2 / Math.max(1, getWidth()))));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				// The card exits only on a real release beyond a quarter of the width, such as
				// more than 270 px on 1080 px; a cancel always springs back.
				if (Math.abs(dx) > getWidth() / 4f && ev.getAction() == MotionEvent.ACTION_UP) {
					exit(dx < 0);
				} else {
					mTopCard.setTranslationX(0);
					mTopCard.setRotation(0);
					if (mFlingListener != null) mFlingListener.onScroll(0);
				}
				break;
		}
		return true;
	}

	private void exit(boolean left) {
		// The item is read before the listener removes it, since item 0 is the shown top card.
		Object data = mAdapter.getItem(0);
		// The view goes at once; the next card appears when refresh rebuilds the stack.
		removeViewInLayout(mTopCard);
		mTopCard = null;
		if (mFlingListener != null) {
			// The listener is told to remove the item before it hears which side the card left by.
			mFlingListener.removeFirstObjectInAdapter();
			if (left) mFlingListener.onLeftCardExit(data);
			else mFlingListener.onRightCardExit(data);
		}
		refresh();
	}
}
