// Stand-in for the Hyphenate EaseUI photo view: an ImageView that reports taps on the photo
// through PhotoViewAttacher (no zoom).
package com.hyphenate.easeui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EasePhotoView extends ImageView {

	private final PhotoViewAttacher attacher;

	public EasePhotoView(Context context) {
		this(context, null);
	}

	public EasePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}
}
