/*
 * Lists the stores the user follows, paged through XListView's load-more. Every onResume resets to
 * page 1 and posts the token with page index and size; onLoadMore advances the page and posts
 * again. Replies replace the list on page 1 and append otherwise, and a full page keeps load-more
 * enabled. Tapping a row opens SellerDtail with that store's id, and isRequesting lets
 * onWindowFocusChanged show the loading popup while a request is outstanding.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FocusShopAdapter;
import com.cysazo.yexiu.bean.Bean_FocusShop;
import com.cysazo.yexiu.bean.Bean_StoreShop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.search.SellerDtail;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 关注的商家
 */
public class FocusBussiness extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.lv_care_business)
	private XListView lv_care_business;
	private FocusShopAdapter adapter;
    /**
     * Shared with the adapter and mutated in place, so notifyDataSetChanged is enough to refresh
     * the list.
     */
    private List<Bean_FocusShop> businessList;
    /**
     * One-based page number, advanced before a request and rolled back when it fails.
     */
    private int pageIndex=1;
    private LoadingPop loading;
    /**
     * True from the post until onAfter.
     */
    private boolean isRequesting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_business);
		
		ViewUtils.inject(this);
		initTitle("关注商家", "", -1);
		
		loading=new LoadingPop(this, lv_care_business);
		loading.isReapt(false);
		
		lv_care_business.setVisiableBottom();
		
		businessList = new ArrayList<Bean_FocusShop>();
		if(adapter==null){
			adapter=new FocusShopAdapter(this,businessList,1);
		}
		lv_care_business.setAdapter(adapter);
		lv_care_business.setXListViewListener(this);
		// Only load-more is used; onRefresh is empty.
		lv_care_business.setPullRefreshEnable(false);
		
		lv_care_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(FocusBussiness.this,SellerDtail.class);
				// Row positions are one ahead of list indices, so position 1 maps to businessList
				// index 0.
				intent.putExtra("shopid", businessList.get(position-1).storeid);
				Tools.debug("关注的商家id===="+businessList.get(position-1).storeid);
				startActivity(intent);
			}
		});
	
	}

	/**
	 * 获取关注的商家
	 */
	private void getStoreShop() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token",AppPrefrence.getToken(this));
		params.put("pageindex", pageIndex+"");
		params.put("pagesize", CommonUntilities.PAGESIZE + "");
		isRequesting=true;
		PostTools.postData("https://api.shop.example/api/Member/?action=storeattention",params, new PostCallBack(){

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// A failed later page rolls back, e.g. 3 to 2, and re-enables load-more so the
				// next pull retries it; a failed page 1 keeps the old list.
				if(pageIndex>1){
					pageIndex--;
					lv_care_business.setPullLoadEnable(true);
				}
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("关注商家---"+response);
				if(!TextUtils.isEmpty(response)){
					Gson gson=new Gson();
					Bean_StoreShop info = gson.fromJson(response, Bean_StoreShop.class);
					if(info.status){
						// Page 1 replaces the list, so stale rows are dropped even when the reply
						// is empty.
						if(pageIndex==1){
							businessList.clear();
							adapter.notifyDataSetChanged();
						}
						if(info.data!=null&&info.data.size()>0){
							businessList.addAll(info.data);
							adapter.notifyDataSetChanged();
							
							// Pages with fewer than 7 items call setVisiableBottom instead of
							// setting plain visibility.
							if(info.data.size()<7){
								lv_care_business.setVisiableBottom();
							}else{
								lv_care_business.setVisibility(View.VISIBLE);
							}
						}
						
						// Only a full page suggests more data; a short page or null data turns
						// load-more off.
						if(info.data!=null&&info.data.size()>=CommonUntilities.PAGESIZE){
							lv_care_business.setPullLoadEnable(true);
						}else{
							lv_care_business.setPullLoadEnable(false);
						}
					}else{
						Tools.toastMsg(FocusBussiness.this, "获取数据失败");
					}
					
					
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				isRequesting=false;
				if(loading!=null&&loading.isShowing()){
					loading.stop();
				}
				
			}});
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void scrollOrientation(float deltaY) {
	}

	@Override
	public void onLoadMore() {
		// Advanced first so the request asks for the next page.
		pageIndex++;
		getStoreShop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(loading!=null&&loading.isShowing()){
			loading.onResume();
		}
		// Fetching here covers the first load after onCreate and reloads from the first page on every
		// return to this screen.
		pageIndex=1;
		getStoreShop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(loading!=null&&loading.isShowing()){
			loading.onPause();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus gain starts the popup only while a request is outstanding.
		if(hasFocus&&isRequesting){
			loading.start();
		}
	}
	
}
