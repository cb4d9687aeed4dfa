/*
 * Each of three list views is driven through its load-more callback, with asked counting the
 * calls. Scroll events are fed straight in and the main looper is idled, so posted work runs
 * before each count is checked.
 */
package com.cysazo.yexiu.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The next page is asked for at the end, not while one loads and not when there is no more. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {
	private final Context c = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so asked starts at zero in each.
	 */
	private int asked;

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The view is laid out at 400 by 800 px, so all three rows fit and the end of the list is in
	 * view.
	 */
	private void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 400, 800);
	}

	@Test
	public void loadMoreRecyclerView() {
		LoadMoreRecyclerView rv = new LoadMoreRecyclerView(c);
		rv.setLayoutManager(new LinearLayoutManager(c));
		rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
				return new RecyclerView.ViewHolder(new TextView(c)) {
				};
			}

			public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
			}

			public int getItemCount() {
				return 3;
			}
		});
		rv.setLoadMoreListener(() -> asked++);
		// Passing true means more can be loaded. The two scrolls that follow ask only once,
		// because the second comes while that load is open.
		rv.notifyMoreFinish(true);
		layout(rv);
		rv.onScrolled(0, 1);
		rv.onScrolled(0, 1);
		idle();
		assertEquals(1, asked);
		// Passing false means there is no more, so scrolling to the end asks nothing.
		rv.notifyMoreFinish(false);
		layout(rv);
		rv.onScrolled(0, 1);
		idle();
		assertEquals(1, asked);
		rv.notifyMoreFinish(true);
		layout(rv);
		rv.onScrolled(0, 1);
		idle();
		assertEquals(2, asked);
	}

	@Test
	public void xListView() {
		XListView lv = new XListView(c);
		lv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				asked++;
			}

			public void scrollOrientation(float deltaY) {
			}
		});
		// Two of two items are visible from position 0, so the list is at its end, yet nothing is
		// asked before load-more is enabled.
		lv.onScroll(lv, 0, 2, 2);
		idle();
		assertEquals(0, asked);
		lv.setPullLoadEnable(true);
		lv.onScroll(lv, 0, 2, 2);
		lv.onScroll(lv, 0, 2, 2);
		idle();
		assertEquals(1, asked);
		// Enabling again lets the next scroll at the end ask once more.
		lv.setPullLoadEnable(true);
		lv.onScroll(lv, 0, 2, 2);
		idle();
		assertEquals(2, asked);
		lv.setPullLoadEnable(false);
		lv.onScroll(lv, 0, 2, 2);
		idle();
		assertEquals(2, asked);
	}

	@Test
	public void loadMoreExpandlist() {
		LoadMoreExpandlist el = new LoadMoreExpandlist(c);
		el.setonLoadMoreListener(() -> asked++);
		el.onScroll(el, 0, 1, 1);
		idle();
		assertEquals(0, asked);
		// Until this is called with true, a scroll at the end asks nothing.
		el.isHaveMoreDate(true, "more");
		el.onScroll(el, 0, 1, 1);
		el.onScroll(el, 0, 1, 1);
		idle();
		assertEquals(1, asked);
		// Marking the load complete lets the next scroll ask again.
		el.onLoadMoreComplete();
		el.onScroll(el, 0, 1, 1);
		idle();
		assertEquals(2, asked);
		el.onLoadMoreComplete();
		el.isHaveMoreDate(false, "end");
		el.onScroll(el, 0, 1, 1);
		idle();
		assertEquals(2, asked);
	}
}
