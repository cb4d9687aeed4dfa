/*
 * Shows a paged list of nearby users, filtered by location and by criteria read from app
 * preferences on every request. The first page is fetched in onCreate, and the spinner starts on
 * the first window focus. A filter screen returning OK reloads from page 1, and tapping a row
 * opens that user's profile by id. A load-more that fails is rolled back in onAfter, so the same
 * page is asked for again.
 */
package com.cysazo.yexiu.found;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.NearbyListAdapter;
import com.cysazo.yexiu.bean.Bean_Nearby;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class NearbyPerson extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener {
	private Bean_Nearby bean_Nearby;

	private List<Bean_Nearby.NearbyPersons> nearbyList;

	private NearbyListAdapter nearbyAdapter;

	private LoadingPop loadingPop;

	private LoadMoreRecyclerView recycleView;

	private int pageIndex = 1;

	private int pageSize = 15;

	private String minAge = "";

	private String maxAge = "";

	private String sex = "";

	private String constellation = "";

	private String lable = "";

	private String distance = "";

	/**
	 * True when the last successful page was full, which keeps auto load-more enabled in the
	 * recycler.
	 */
	private boolean hasMore;

	/**
	 * Cleared on the first focus gain, so the spinner is started only once rather than on every
	 * focus change.
	 */
	private boolean isLoaded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_person);
		initView();
		getNearby();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isLoaded) {
			loadingPop.start();
			isLoaded = false;
		}
	}

	/**
	 * Sends the token, city id, page, page size, coordinates and the stored age, sex,
	 * constellation, label and distance filters.
	 */
	private void getNearby() {
		// Remembers which page this request asked for, so onAfter can tell whether pageIndex has
		// moved since.
		final int requestedPage = pageIndex;

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("siteid", AppPrefrence.getCityId(this));
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		params.put("longitude", AppPrefrence.getLng(this));
		params.put("latitude", AppPrefrence.getLat(this));
		params.put("minage", AppPrefrence.getMinAge(this));
		params.put("maxage", AppPrefrence.getMaxAge(this));
		params.put("sex", AppPrefrence.getSelectSex(this));
		params.put("cltion", AppPrefrence.getSelectCon(this));
		params.put("lable", AppPrefrence.getSelectLab(this));
		params.put("juli", AppPrefrence.getSelectDis(this));
		PostTools.postData("https://api.app.example/api/Member/?action=nearbyuser",
				params, new PostCallBack() {
					// Set only when the reply parses with status true; onAfter uses it to decide
					// whether to roll back.
					private boolean succeeded;

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("nearby" + response);
						if (!TextUtils.isEmpty(response)) {
							bean_Nearby = new Gson().fromJson(response,
									Bean_Nearby.class);
							if (bean_Nearby != null && bean_Nearby.status) {
								succeeded = true;
								if (bean_Nearby.data != null) {
									// Clearing happens only on a successful page-1 reply, so a
									// failed refresh keeps the rows already shown.
									if (pageIndex == 1) {
										nearbyList.clear();
									}
									nearbyList.addAll(bean_Nearby.data);
									if (bean_Nearby.data.size() < pageSize) {
										hasMore = false;
									} else {
										hasMore = true;
									}
								} else {
									hasMore = false;
								}
							}
						}
						recycleView.notifyMoreFinish(hasMore);
						// The footer and end notice appear only once the list holds more than one
						// page of rows.
						if (nearbyList.size() > pageSize) {
							recycleView.setVisiableBottom(true);
							if (!hasMore) {
								recycleView.setCanLoadNofity("已经到底啦");
							}
						}
						// 根据hasmore判断是否还显示加载更多
						recycleView.notifyMoreFinish(hasMore);
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						// A failed load-more steps back so the same page is requested again.
						if (!succeeded && requestedPage > 1 && pageIndex == requestedPage) {
							// For example, onLoadMore moves 1 to 2; if that reply fails,
							// requestedPage and pageIndex are both 2, so the page returns to 1. If
							// a filter reload had reset pageIndex to 1 first, nothing is rolled
							// back.
							pageIndex--;
							recycleView.notifyMoreFinish(hasMore);
						}
						if (loadingPop.isShowing()) {
							loadingPop.stop();
						}
					}
				});
	}

	private void initView() {
		nearbyList = new ArrayList<Bean_Nearby.NearbyPersons>();
		initTitle("附近的人", "", -1);
		TextView txtSelect = (TextView) findViewById(R.id.txt_right);
		txtSelect.setText("筛选");
		nearbyAdapter = new NearbyListAdapter(nearbyList, this);
		nearbyAdapter
				.setOnItemClickLitener(new NearbyListAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {
						startActivity(new Intent(NearbyPerson.this,
								PersonalPage.class).putExtra("user_id",
								nearbyList.get(position).id));
					}
				});
		recycleView = (LoadMoreRecyclerView) findViewById(R.id.list_nearby);

		recycleView
				.setLayoutManager(new LinearLayoutManager(NearbyPerson.this));
		recycleView.setHasFixedSize(true);
		recycleView.setItemAnimator(new DefaultItemAnimator());
		recycleView.setAdapter(nearbyAdapter);
		recycleView.setVisiableBottom(false);
		recycleView.setAutoLoadMoreEnable(true);
		recycleView.setLoadMoreListener(this);
		// The spinner is anchored on the recycler and set to repeat until stopped.
		loadingPop = new LoadingPop(NearbyPerson.this, recycleView);
		loadingPop.isReapt(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pause and resume are passed to the spinner only while it is showing.
		if (loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.txt_right:
			// Request code 0 is not checked on return; any OK result from this screen triggers a
			// reload.
			startActivityForResult(new Intent(this, NearbyPersonSelect.class),
					0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A new filter restarts paging from page 1 so the reply replaces the list, and the
			// spinner covers that reload.
			pageIndex = 1;
			getNearby();
			loadingPop.start();
		}
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getNearby();
	}
}
