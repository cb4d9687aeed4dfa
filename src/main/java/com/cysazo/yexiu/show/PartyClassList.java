/*
 * Lists the parties of one category, taken from the "classId" intent extra, with the "title" extra
 * shown in the header. getPartyList posts the city, category, location and pageIndex, then merges
 * the returned rows into themePartyList, which the adapter shares. onRefresh and onLoadMore only
 * move pageIndex and reload. Tapping a row opens ThemePartyDetial with that party's id. isLoading
 * and loadingPop tie the loading spinner to a request in flight.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ThemePartyListAdapter;
import com.cysazo.yexiu.bean.Bean_PartyList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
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

public class PartyClassList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener
{
	private LoadMoreRecyclerView personListView;
	private boolean hasMore;
	private ThemePartyListAdapter themePartyAdapter;
	private Bean_PartyList bean_PartyList;
	private List<Bean_PartyList.PartyList> themePartyList;
	/**
	 * pageIndex is 1-based and sent with each request.
	 */
	private int pageIndex=1,pageSize=15;
	private LoadingPop loadingPop;
	/**
	 * Set while a list request runs. onAfter clears it, and onWindowFocusChanged reads it.
	 */
	private boolean isLoading;
	private String classId,title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_person_white);
		// The extras are read before initView because initView passes title to initTitle.
		classId=getIntent().getStringExtra("classId");
		title=getIntent().getStringExtra("title");
		initView();
		getPartyList();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && isLoading){
			loadingPop.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (loadingPop!=null&&loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop!=null&&loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}
	
	/**
	 * Fetches the page in pageIndex. Page 1 replaces the list and later pages append. The user's
	 * city and coordinates come from saved preferences.
	 */
	private void getPartyList()
	{
		Map<String, String> params=new HashMap<String, String>();
		params.put("ptype", "1");
		params.put("siteid", AppPrefrence.getCityId(this));
		params.put("pageIndex", pageIndex+"");
		params.put("cateid", classId);
		params.put("longitude", AppPrefrence.getLng(this));
		params.put("latitude", AppPrefrence.getLat(this));
		isLoading = true;
		PostTools.postData("https://api.partyapp.example/api/Party/?action=partylist", params, new PostCallBack() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				Tools.debug("start loading");
			}
			@Override
			public void onAfter() {
				super.onAfter();
				isLoading = false;
				if (loadingPop!=null&&loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// A failed request steps pageIndex back so the next load-more retries the same
				// page. Page 1 stays at 1.
				if (pageIndex>1) {
					pageIndex--;
				}
				personListView.notifyMoreFinish(hasMore);
			}
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("list"+response);
				if (!TextUtils.isEmpty(response)) {
					bean_PartyList=getPartyList(response);
					if (bean_PartyList!=null&&bean_PartyList.status) {
						// An empty or status-false reply changes neither the rows nor hasMore.
						if (bean_PartyList.data!=null&&bean_PartyList.data.size()>0) {
							if (pageIndex==1) {
								themePartyList.clear();
							}
							themePartyList.addAll(bean_PartyList.data);
							// hasMore turns false when a page brings fewer than 10 rows. For
							// example, 12 rows keep it true and 9 rows end paging.
							if (bean_PartyList.data.size()<10) {
								hasMore=false;
							}else {
								hasMore=true;
							}
						}
					}
				}
				// The footer becomes visible once more than 4 parties are held. If paging is over,
				// it shows the end-of-list text.
				if (themePartyList.size()>4) {
		  			personListView.setVisiableBottom(true);
		  			if (!hasMore) {
			  			personListView.setCanLoadNofity("已经到底啦");
		  			}
		  		}
				personListView.notifyMoreFinish(hasMore);
			}
		});
	}
	
	protected Bean_PartyList getPartyList(String response) {
		return new Gson().fromJson(response, Bean_PartyList.class);
	}

	private void initView()
	{
		themePartyList=new ArrayList<Bean_PartyList.PartyList>();
		initTitle(title,"",-1);
		themePartyAdapter=new ThemePartyListAdapter(themePartyList, this);
		themePartyAdapter.setOnItemClickLitener(new ThemePartyListAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent=new Intent(PartyClassList.this,ThemePartyDetial.class);
				intent.putExtra("id", themePartyList.get(position).id);
				startActivity(intent);
			}
		});
		personListView=(LoadMoreRecyclerView) findViewById(R.id.recy_join_person);
		personListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
		personListView.setHasFixedSize(true);
		personListView.setItemAnimator(new DefaultItemAnimator());
		personListView.setAdapter(themePartyAdapter);
		personListView.setVisiableBottom(false);
		// Starts with load-more marked finished and no more pages, until the first reply sets
		// hasMore.
		personListView.notifyMoreFinish(false);
		personListView.setAutoLoadMoreEnable(true);
		personListView.setLoadMoreListener(this);
		loadingPop=new LoadingPop(this, personListView);
	}
	
	@Override
	public void yeClick(View v)
	{
		super.yeClick(v);
	}

	@Override
	public void onRefresh()
	{
		// Page 1 makes the reply clear the existing rows first.
		pageIndex=1;
		getPartyList();
	}
	@Override
	public void onLoadMore()
	{
		// Advanced before the request. onError steps it back if the request fails.
		pageIndex++;
		getPartyList();
	}

}
