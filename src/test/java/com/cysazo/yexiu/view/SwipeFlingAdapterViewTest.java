/*
 * Drives a SwipeFlingAdapterView under Robolectric with synthetic horizontal drags, then checks
 * which items reached the left and right exit callbacks and which stayed in the adapter's list.
 */
package com.cysazo.yexiu.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.cysazo.yexiu.view.flipview.SwipeFlingAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Left and right swipes reach their callbacks with the top card's item. */
@RunWith(RobolectricTestRunner.class)
public class SwipeFlingAdapterViewTest {
	/**
	 * Backing list of the adapter; it must be a resizable ArrayList because the listener removes
	 * its head on each card exit.
	 */
	private final List<String> data = new ArrayList<>(Arrays.asList("A", "B", "C"));
	private final List<Object> left = new ArrayList<>(), right = new ArrayList<>();

	private void swipe(View v, float dx) {
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 400, 600);
		// The drag starts at the centre, x 200, and ends at 200 + dx; for dx -300 the x values are
		// 200, 50, -100, -100, with the UP at the last point.
		float[] xs = {200, 200 + dx / 2, 200 + dx, 200 + dx};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Event times run 0 to 3 ms with a down time of 0, and y stays at 300.
		for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], xs[i], 300, 0));
	}

	@Test
	public void swipesReachCallbacksWithTheCard() {
		SwipeFlingAdapterView view = new SwipeFlingAdapterView(RuntimeEnvironment.getApplication());
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, data);
		view.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
			public void removeFirstObjectInAdapter() {
				data.remove(0);
				adapter.notifyDataSetChanged();
			}

			public void onLeftCardExit(Object o) {
				left.add(o);
			}

			public void onRightCardExit(Object o) {
				right.add(o);
			}

			public void onAdapterAboutToEmpty(int n) {
			}

			public void onScroll(float p) {
			}
		});
		view.setAdapter(adapter);
		swipe(view, -300);
		swipe(view, 300);
		// A 20 px drag, which the assertions expect to fling nothing, so "C" stays in the list.
		swipe(view, 20);
		assertEquals(Arrays.asList("A"), left);
		assertEquals(Arrays.asList("B"), right);
		assertEquals(Arrays.asList("C"), data);
	}
}
