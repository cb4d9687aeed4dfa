/*
 * Splits its height into 27 equal slots, draws one letter centered in each, and maps a touch's y
 * position to a slot. mTouched ties the touch to the drawing. It holds the slot under the finger,
 * which is drawn highlighted, and goes back to -1 when the finger lifts or the gesture is
 * cancelled. The listener hears each letter only once while the finger stays on it.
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
 * Vertical letter bar (A to Z, then #). Touching or sliding over it reports each letter reached.
 */
public class FancyIndexer extends View {
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchLetterChangedListener mListener;
	/**
	 * -1 while no touch is in progress.
	 */
	private int mTouched = -1;

	public FancyIndexer(Context context) {
		this(context, null);
	}

	public FancyIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public interface OnTouchLetterChangedListener {
		void onTouchLetterChanged(String s);
	}

	public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(ContextCompat.getColor(getContext(), i == mTouched ? R.color.view_accent : R.color.view_text_gray));
			// The baseline is the slot top plus half of the slot height and text size together,
			// which roughly centers the letter in its slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouched = -1;
		} else {
			// Example: height 540 and y 100 give 100 / 540 * 27 = 5.0, so index 5, "F".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Drags above or below the bar clamp to "A" or "#".
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// Moving within one slot does not report the same letter again.
			if (index != mTouched) {
				mTouched = index;
				if (mListener != null) mListener.onTouchLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Consuming the down event keeps move events coming.
		return true;
	}
}
