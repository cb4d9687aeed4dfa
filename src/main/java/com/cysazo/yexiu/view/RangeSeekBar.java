/*
 * Keeps the range bounds and the selection as doubles. toX maps a value to an x position between
 * the thumb centres at the padded ends, and toValue maps a touch x back to a value. A down touch
 * picks the nearer thumb. Every down or move event then updates that thumb's value, redraws, and
 * hands both values to the listener, converted by typed to the range's number class. Until
 * setRangeValues runs, the bar spans 0 to 100 and values are handed on as Double.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysazo.yexiu.R;

/**
 * Bar with two thumbs choosing a range between the values of setRangeValues. Dragging a thumb
 * reports both chosen values, of the same number type as the range (whole numbers for Integer).
 */
public class RangeSeekBar<T extends Number> extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private T mRangeMin, mRangeMax;
	/**
	 * mSelMin and mSelMax stay within mMin..mMax with mSelMin <= mSelMax; the setters and the
	 * touch handling both clamp to keep this.
	 */
	private double mMin = 0, mMax = 100, mSelMin = 0, mSelMax = 100;
	private int mThumbSize, mLineHeight, mActiveColor, mDefaultColor;
	private boolean mDraggingMin;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mThumbSize = (int) (25 * density);
		mLineHeight = (int) (6 * density);
		mActiveColor = ContextCompat.getColor(context, R.color.view_accent);
		mDefaultColor = ContextCompat.getColor(context, R.color.view_line_gray);
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	public void setRangeValues(T min, T max) {
		mRangeMin = min;
		mRangeMax = max;
		// Setting the range also selects all of it.
		mMin = mSelMin = min.doubleValue();
		mMax = mSelMax = max.doubleValue();
		invalidate();
	}

	public void setSelectedMinValue(T value) {
		// Clamped between the range minimum and the current selected maximum, so the two thumbs
		// never cross.
		mSelMin = Math.max(mMin, Math.min(mSelMax, value.doubleValue()));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		mSelMax = Math.min(mMax, Math.max(mSelMin, value.doubleValue()));
		invalidate();
	}

	public void setThumbSize(int size) {
		mThumbSize = size;
		requestLayout();
	}

	public void setLineHeight(int height) {
		mLineHeight = height;
		invalidate();
	}

	public void setmActiveColor(int color) {
		mActiveColor = color;
		invalidate();
	}

	public void setmDefaultColor(int color) {
		mDefaultColor = color;
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T typed(double v) {
		// Integer and Long values are rounded to the nearest whole number (2.6 becomes 3), Float
		// is narrowed, and anything else, including an unset range, is given as Double.
		if (mRangeMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(v));
		if (mRangeMin instanceof Long) return (T) Long.valueOf(Math.round(v));
		if (mRangeMin instanceof Float) return (T) Float.valueOf((float) v);
		return (T) Double.valueOf(v);
	}

	private float toX(double v) {
		// x0 and x1 are the thumb centres at each end, half a thumb inside the padding.
		float x0 = getPaddingLeft() + mThumbSize / 2f, x1 = getWidth() - getPaddingRight() - mThumbSize / 2f;
		// A zero-width range puts every value at x0 instead of dividing by zero; for example,
		// value 25 in 0..100 with x0 40 and x1 440 gives 40 + 0.25 * 400 = 140.
		return (float) (x0 + (mMax == mMin ? 0 : (v - mMin) / (mMax - mMin)) * (x1 - x0));
	}

	private double toValue(float x) {
		float x0 = getPaddingLeft() + mThumbSize / 2f, x1 = getWidth() - getPaddingRight() - mThumbSize / 2f;
		// Math.max(1, ...) keeps a view narrower than a thumb from dividing by zero or flipping
		// sign. The value is rounded for whole-number ranges and clamped, so a drag past either
		// end stops at the bound; x 140 with the numbers above gives 25.
		double v = mMin + (x - x0) / Math.max(1, x1 - x0) * (mMax - mMin);
		if (mRangeMin instanceof Integer || mRangeMin instanceof Long) v = Math.round(v);
		return Math.max(mMin, Math.min(mMax, v));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height wraps one thumb plus vertical padding unless the parent fixes it; width takes
		// what the parent offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mThumbSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f, minX = toX(mSelMin), maxX = toX(mSelMax);
		mPaint.setStrokeWidth(mLineHeight);
		mPaint.setColor(mDefaultColor);
		// The whole track is drawn in the default colour first, then the selected part and both
		// thumbs in the active colour over it.
		canvas.drawLine(toX(mMin), cy, toX(mMax), cy, mPaint);
		mPaint.setColor(mActiveColor);
		canvas.drawLine(minX, cy, maxX, cy, mPaint);
		canvas.drawCircle(minX, cy, mThumbSize / 2f, mPaint);
		canvas.drawCircle(maxX, cy, mThumbSize / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float dMin = Math.abs(x - toX(mSelMin)), dMax = Math.abs(x - toX(mSelMax));
			// On equal distances, as when the thumbs sit on top of each other, the min thumb is
			// picked only when the touch is left of them, so the pair can be pulled apart either
			// way.
			mDraggingMin = dMin < dMax || (dMin == dMax && x < toX(mSelMin));
			// Stops a scrolling parent from taking over the drag.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			double v = toValue(x);
			// A dragged thumb stops at the other one rather than crossing it.
			if (mDraggingMin) mSelMin = Math.min(v, mSelMax);
			else mSelMax = Math.max(v, mSelMin);
			invalidate();
			if (mListener != null) mListener.onRangeSeekBarValuesChanged(this, typed(mSelMin), typed(mSelMax));
		}
		// Returns true for every event so the later move events keep arriving.
		return true;
	}
}
