/*
 * An EditText that takes up to six numeric characters and draws its own face instead of the text:
 * an outer box split into six cells by five lines, with one dot per typed character. Each text
 * change triggers a redraw, and the listener fires when a change grows the text to six characters.
 * The cursor is hidden and the background is transparent, so only this drawing shows.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cysazo.yexiu.R;

/**
 * Six-digit password field drawn as six boxes with a dot for each digit typed. The listener gets
 * the password once the sixth digit is in.
 */
public class PasswordInputView extends EditText {
	private static final int LENGTH = 6;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mPasswordWidth = 8;
	private OnInputListener mListener;

	public PasswordInputView(Context context) {
		this(context, null);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Caps typed or pasted text at six characters.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setCursorVisible(false);
		setBackgroundColor(0);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(ContextCompat.getColor(context, R.color.view_line_gray));
		// One pixel until setBorderWidth changes it.
		mBorderPaint.setStrokeWidth(1);
		mDotPaint.setColor(0xFF222222);
	}

	public interface OnInputListener {
		void onInputDone(String text);
	}

	public void setInputListener(OnInputListener listener) {
		mListener = listener;
	}

	/** Diameter of the dots, in pixels. */
	public void setPasswordWidth(float width) {
		mPasswordWidth = width;
		invalidate();
	}

	/** Width of the box lines, in pixels. */
	public void setBorderWidth(float width) {
		mBorderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		invalidate();
		// Requiring growth means a same-length replacement at six characters, or a deletion, does
		// not fire the listener again.
		if (text.length() == LENGTH && lengthAfter > lengthBefore && mListener != null) mListener.onInputDone(text.toString());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mBorderPaint.getStrokeWidth() / 2;
		// Inset by half the stroke so the outer line is not clipped at the view's edge.
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawRect(mRect, mBorderPaint);
		// Example: width 300 gives 50-pixel cells, divider lines at 50 to 250, and dot i centered
		// at 50 * i + 25.
		float cell = getWidth() / (float) LENGTH;
		for (int i = 1; i < LENGTH; i++) canvas.drawLine(cell * i, 0, cell * i, getHeight(), mBorderPaint);
		// One dot per character, so the dot count follows length() and is never more than six.
		for (int i = 0; i < length(); i++) canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, mPasswordWidth / 2, mDotPaint);
	}
}
