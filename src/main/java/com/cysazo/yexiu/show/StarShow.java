/*
 * Shows a paged list fetched from a server and lets the user open one entry, search, or go to a
 * related screen. Each request posts the city id, page number and page size, then parses the JSON
 * reply with Gson into the list the adapter shares. The first page and refreshes replace the list,
 * and load-more pages are appended. The pageIndex and hasMore fields tie the load-more view to the
 * request results. A loading indicator runs from the first window focus until the first request
 * finishes.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.StarsShowListAdapter;
import com.cysazo.yexiu.bean.Bean_StarShowList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.search.SearchMain;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class StarShow extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		Toolbar.OnMenuItemClickListener, LoadMoreRecyclerView.LoadMoreListener {
	private Toolbar toolBar;
	private LoadingPop loading;
	private List<Bean_StarShowList.StarShowList> starList;
	private StarsShowListAdapter starShowAdapter;
	private LoadMoreRecyclerView personListView;
	/**
	 * pageIndex starts at 1, and pageSize is both the request size and the threshold that decides
	 * hasMore.
	 */
	private int pageIndex = 1, pageSize = 10;
	private Bean_StarShowList bean_StarShowList;
	private boolean hasMore;
	/**
	 * Cleared in onAfter once any request ends, so focus changes after that never restart the
	 * indicator.
	 */
	private boolean firstLoadPending = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_show);
		initView();
		getShowList();
	}

	/**
	 * Reads pageIndex at call time, so callers must set pageIndex before calling.
	 */
	private void getShowList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("siteid", AppPrefrence.getCityId(this));
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		PostTools.postData(
				"https://api.app.example/api/crowdfunding?action=crowdfundinglist",
				params, new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("starshow" + response);
						// On an empty response hasMore keeps its previous value, and the view is
						// still told loading finished below.
						if (!TextUtils.isEmpty(response)) {
							bean_StarShowList = getShowList(response);
							if (bean_StarShowList != null
									&& bean_StarShowList.status) {
								if (bean_StarShowList.data != null
										&& bean_StarShowList.data.size() > 0) {
									// Page 1 replaces rather than appends, so a refresh does not
									// duplicate entries.
									if (pageIndex == 1) {
										starList.clear();
									}
									starList.addAll(bean_StarShowList.data);
									// A short page ends paging, for example 7 items with pageSize
									// 10. A full page of exactly 10 assumes more, even if the next
									// page comes back empty.
									if (bean_StarShowList.data.size() < pageSize)
										hasMore = false;
									else
										hasMore = true;
								} else {
									hasMore = false;
								}
							} else {
								hasMore = false;
							}
						}

						// The bottom footer and end-of-list notice appear only once more than four
						// items are loaded.
						if (starList.size() > 4) {
							personListView.setVisiableBottom(true);
							if (!hasMore) {
								personListView.setCanLoadNofity("已经到底啦");
							}
						}
						personListView.notifyMoreFinish(hasMore);
					}

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						// Rolls back the increment from onLoadMore so the next load-more asks for
						// the same page again. Page 1 is never lowered.
						if (pageIndex > 1)
							pageIndex--;
						personListView.notifyMoreFinish(hasMore);
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						firstLoadPending = false;
						if (loading != null && loading.isShowing()) {
							loading.stop();
						}
					}
				});
	}

	protected Bean_StarShowList getShowList(String response) {
		Gson gson = new Gson();
		Bean_StarShowList bean = gson.fromJson(response,
				Bean_StarShowList.class);
		return bean;
	}

	private void initView() {
		toolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.icon_back_gray);
		toolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.setOnMenuItemClickListener(this);
		// The same list object is handed to the adapter, so the response handler changes what the
		// adapter sees.
		starList = new ArrayList<Bean_StarShowList.StarShowList>();
		starShowAdapter = new StarsShowListAdapter(starList, this);
		starShowAdapter
				.setOnItemClickLitener(new StarsShowListAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {
						Intent intent = new Intent(StarShow.this,
								StarShowDetial.class);
						// The position indexes starList directly, so it relies on the adapter
						// showing items in list order.
						intent.putExtra("id", starList.get(position).id);
						startActivity(intent);
					}
				});
		personListView = (LoadMoreRecyclerView) findViewById(R.id.recy_join_person);
		personListView.setLayoutManager(new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		personListView.setHasFixedSize(true);
		personListView.setItemAnimator(new DefaultItemAnimator());
		personListView.setAdapter(starShowAdapter);
		// The footer stays hidden and load-more stays marked finished with nothing more until the
		// first response arrives.
		personListView.setVisiableBottom(false);
		personListView.notifyMoreFinish(false);
		personListView.setLoadMoreListener(this);
		// Only created here. It is started from onWindowFocusChanged, and its pause and resume
		// follow the activity only while it is showing.
		loading = new LoadingPop(this, toolBar);
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the response handler clear the list before adding the fresh page.
		pageIndex = 1;
		getShowList();
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.ll_want:
			Intent intent1 = new Intent(this, WantToMeetStar.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading indicator starts when the window gains focus while the first page is
		// still loading.
		if (hasFocus && firstLoadPending && !loading.isShowing()) {
			loading.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != loading && loading.isShowing())
			loading.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != loading && loading.isShowing())
			loading.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_star_show, menu);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.star_search) {
			Intent intent2 = new Intent(this, SearchMain.class);
			intent2.putExtra("type", 8);
			startActivity(intent2);
		}
		return false;
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, and undone in onError if the request fails.
		pageIndex++;
		getShowList();
	}
}
