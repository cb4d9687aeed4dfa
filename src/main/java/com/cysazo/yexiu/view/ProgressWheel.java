package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cysazo.yexiu.R;

/**
 * Ring with an arc of progress degrees (0 to 360) and a count in its middle over an intro line.
 * The count is shown with the type as unit: a percentage of the ring when no type is set, a
 * number of days counting down from setCountNum when reducing, otherwise a number of people,
 * in ten-thousands once it reaches 10000 ("万"). Increments may come from other threads.
 */
public class ProgressWheel extends View {
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private volatile float mProgress, mCount;
	private volatile String mText;
	private String mIntro = "", mType = "";
	private boolean mReduce;
	private int mPaddingTop;
	private float mTextSize;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(4 * density);
		mRimPaint.setColor(ContextCompat.getColor(context, R.color.view_line_gray));
		mBarPaint.set(mRimPaint);
		mBarPaint.setColor(ContextCompat.getColor(context, R.color.view_accent));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(0xFF222222);
		mTextSize = 14 * density;
	}

	public void setIntro(String intro) {
		mIntro = intro;
		postInvalidate();
	}

	public void setType(String type) {
		mType = type;
		postInvalidate();
	}

	public void setTextSize(int size) {
		mTextSize = size;
		postInvalidate();
	}

	public void setPadingTop(int padding) {
		mPaddingTop = padding;
		postInvalidate();
	}

	public void setReduce(boolean reduce) {
		mReduce = reduce;
	}

	public void setBarColor(int color) {
		mBarPaint.setColor(color);
		postInvalidate();
	}

	/** The count a reducing wheel starts from. */
	public void setCountNum(int count) {
		mCount = count;
		mText = null;
		postInvalidate();
	}

	/** Text shown in place of the count until the next change. */
	public void setText(String text) {
		mText = text;
		postInvalidate();
	}

	public void setProgress(int degrees) {
		mProgress = Math.min(360, degrees);
		postInvalidate();
	}

	public void setPersonCount(int count) {
		mCount = count;
		mText = null;
		postInvalidate();
	}

	/** Adds one degree. */
	public synchronized void incrementProgress() {
		mProgress = Math.min(360, mProgress + 1);
		mText = null;
		postInvalidate();
	}

	/** Adds degrees, and increase to the count (a reducing wheel counts down by one instead). */
	public synchronized void incrementCount(float degrees, float increase) {
		mProgress = Math.min(360, mProgress + degrees);
		mCount = mReduce ? Math.max(0, mCount - 1) : mCount + increase;
		mText = null;
		postInvalidate();
	}

	private String countText() {
		if (TextUtils.isEmpty(mType)) return (int) (mProgress * 100 / 360) + "%";
		if (mReduce) return (int) mCount + mType;
		if (mCount >= 10000) return String.format("%.1f", mCount / 10000) + mType;
		return (int) mCount + "人";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mRimPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - stroke;
		mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		canvas.drawArc(mRect, 0, 360, false, mRimPaint);
		canvas.drawArc(mRect, -90, mProgress, false, mBarPaint);
		String text = mText != null ? mText : countText();
		mTextPaint.setTextSize(mTextSize);
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, mTextPaint);
		mTextPaint.setTextSize(mTextSize * 0.8f);
		canvas.drawText(mIntro, getWidth() / 2f, getHeight() / 2f + mPaddingTop + mTextSize, mTextPaint);
	}
}
