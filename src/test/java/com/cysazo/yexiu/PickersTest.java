/*
 * Shows the date and time picker dialogs inside a bare activity and drives them by clicks and raw
 * touches. Each picker's listener copies its callback values into one shared array, which the
 * assertions then compare.
 */
package com.cysazo.yexiu;

import static org.junit.Assert.assertArrayEquals;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cysazo.yexiu.datepicker.DatePickerDialog;
import com.cysazo.yexiu.timepicker.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	/**
	 * Set only by a picker's callback, so it stays null and the array assertion fails if
	 * confirming never calls the listener.
	 */
	private int[] got;

	private View show(DialogFragment dialog) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		dialog.show(activity.getSupportFragmentManager(), "picker");
		// Runs the show transaction now, so getDialog returns the shown dialog rather than null.
		activity.getSupportFragmentManager().executePendingTransactions();
		return dialog.getDialog().getWindow().getDecorView();
	}

	@Test
	public void datePickerGivesYearZeroBasedMonthAndDay() {
		// Starts at month index 1. The next arrow moves to index 2, and the last day cell,
		// expected to be 31, gives the asserted values.
		View v = show(DatePickerDialog.newInstance((d, y, m, day) -> got = new int[]{y, m, day}, 2024, 1, 10, false));
		v.findViewById(R.id.txt_date_next).performClick();
		GridView days = (GridView) v.findViewById(R.id.grid_date_days);
		days.getAdapter().getView(days.getAdapter().getCount() - 1, null, days).performClick();
		v.findViewById(R.id.txt_date_ok).performClick();
		assertArrayEquals(new int[]{2024, 2, 31}, got);
	}

	@Test
	public void timePickerGivesHourThenMinute() {
		View v = show(TimePickerDialog.newInstance((p, h, m) -> got = new int[]{h, m}, 9, 5, true, false));
		View face = v.findViewById(R.id.time_picker);
		// The face has no size until it is laid out, so the touch coordinates below are measured
		// in this 200 by 200 box.
		face.layout(0, 0, 200, 200);
		touch(face, 200, 100);
		touch(face, 100, 200);
		v.findViewById(R.id.txt_time_ok).performClick();
		assertArrayEquals(new int[]{6, 30}, got);
	}

	private void touch(View face, float x, float y) {
		face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
