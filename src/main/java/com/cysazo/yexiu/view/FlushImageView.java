package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height, unless fixed by its layout, follows its width in the picture's own
 * ratio, so a picture fills the width without being cut or stretched.
 */
public class FlushImageView extends ImageView {

	public FlushImageView(Context context) {
		super(context);
	}

	public FlushImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int w = getMeasuredWidth();
			int h = w * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(w, h);
		}
	}
}
