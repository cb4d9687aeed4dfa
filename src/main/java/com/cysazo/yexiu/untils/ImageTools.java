/*
 * Loads a picture from a URL into an ImageView through Glide as a Bitmap, either unchanged or
 * reshaped into a circle or given rounded corners. Every entry point builds its request with load,
 * so all of them share the same placeholder and error drawable; the round variants then swap in a
 * RoundedBitmapDrawable once the bitmap arrives.
 */
package com.cysazo.yexiu.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cysazo.yexiu.R;

/**
 * Loads pictures from the net into image views through Glide, plain, round or with round corners.
 */
public class ImageTools {

	public static void LoadImage(Context context, String url, ImageView imageView) {
		load(Glide.with(context), url).into(imageView);
	}

	public static void LoadImage(Fragment fragment, String url, ImageView imageView) {
		load(Glide.with(fragment), url).into(imageView);
	}

	public static void LoadCircleImage(Context context, String url, ImageView imageView) {
		// -1 is the marker that round treats as a circle; any negative radius does the same.
		round(Glide.with(context), context, url, imageView, -1);
	}

	public static void LoadCircleImage(Fragment fragment, String url, ImageView imageView) {
		round(Glide.with(fragment), fragment.getActivity(), url, imageView, -1);
	}

	/** radius in dp. */
	public static void LoadRoundImage(Context context, String url, ImageView imageView, int radius) {
		round(Glide.with(context), context, url, imageView, radius);
	}

	/** A negative radius makes the picture a circle. */
	private static void round(RequestManager manager, final Context context, String url, final ImageView imageView,
			final int radius) {
		load(manager, url).into(new BitmapImageViewTarget(imageView) {
			@Override
			protected void setResource(Bitmap resource) {
				RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
				if (radius < 0) {
					drawable.setCircular(true);
				} else {
					// The radius is converted from dp to pixels, so 8dp at a density of 2.0 gives
					// 16px.
					drawable.setCornerRadius(Tools.dip2px(context, radius));
				}
				imageView.setImageDrawable(drawable);
			}
		});
	}

	private static BitmapRequestBuilder<String, Bitmap> load(RequestManager manager, String url) {
		// asBitmap is what lets the target in round receive a Bitmap to wrap.
		return manager.load(url).asBitmap().placeholder(R.drawable.icon_error).error(R.drawable.icon_error);
	}
}
