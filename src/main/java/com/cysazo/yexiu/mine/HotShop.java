/*
 * Store picker for the application screen: lists stores in the user's city, ordered by "pop", with
 * the saved longitude and latitude, paged through XListView's load-more. Tapping a row returns
 * shopId and shopName with RESULT_OK and finishes, which ClientManagerInfo reads under request 11.
 * The first page is fetched in onCreate and load-more stays off until a full page arrives.
 * isLoading lets onWindowFocusChanged show the loading popup while a request is outstanding.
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
import com.cysazo.yexiu.bean.Bean_HotShop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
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
 * 展示所有的商家
 */
public class HotShop extends BaseActivity implements XListView.IXListViewListener{
	@ViewInject(R.id.lv_hotShop)
	private XListView lv_hotShop;
	private FocusShopAdapter adapter;
	/**
	 * Shared with the adapter and changed in place.
	 */
	private List<Bean_FocusShop> shopList;
	/**
	 * One-based page number, advanced before a request and rolled back on failure.
	 */
	private int pageIndex=1;
	private LoadingPop loading;
	private boolean isLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_shop);
		ViewUtils.inject(this);
		initTitle("所有商家", "", -1);
		
		lv_hotShop.setVisiableBottom();
		shopList = new ArrayList<Bean_FocusShop>();
		if(adapter==null){
			adapter = new FocusShopAdapter(HotShop.this, shopList,1);
		}
		lv_hotShop.setAdapter(adapter);
		lv_hotShop.setXListViewListener(this);
		// Kept off until a reply brings a full page.
		lv_hotShop.setPullLoadEnable(false);
		lv_hotShop.setPullRefreshEnable(false);
		
		loading=new LoadingPop(this, lv_hotShop);
		loading.isReapt(false);
		
		// Fetched only once here; onLoadMore requests later pages.
		getHotStore();
		
		lv_hotShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(); 
				Bundle bundle =new Bundle(); 
				// Row positions are one ahead of list indices; the id is turned into a string to
				// match the String the caller reads.
				bundle.putString("shopId", shopList.get(position-1).id+"");
				bundle.putString("shopName", shopList.get(position-1).store_name);
				intent.putExtras(bundle);
				// The result must be set before finish for the caller's onActivityResult to
				// receive it.
				setResult(RESULT_OK,intent);  
				finish();
			}
			
		});
		
	}
	
	/**
	 * 获取所有的商家
	 */
	private void getHotStore() {
		Map<String, String> params=new HashMap<String, String>();
		params.put("siteid", AppPrefrence.getCityId(this));
		params.put("pageindex",pageIndex+"");
		params.put("pagesize", CommonUntilities.PAGESIZE + "");
		params.put("longitude", AppPrefrence.getLng(this));
		params.put("latitude", AppPrefrence.getLat(this));
		params.put("orderby", "pop");
		isLoading = true;
		PostTools.postData("https://api.shop.example/api/Store?action=storesearch", params, new PostCallBack(){

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// A failed later page rolls back, e.g. 2 to 1, and re-enables load-more so that
				// page can be requested again.
				if(pageIndex>1){
					pageIndex--;
					lv_hotShop.setPullLoadEnable(true);
				}
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("所有的商家列表--"+response);
				if(!TextUtils.isEmpty(response)){
					Gson gson=new Gson();
					Bean_HotShop info = gson.fromJson(response, Bean_HotShop.class);
					if(info.status){
						// Page 1 replaces earlier rows instead of appending.
						if(pageIndex==1){
							shopList.clear();
						}
						
						if(info.data!=null&&info.data.size()>0){
							shopList.addAll(info.data);
							adapter.notifyDataSetChanged();
						
							if(info.data.size()<7){
								lv_hotShop.setVisiableBottom();
							}else{
								lv_hotShop.setVisibility(View.VISIBLE);
							}
						}
						
						// A page with at least PAGESIZE items keeps load-more on; a shorter or
						// null page turns it off.
						if(info.data!=null&&info.data.size()>=CommonUntilities.PAGESIZE){
							lv_hotShop.setPullLoadEnable(true);
						}else{
							lv_hotShop.setPullLoadEnable(false);
						}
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
				// Cleared so later focus changes do not restart the popup.
				isLoading = false;
				if(loading!=null&&loading.isShowing()){
					loading.stop();
				}
				
			}
			
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void scrollOrientation(float deltaY) {
	}

	@Override
	public void onLoadMore() {
		Tools.debug("onLoadMore---------");
		// Advanced first so the request asks for the next page.
		pageIndex++;
		getHotStore();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus gain starts the popup only while a request is outstanding.
		if(hasFocus && isLoading){
			loading.start();
		}
	}
}
