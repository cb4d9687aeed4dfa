/*
 * Clips what ImageView draws to a path that is rebuilt on every draw from the current size and
 * shape setting. The canvas is saved before the clip and restored after it, so the clip covers
 * only the image.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (type 0, the default) or to a rectangle with rounded corners
 * (type 1, radius in dp).
 */
public class RadiusImageView extends ImageView {
	private int mType = 0;
	private int mBorderRadius = 5;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RadiusImageView(Context context) {
		super(context);
	}

	public RadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		mType = type;
		invalidate();
	}

	public void setBorderRadius(int radiusDp) {
		mBorderRadius = radiusDp;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		// Any type other than 0 gets the rounded rectangle, not only type 1.
		if (mType == 0) {
			mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		} else {
			// The radius is converted from dp to pixels on each draw; for example, 5 dp at density
			// 3 gives 15 px.
			float r = mBorderRadius * getResources().getDisplayMetrics().density;
			mPath.addRoundRect(mRect, r, r, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
