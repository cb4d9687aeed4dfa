/*
 * Checks the values RangeSeekBar and SingleSeekBar report to their listeners when touched. touch
 * lays each bar out at 420 by 40 px and sends one event at x on the middle line, and the listeners
 * store what they get in got.
 */
package com.cysazo.yexiu.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The values the seek bars give back for a touch; the thumbs are 20 px, so x 10 to 410 spans the bar. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {
	private final Number[] got = new Number[2];

	private void touch(View v, int action, float x) {
		v.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 420, 40);
		// y 20 is the vertical middle of the 40 px bar.
		v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
	}

	@Test
	public void rangeSeekBarGivesWholeValuesInRange() {
		RangeSeekBar<Number> bar = new RangeSeekBar<>(RuntimeEnvironment.getApplication());
		// With 16 to 50, the 400 px span gives 34 per 400 px. Pressing at 10 takes the low thumb,
		// and moving it to 210, halfway, gives 16 + 17 = 33 while the high thumb stays at 50.
		bar.setRangeValues(16, 50);
		bar.setThumbSize(20);
		bar.setOnRangeSeekBarChangeListener((b, min, max) -> {
			got[0] = min;
			got[1] = max;
		});
		touch(bar, MotionEvent.ACTION_DOWN, 10);
		touch(bar, MotionEvent.ACTION_MOVE, 210);
		assertEquals(Arrays.asList(33, 50), Arrays.asList(got));
		// Pressing at 400 takes the high thumb. At 310 it is 300/400 of the way, 16 + 25.5 = 41.5,
		// reported as 42.
		touch(bar, MotionEvent.ACTION_DOWN, 400);
		touch(bar, MotionEvent.ACTION_MOVE, 310);
		assertEquals(Arrays.asList(33, 42), Arrays.asList(got));
		// Dragging the high thumb to 0 stops it at the low thumb's 33.
		touch(bar, MotionEvent.ACTION_MOVE, 0);
		assertEquals(Arrays.asList(33, 33), Arrays.asList(got));
	}

	@Test
	public void singleSeekBarGivesZeroToHundred() {
		SingleSeekBar bar = new SingleSeekBar(RuntimeEnvironment.getApplication());
		bar.setThumbWidth(20);
		bar.setOnProgressChangeListener((b, value) -> got[0] = value);
		// At x 110 the thumb is 100 of 400 px along, which gives 25.
		touch(bar, MotionEvent.ACTION_DOWN, 110);
		assertEquals(25, got[0]);
		// x 900 lies past the bar, so the value stops at 100.
		touch(bar, MotionEvent.ACTION_MOVE, 900);
		assertEquals(100, got[0]);
	}
}
