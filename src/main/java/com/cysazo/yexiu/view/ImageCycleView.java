/*
 * Stacks a ViewPager and a row of dots in a FrameLayout. setImageResources copies the list, builds
 * one dot per picture, and sets a new adapter whose pages are FlushImageViews created as the pager
 * needs them; the listener fills each page. The mCycle runnable turns one page forward, wrapping
 * after the last, and then posts itself again. It is started on attach and removed on detach, so
 * it runs only while the view is in a window. The page-change listener keeps the selected page's
 * dot opaque.
 */
package com.cysazo.yexiu.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysazo.yexiu.bean.Bean_SliderPic;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a ViewPager of pictures that turns to the next one every few seconds while shown, with
 * a dot per picture. The listener loads each picture into its view and hears taps.
 */
public class ImageCycleView extends FrameLayout {
	/**
	 * Delay between turns, in milliseconds.
	 */
	private static final long CYCLE_MS = 4000;
	private final ViewPager mPager;
	private final LinearLayout mDots;
	/**
	 * Copy of the caller's list, read by both the adapter and mCycle.
	 */
	private List<Bean_SliderPic.SliderPic> mPics = new ArrayList<>();
	private ImageCycleViewListener mListener;
	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			// Nothing turns with zero or one picture. Example: with 3 pictures on page 2, (2 + 1)
			// % 3 = 0, so it returns to the first.
			if (mPics.size() > 1) mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPics.size());
			// Posts again even when nothing turned, so a list set later starts cycling without a
			// restart.
			postDelayed(this, CYCLE_MS);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		// 8 dp converted to pixels.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		mDots.setPadding(pad, pad, pad, pad);
		addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dims every dot but the selected page's.
				for (int i = 0; i < mDots.getChildCount(); i++) mDots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
			}
		});
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, FlushImageView imageView);

		void onImageClick(int position, View imageView);
	}

	public void setImageResources(List<Bean_SliderPic.SliderPic> pics, ImageCycleViewListener listener) {
		// Copied, so later edits to the caller's list cannot change the count the adapter reports.
		mPics = new ArrayList<>(pics);
		mListener = listener;
		// Dots are rebuilt on each call, one per picture.
		mDots.removeAllViews();
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mPics.size(); i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(0xFFFFFFFF);
			dot.setBackground(shape);
			// Only the first dot starts lit.
			dot.setAlpha(i == 0 ? 1f : 0.4f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Half a dot on each side, so neighbors are one dot-size apart.
			lp.leftMargin = lp.rightMargin = size / 2;
			mDots.addView(dot, lp);
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				FlushImageView image = new FlushImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports the position captured when the page was created.
						if (mListener != null) mListener.onImageClick(position, v);
					}
				});
				container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Without a listener, the page stays empty.
				if (mListener != null) mListener.displayImage(mPics.get(position).img_url, image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Dropped pages are removed here and rebuilt by instantiateItem when they come
				// back into range.
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first turn comes a full delay after attaching.
		postDelayed(mCycle, CYCLE_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before detaching, which ends the self-posting loop.
		removeCallbacks(mCycle);
		super.onDetachedFromWindow();
	}
}
