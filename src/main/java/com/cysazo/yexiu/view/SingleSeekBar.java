/*
 * Holds one whole progress value, drawn as the thumb's place between the thumb centres at the
 * padded ends. On down and move events it sets the value from the touch x, clamped to 0..100,
 * before telling the listener. setProgress called from code redraws without calling the listener.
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
 * Bar with one thumb choosing a whole value from 0 to 100; touching or dragging reports it.
 */
public class SingleSeekBar extends View {
	private static final int MAX = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress, mThumbWidth, mChuteHeight, mNormalColor, mActivityColor;
	private OnProgressChangeListener mListener;

	public SingleSeekBar(Context context) {
		this(context, null);
	}

	public SingleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mThumbWidth = (int) (25 * density);
		mChuteHeight = (int) (6 * density);
		mActivityColor = ContextCompat.getColor(context, R.color.view_accent);
		mNormalColor = ContextCompat.getColor(context, R.color.view_line_gray);
	}

	public interface OnProgressChangeListener {
		void onProgressChanged(SingleSeekBar seekBar, int value);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		mListener = listener;
	}

	public void setProgress(int progress) {
		// Values outside 0..100 are clamped; for example, 130 becomes 100 and -4 becomes 0.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setThumbWidth(int width) {
		mThumbWidth = width;
		requestLayout();
	}

	public void setChuteHeight(int height) {
		mChuteHeight = height;
		invalidate();
	}

	public void setNormalColor(int color) {
		mNormalColor = color;
		invalidate();
	}

	public void setActivityColor(int color) {
		mActivityColor = color;
		invalidate();
	}

	private float left() {
		// Centre of the thumb at the left end, half a thumb inside the padding.
		return getPaddingLeft() + mThumbWidth / 2f;
	}

	private float right() {
		// Centre of the thumb at the right end, half a thumb inside the padding.
		return getWidth() - getPaddingRight() - mThumbWidth / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mThumbWidth + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The thumb x grows linearly; for example, left 40, right 440 and progress 25 give 40 +
		// 400 * 25 / 100 = 140.
		float cy = getHeight() / 2f, x = left() + (right() - left()) * mProgress / MAX;
		mPaint.setStrokeWidth(mChuteHeight);
		mPaint.setColor(mNormalColor);
		canvas.drawLine(left(), cy, right(), cy, mPaint);
		mPaint.setColor(mActivityColor);
		canvas.drawLine(left(), cy, x, cy, mPaint);
		canvas.drawCircle(x, cy, mThumbWidth / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps a scrolling parent from taking over the drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// Math.max(1, ...) keeps a narrow view from dividing by zero. The result is rounded,
			// then clamped by setProgress; for example, x 140 with left 40 and right 440 gives 25.
			// The listener hears the clamped value on every down and move, even when it has not
			// changed.
			setProgress(Math.round((event.getX() - left()) / Math.max(1, right() - left()) * MAX));
			if (mListener != null) mListener.onProgressChanged(this, mProgress);
		}
		// Consumes every event so the moves keep coming.
		return true;
	}
}
