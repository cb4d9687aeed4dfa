// Stand-in for the Hyphenate EaseUI photo view helper: turns a tap (click) on the image into
// onPhotoTap with the place of the last touch as fractions of the view's width and height.
package com.hyphenate.easeui.widget.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnClickListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private OnPhotoTapListener photoTapListener;
	private float lastX = 0.5f;
	private float lastY = 0.5f;

	public PhotoViewAttacher(ImageView imageView) {
		imageView.setOnTouchListener(this);
		imageView.setOnClickListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getWidth() > 0 && v.getHeight() > 0) {
			lastX = event.getX() / v.getWidth();
			lastY = event.getY() / v.getHeight();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (photoTapListener != null) {
			photoTapListener.onPhotoTap(v, lastX, lastY);
		}
	}
}
