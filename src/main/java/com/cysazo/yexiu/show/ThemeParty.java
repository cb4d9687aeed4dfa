/*
 * Builds a themed-party home screen with a fixed-height category strip above a paged party list.
 * onCreate builds the views, then fires two independent requests: the category list loads once,
 * and the party list loads the page held in pageIndex. Scrolling to the bottom calls onLoadMore,
 * which advances pageIndex and fetches again. Page 1 replaces the list, and later pages append to
 * it. A LoadingPop starts on the first window focus, is paused and resumed with the activity, and
 * is stopped only when a party-list request ends. Tapping a category, a party, or the search menu
 * item opens PartyClassList, ThemePartyDetial, or SearchMain.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.StarTopClassAdapter;
import com.cysazo.yexiu.adapter.ThemePartyListAdapter;
import com.cysazo.yexiu.bean.Bean_PartyClass;
import com.cysazo.yexiu.bean.Bean_PartyList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.search.SearchMain;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LinearLayoutForListView;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 主题派对开篇
 * 
 */
public class ThemeParty extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener, Toolbar.OnMenuItemClickListener {
	private Toolbar toolBar;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	private LinearLayoutForListView classListView;
	private LoadMoreRecyclerView partyListView;
	private List<Bean_PartyClass.PartyClass> partyClassList;
	private List<Bean_PartyList.PartyList> themePartyList;
	private StarTopClassAdapter topClassAdapter;
	private Bean_PartyClass bean_PartyClass;
	private Bean_PartyList bean_PartyList;
	private ThemePartyListAdapter themePartyAdapter;
	/**
	 * 1-based page sent to the server; onLoadMore increments it before requesting, and onError
	 * rolls it back.
	 */
	private int pageIndex = 1;
	/**
	 * Not sent to the server; it is only compared with the returned item count to decide whether
	 * another page probably exists.
	 */
	private int pageSize = 10;
	/**
	 * Passed to notifyMoreFinish so the list knows whether to keep offering load-more; any empty,
	 * unparsable or false-status response sets it false.
	 */
	private boolean hasMore;
	private LoadingPop loadingPop;
	/**
	 * Guards onWindowFocusChanged so the loading popup is started once, not on every later focus
	 * gain.
	 */
	private boolean loadingPopStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thme_party);
		initView();
		getPartyClass();
		getPartyList();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !loadingPopStarted) {
			// Fires on the first focus gain only.
			loadingPopStarted = true;
			loadingPop.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadingPop != null) {
			if (loadingPop.isShowing()) {
				loadingPop.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop != null) {
			if (loadingPop.isShowing()) {
				loadingPop.onPause();
			}
		}
	}

	private void getPartyList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ptype", "1");
		params.put("user_id", AppPrefrence.getUserId(ThemeParty.this));
		params.put("siteid", AppPrefrence.getCityId(ThemeParty.this));
		params.put("pageIndex", pageIndex + "");
		params.put("longitude", AppPrefrence.getLng(ThemeParty.this));
		params.put("latitude", AppPrefrence.getLat(ThemeParty.this));
		PostTools.postData("https://api.showapp.example/api/Party/?action=partylist", params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again; page 1 is never decremented.
				if (pageIndex > 1) {
					pageIndex--;
				}
				// Reports the previous hasMore value so the list leaves its loading state without
				// changing whether more can be loaded.
				partyListView.notifyMoreFinish(hasMore);
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// Stops the spinner whatever the outcome; the category request has no onAfter, so
				// only the party list controls the spinner.
				if (loadingPop != null) {
					if (loadingPop.isShowing()) {
						loadingPop.stop();
					}
				}
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("list" + response);
				if (!TextUtils.isEmpty(response)) {
					bean_PartyList = getPartyList(response);
					if (bean_PartyList != null) {
						if (bean_PartyList.status) {
							if (bean_PartyList.data != null && bean_PartyList.data.size() > 0) {
								// Old items are dropped only when page 1 is being loaded.
								if (pageIndex == 1) {
									themePartyList.clear();
								}
								themePartyList.addAll(bean_PartyList.data);
								// A short page means the end, e.g. 7 items < 10 gives false. A
								// full page of exactly 10 gives true even if nothing follows; the
								// next request then returns no data and sets it false.
								if (bean_PartyList.data.size() < pageSize) {
									hasMore = false;
								} else {
									hasMore = true;
								}
							} else {
								hasMore = false;
							}
						} else {
							hasMore = false;
						}
					} else {
						hasMore = false;
					}
				} else {
					hasMore = false;
				}
				// The end-of-list notice appears only when more than 4 items are loaded and no
				// more pages remain; with 3 items it stays hidden.
				if (themePartyList.size() > 4) {
					if (!hasMore) {
						partyListView.setVisiableBottom(true);
						partyListView.setCanLoadNofity("已经到底啦");
					}
				}
				// Reached on every response path, so the list always leaves its loading state
				// after a reply.
				partyListView.notifyMoreFinish(hasMore);
			}
		});
	}

	protected Bean_PartyList getPartyList(String response) {
		return new Gson().fromJson(response, Bean_PartyList.class);
	}

	private void getPartyClass() {
		PostTools.postData("https://api.showapp.example/api/Party/?action=partycatelist", new HashMap<String, String>(),
				new PostCallBack() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("class" + response);
						if (!TextUtils.isEmpty(response)) {
							bean_PartyClass = getPartyClass(response);
							if (bean_PartyClass != null) {
								if (bean_PartyClass.status) {
									if (bean_PartyClass.data != null && bean_PartyClass.data.size() > 0) {
										// Appends without clearing; this runs once from onCreate,
										// and reBindView redraws the strip from the updated list
										// shared with topClassAdapter.
										partyClassList.addAll(bean_PartyClass.data);
										classListView.reBindView();
									}
								}
							}
						}
					}
				});
	}

	protected Bean_PartyClass getPartyClass(String response) {
		return new Gson().fromJson(response, Bean_PartyClass.class);
	}

	private void initView() {
		toolBar = (Toolbar) findViewById(R.id.toolbar);
		toolBar.setTitle("");
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.icon_back_gray);
		toolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemeParty.this.finish();
			}
		});
		toolBar.setOnMenuItemClickListener(this);
		collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
		collapsingToolbarLayout.setTitle("");
		partyClassList = new ArrayList<Bean_PartyClass.PartyClass>();
		themePartyList = new ArrayList<Bean_PartyList.PartyList>();
		topClassAdapter = new StarTopClassAdapter(partyClassList, ThemeParty.this);
		classListView = (LinearLayoutForListView) findViewById(R.id.ll_party_class);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) classListView.getLayoutParams();
		// Sets the strip's height to a quarter of the screen width plus Tools.dip2px of 15; e.g. a
		// 1080-wide screen gives 270 plus that offset.
		params.height = Tools.getScreenWide(ThemeParty.this) / 4 + Tools.dip2px(ThemeParty.this, 15);
		classListView.setLayoutParams(params);
		classListView.setAdapter(topClassAdapter);
		classListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View view, Object obj, int position) {
				// position indexes partyClassList, the same list backing topClassAdapter, so the
				// tapped row's id and title are passed on.
				startActivity(new Intent(ThemeParty.this, PartyClassList.class)
						.putExtra("classId", partyClassList.get(position).id)
						.putExtra("title", partyClassList.get(position).title));
			}
		});
		themePartyAdapter = new ThemePartyListAdapter(themePartyList, ThemeParty.this);
		themePartyAdapter.setOnItemClickLitener(new ThemePartyListAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(ThemeParty.this, ThemePartyDetial.class);
				intent.putExtra("id", themePartyList.get(position).id);
				startActivity(intent);
			}
		});
		partyListView = (LoadMoreRecyclerView) findViewById(R.id.list_party);
		partyListView.setLayoutManager(new LinearLayoutManager(ThemeParty.this, LinearLayoutManager.VERTICAL, false));
		partyListView.setHasFixedSize(true);
		partyListView.setItemAnimator(new DefaultItemAnimator());
		partyListView.setAdapter(themePartyAdapter);
		// With auto load-more on, reaching the bottom calls onLoadMore on this activity, the
		// registered listener.
		partyListView.setAutoLoadMoreEnable(true);
		partyListView.setLoadMoreListener(this);
		// Created in initView, before the window gains focus, so it is never null when
		// onWindowFocusChanged starts it.
		loadingPop = new LoadingPop(ThemeParty.this, partyListView);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getPartyList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_theme_party, menu);
		// Returning true makes Android display the inflated menu.
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.theme_search) {
			Intent intent = new Intent(this, SearchMain.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
		return false;
	}
}
