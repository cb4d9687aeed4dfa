/*
 * Places children left to right and wraps them into lines. Measuring and layout walk the children
 * in the same order with the same rule: a child starts a new line when it would pass the inner
 * width, unless it is first on its line. onMeasure takes the widest line as the width and adds
 * line heights for the height. onLayout repeats the walk to place each child. Click wiring sits in
 * onViewAdded, so children added by setAdapter, from XML or through addView all get it.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Layout that places its children left to right and wraps to a new line when a child no longer
 * fits. A tap on a child that has no click handler of its own reports the child and its index.
 */
public class PredicateLayout extends ViewGroup {
	private OnItemClickListener mListener;

	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Replaces the children with the adapter's views. */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		// Views are created with no convert view; the adapter must not be null.
		for (int i = 0; i < adapter.getCount(); i++) addView(adapter.getView(i, null, this));
	}

	@Override
	public void onViewAdded(final View child) {
		super.onViewAdded(child);
		// Checked only at add time; a click listener set on the child afterwards replaces this
		// one.
		if (!child.hasOnClickListeners()) {
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is looked up at click time, so it follows removals and reordering;
					// a child no longer in the layout reports nothing.
					if (mListener != null && indexOfChild(child) >= 0) mListener.OnItemClick(child, indexOfChild(child));
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width sets no limit, so every child stays on one line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			// measureChildWithMargins subtracts this layout's padding and the child's margins from
			// the spec, which bounds each child by the inner width.
			measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin, ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + cw > maxWidth) {
				y += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += cw;
			// The width is that of the widest line.
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, ch);
		}
		// resolveSize keeps the result within an EXACTLY or AT_MOST spec.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Taken from the laid-out bounds, so lines break as in onMeasure when the view gets the
		// width it was measured with.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE) continue;
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin, ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + cw > maxWidth) {
				y += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			// The margin offsets the child inside its slot; the slot itself advances by the width
			// with margins.
			int left = getPaddingLeft() + x + lp.leftMargin, top = getPaddingTop() + y + lp.topMargin;
			c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		// Margins are copied when present; otherwise only the width and height carry over.
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Params of any other type are passed through generateLayoutParams when a child is added,
		// so both passes can cast to MarginLayoutParams.
		return p instanceof MarginLayoutParams;
	}
}
