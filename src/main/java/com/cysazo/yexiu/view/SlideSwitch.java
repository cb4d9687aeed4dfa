package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysazo.yexiu.R;

/**
 * On/off switch: a track in the theme colour when on, grey when off, with a white knob on that
 * side. A tap flips it and calls open() or close(); setState sets it without a call. Shape type 1
 * draws square corners, any other a rounded track and knob.
 */
public class SlideSwitch extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mOpen;
	private int mShapeType = 2, mThemeColor;
	private SlideListener mListener;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThemeColor = ContextCompat.getColor(context, R.color.view_accent);
	}

	public interface SlideListener {
		void open();

		void close();
	}

	public void setSlideListener(SlideListener listener) {
		mListener = listener;
	}

	public void setState(boolean open) {
		mOpen = open;
		invalidate();
	}

	public void setShapeType(int shapeType) {
		mShapeType = shapeType;
		invalidate();
	}

	public void setColor_theme(int color) {
		mThemeColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), gap = h / 10, r = mShapeType == 1 ? 0 : h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mOpen ? mThemeColor : ContextCompat.getColor(getContext(), R.color.view_line_gray));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		float left = mOpen ? w - h + gap : gap;
		mRect.set(left, gap, left + h - 2 * gap, h - gap);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawRoundRect(mRect, r, r, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mOpen = !mOpen;
			invalidate();
			if (mListener != null) {
				if (mOpen) mListener.open();
				else mListener.close();
			}
		}
		return true;
	}
}
