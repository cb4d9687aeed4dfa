/*
 * Draws three layers on every pass: the bitmap stretched over the whole view, then a rounded bar
 * from the left edge sized by mProgress, then the text centred on top. The text size lives in the
 * same paint as the bar, so a value from setTextSize holds until it is changed.
 */
package com.cysazo.yexiu.view.percentprogress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar: the background picture across the whole view, the progress part (0 to 100,
 * larger values fill it) in the progress colour, and the text with a percent sign in the middle.
 */
public class LineProgress extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private Bitmap mBackBitmap;
	private int mProgress, mProgressColor = 0xFF4CAF50;
	private String mDrawText = "";

	public LineProgress(Context context) {
		super(context);
	}

	public LineProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackBitmap(Bitmap bitmap) {
		mBackBitmap = bitmap;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped; for example, -5 becomes 0 and 140 becomes 100.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setProgressColor(int color) {
		mProgressColor = color;
		invalidate();
	}

	public void setDrawText(String text) {
		mDrawText = text;
		invalidate();
	}

	public void setTextSize(float size) {
		mPaint.setTextSize(size);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		if (mBackBitmap != null) canvas.drawBitmap(mBackBitmap, null, mRect, null);
		// Reuses the full-view rect and cuts its right edge to the progress share; 40 on a 300 px
		// view gives 120 px.
		mRect.right = getWidth() * mProgress / 100f;
		mPaint.setColor(mProgressColor);
		// The corner radius is half the height, which gives the bar round ends.
		canvas.drawRoundRect(mRect, getHeight() / 2f, getHeight() / 2f, mPaint);
		mPaint.setColor(0xFF222222);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The baseline is lowered by half the text size, less half the descent, to centre the text
		// vertically.
		canvas.drawText(mDrawText + "%", getWidth() / 2f, (getHeight() + mPaint.getTextSize()) / 2 - mPaint.descent() / 2, mPaint);
	}
}
