/*
 * Lists shop search results page by page in a load-more list. getData resets to page 1, stores the
 * query and, after a 100 ms timer, posts the search; onLoadMore advances pageIndex and posts
 * again. Each reply is checked against the page and query captured when it was sent, so replies to
 * an older search are dropped. Page 1 replaces the list contents, later pages append, and hasMore
 * decides whether the list keeps offering more.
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
import com.cysazo.yexiu.adapter.SearchShopListAdapter;
import com.cysazo.yexiu.bean.Bean_SearchShop;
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

public class SearchShopFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener{
	
	private View view;
	
	private int pageIndex=1;
	
	/**
	 * Items per request; a reply shorter than this marks the end of results.
	 */
	private int pageSize=15;
	
	private LoadingPop loadingPop;
	
	private Bean_SearchShop bean_SearchShop;
	
	private List<Bean_SearchShop.ShopInfo> shopList;
	
	private SearchShopListAdapter shopAdapter;
	
	private LoadMoreRecyclerView searchListView;
	
	private String keyWords="";
	
	/**
	 * Kept from the last accepted reply and passed again by onError.
	 */
	private boolean hasMore;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// List and adapter are built only once, so results survive when the view is set up again.
		if(shopList==null){
			shopList=new ArrayList<>();
			shopAdapter=new SearchShopListAdapter(shopList, getActivity());
		}
		searchListView=(LoadMoreRecyclerView) view.findViewById(R.id.recy_load_more);
		searchListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		searchListView.setItemAnimator(new DefaultItemAnimator());
		searchListView.setAutoLoadMoreEnable(true);
		searchListView.setAdapter(shopAdapter);
		searchListView.setVisiableBottom(false);
		searchListView.notifyMoreFinish(false);
		searchListView.setLoadMoreListener(this);
		
		shopAdapter.setOnItemClickLitener(new SearchShopListAdapter.OnItemClickLitener() {
			
			@Override
			public void onItemClick(View view, int position) {
				Intent intent=new Intent(getActivity(), SellerDtail.class);
				intent.putExtra("shopid", shopList.get(position).id);
				startActivity(intent);
			}
		});
		if(loadingPop==null){
			loadingPop=new LoadingPop(getActivity(), searchListView);
			loadingPop.isReapt(true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is cached and returned on later calls.
		if(view==null){
			view=inflater.inflate(R.layout.recyclerview, container, false);
		}
		return view;
	}
	
	public void getData(String keyWords){
		pageIndex=1;
		this.keyWords=keyWords;
		// Short delay before loading so the fragment view is ready
		new CountDownTimer(100, 100) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				getSearchShop();
			}
		}.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(loadingPop!=null&&loadingPop.isShowing()){
			loadingPop.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(loadingPop!=null&&loadingPop.isShowing()){
			loadingPop.onResume();
		}
	}
	
	private void getSearchShop(){
		// The loading popup appears only for a first page, not for load-more requests.
		if(loadingPop!=null&&!loadingPop.isShowing()&&pageIndex==1){
			loadingPop.start();
		}
		Map<String, String> params=new HashMap<>();
		// Fixed type 6, the value SearchMain routes to this fragment.
		params.put("type", "6");
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("code", keyWords);
		params.put("longitude", AppPrefrence.getLng(getActivity()));
		params.put("latitude", AppPrefrence.getLat(getActivity()));
		params.put("siteid", AppPrefrence.getCityId(getActivity()));
		params.put("pageSize", pageSize+"");
		params.put("pageIndex", pageIndex+"");
		// Snapshot of the query and page this request was sent for, compared on reply.
		final String requestKeyWords=keyWords;
		final int requestPage=pageIndex;
		
		PostTools.postData("https://api.search-service.example/api/search?action=search", params, new PostCallBack() {
			
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("search"+response);
				// For example, if page 2 is in flight and the user searches anew, pageIndex
				// becomes 1 and the keyword changes, so the page-2 reply is ignored.
				if(requestPage!=pageIndex||!TextUtils.equals(requestKeyWords, keyWords)){
					return;
				}
				// Cleared before parsing, so a first page that comes back empty or failed still
				// leaves an empty list.
				if(requestPage==1){
					shopList.clear();
				}
				
				Tools.debug("search"+response);
				
				if(!TextUtils.isEmpty(response)){
					bean_SearchShop=new Gson().fromJson(response, Bean_SearchShop.class);
					
					if(bean_SearchShop!=null&&bean_SearchShop.status){
						if(bean_SearchShop.data!=null&&bean_SearchShop.data.size()>0){
							shopList.addAll(bean_SearchShop.data);
							
							// With pageSize 15, a page of 15 keeps hasMore true and 9 items set it
							// false; an exactly full last page costs one more request that returns
							// nothing.
							if(bean_SearchShop.data.size()<pageSize){
								hasMore=false;
							}else{
								hasMore=true;
							}
						}else{
							hasMore=false;
						}
					}else{
						hasMore=false;
					}
				}else{
					hasMore=false;
				}
				// The footer shows once at least 15 rows are loaded; for example, 20 rows with no
				// more pages shows the end notice, while 9 rows hide the footer.
				if(shopList.size()>pageSize-1){
					searchListView.setVisiableBottom(true);
					if(!hasMore){
						searchListView.setCanLoadNofity("已经到底啦");
					}
				}else{
					searchListView.setVisiableBottom(false);
				}
				if(shopList.size()==0){
					searchListView.setCanLoadNofity("");
				}
				searchListView.notifyMoreFinish(hasMore);
			}
			
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				if(requestPage!=pageIndex||!TextUtils.equals(requestKeyWords, keyWords)){
					return;
				}
				// A failed load-more steps back, so if page 3 fails pageIndex returns to 2 and the
				// next load-more asks for page 3 again.
				if(pageIndex>1){
					pageIndex--;
				}
				searchListView.notifyMoreFinish(hasMore);
			}
			
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			
			@Override
			public void onAfter() {
				super.onAfter();
				// Not behind the stale check, so the popup closes even when a reply is ignored.
				if(loadingPop!=null&&loadingPop.isShowing()){
					loadingPop.stop();
				}
			}
		});
	}
	
	
	@Override
	public void onLoadMore() {
		pageIndex++;
		getSearchShop();
	}
	
}
