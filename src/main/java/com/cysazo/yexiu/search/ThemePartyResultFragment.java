/*
 * Lists search results fetched from the same search endpoint with type "1", paged ten rows at a
 * time, and opens a detail screen for a tapped row. The host calls getData with a keyword, which
 * resets to page 1 and fetches after a short timer. onLoadMore fetches each further page. Replies
 * are compared with the page and keyword they were sent for, and stale ones are dropped before
 * they touch themePartyList, hasMore or the footer. The inflated view is cached across
 * onCreateView calls, and initView, run from onActivityCreated, needs that view to find the list
 * widget.
 */
package com.cysazo.yexiu.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ThemePartyListAdapter;
import com.cysazo.yexiu.bean.Bean_PartyList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.show.ThemePartyDetial;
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

/**
 * 搜索主演出
 */
public class ThemePartyResultFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener {

	private View view;
	private LoadMoreRecyclerView recyleShop;
	private List<Bean_PartyList.PartyList> themePartyList;
	private ThemePartyListAdapter themePartyAdapter;
	/**
	 * One-based page for the next request; it is reset by getData, raised by onLoadMore and
	 * stepped back after a failed later page.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private Bean_PartyList bean_PartyList;
	private LoadingPop loadingPop;
	/**
	 * Set only from accepted replies: true when a full page arrived, false for a short, empty,
	 * failed-status or unreadable one.
	 */
	private boolean hasMore;
	/**
	 * Last keyword given to getData; it is sent as the code parameter and compared with each
	 * reply's captured keyword.
	 */
	private String keyWords;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// The list and adapter are each created only once, so repeated initView calls keep loaded
		// rows and the same adapter.
		if(themePartyList==null){
			themePartyList=new ArrayList<Bean_PartyList.PartyList>();
		}
		if(themePartyAdapter==null){
			themePartyAdapter = new ThemePartyListAdapter(themePartyList,
					getActivity());
		}
		
		themePartyAdapter
				.setOnItemClickLitener(new ThemePartyListAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {
						Intent intent = new Intent(getActivity(),
								ThemePartyDetial.class);
						// The tapped position is read from themePartyList, which the adapter was
						// built on, so both must stay the same list.
						intent.putExtra("id", themePartyList.get(position).id);
						startActivity(intent);
					}
				});
		recyleShop = (LoadMoreRecyclerView) view.findViewById(R.id.recy_view);
		recyleShop.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false));
		recyleShop.setItemAnimator(new DefaultItemAnimator());
		recyleShop.setLoadMoreListener(this);
		recyleShop.setAdapter(themePartyAdapter);
		recyleShop.setAutoLoadMoreEnable(true);
		if (loadingPop == null) {
			loadingPop = new LoadingPop(getActivity(), recyleShop);
			loadingPop.isReapt(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only once lets the fragment hand back the same view with its rows when the
		// view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.shop_search_result, container,
					false);
		}
		return view;
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before fetching; onError moves it back if the fetch fails.
		pageIndex += 1;
		getSearchTheme();
	}

	/**
	 * 对外公开的getdata方法,用来获取关键字
	 * 
	 * @param keyWords
	 */
	public void getData(String keyWords) {
		pageIndex = 1;
		this.keyWords = keyWords;
		// The fetch runs in the timer's finish callback about 100 ms later and reads pageIndex and
		// keyWords as they are at that moment.
		new CountDownTimer(100, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				getSearchTheme();
			}
		}.start();

	}

	/**
	 * 获取搜索到的主演出
	 */
	private void getSearchTheme() {
		// The loading popup is started only for a first page and only if it is not already
		// showing.
		if (loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {
			loadingPop.start();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("code", keyWords);
		params.put("longitude", AppPrefrence.getLng(getActivity()));
		params.put("latitude", AppPrefrence.getLat(getActivity()));
		params.put("siteid", AppPrefrence.getCityId(getActivity()));
		params.put("pageSize", pageSize + "");
		params.put("pageIndex", pageIndex + "");
		// Snapshot of what this request asks for, checked in both callbacks against the current
		// fields.
		final int requestPage = pageIndex;
		final String requestKey = keyWords;
		PostTools.postData("https://api.partyapp.example/api/search?action=search", params, new PostCallBack() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				// Example: onLoadMore raises pageIndex to 3 while a page 2 reply is still pending;
				// that reply fails this check and is ignored.
				if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyWords)) {
					return;
				}
				// A fresh search replaces the old rows; a later page only appends.
				if (pageIndex == 1) {
					themePartyList.clear();
				}
				Tools.debug("search" + response);
				if (!TextUtils.isEmpty(response)) {
					bean_PartyList = new Gson().fromJson(response,
							Bean_PartyList.class);

					if (bean_PartyList == null) {
						hasMore = false;
					} else {
						if (bean_PartyList.status) {
							if(bean_PartyList.data!=null&&bean_PartyList.data.size()>0){
							themePartyList.addAll(bean_PartyList.data);
							
							// Example: with pageSize 10, 10 rows set hasMore true; 4 rows set it
							// false because the server had fewer than a full page.
							if (bean_PartyList.data.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							}
							else {
								hasMore = false;
							}
						} else {
							hasMore = false;
						}
					}
				} else {
					hasMore = false;
				}

				// Example: with 3 rows the footer stays hidden; with 12 rows and no further page
				// it shows the end-of-list text.
				if (themePartyList.size() > 4) {
					recyleShop.setVisiableBottom(true);
					if (!hasMore) {
						recyleShop.setCanLoadNofity("已经到底啦");
					}

				} else {
					recyleShop.setVisiableBottom(false);
				}
				// An empty list gets an empty footer text.
				if(themePartyList.size()==0)
				{
					recyleShop.setCanLoadNofity("");
				}

				recyleShop.notifyMoreFinish(hasMore);
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyWords)) {
					return;
				}
				// Stepping back keeps pageIndex on the last page that loaded, so the next
				// load-more retries the failed page; page 1 stays at 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				recyleShop.notifyMoreFinish(hasMore);
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// Runs without the staleness check, so whichever request finishes stops the popup.
				if (loadingPop != null) {
					if (loadingPop.isShowing()) {
						loadingPop.stop();
					}
				}
			}
		});
	}
}
