/*
 * Searches points of interest by keyword within the user's stored city through the Baidu map
 * PoiSearch, lists them, and returns the tapped point to the hosting activity. A search from the
 * keyboard resets to page 1, and scrolling with the last row visible requests the next page.
 * onGetPoiResult then replaces or appends results and decides whether more pages may be fetched.
 * The isLoading flag, shared by the scroll listener and the result callback, keeps a single page
 * request outstanding at a time.
 */
package com.cysazo.yexiu.found;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SelectPointAdapter;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SearchPointFragment extends Fragment implements OnGetPoiSearchResultListener{
	private View view;
	private TextView txtLoading;
	private Intent intent;
	private String address;
	String keyWords;
	private EditText edtSearch;
	private ListView listPoint;
	private PoiSearch mPoiSearch;
	private List<PoiInfo> pointList;
	private SelectPointAdapter pointAdapter;
	private LoadingPop loadingPop;
	public void setAddress(String address) {
		this.address = address;
	}
	private String point;
	/**
	 * pageIndex is set to 1 by each new search and grows by one per scroll-triggered page; it is
	 * passed to the search as the page number.
	 */
	private int pageSize = 15,pageIndex = 0;
	/**
	 * Set when a scroll page request starts and cleared by the result; a short page leaves it set
	 * so scrolling stops asking for more.
	 */
	private boolean isLoading = false;
	public void onPause() {
		super.onPause();
	}
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// The search object exists only after the view is set up, and its results come back to
		// onGetPoiResult on this fragment.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}
	
	private void getLocation() {
		if(loadingPop != null && !loadingPop.isShowing() && pageIndex == 1){
			loadingPop.start();
		}
		// Uses the keyword of the last submitted search, so scroll pages continue the same query.
		mPoiSearch.searchInCity((new PoiCitySearchOption())
				.city(AppPrefrence.getLocCity(getActivity()))
				.keyword(keyWords)
				.pageCapacity(pageSize)
				.pageNum(pageIndex));
	}
	public void setLoadingPop(LoadingPop loadingPop) {
		this.loadingPop = loadingPop;
	}
	@SuppressWarnings("deprecation")
	private void initView() {
		if(intent == null){
			intent = new Intent();
		}
		if(pointList == null){
			pointList = new ArrayList<>();
		}
		if(pointAdapter == null){
			pointAdapter = new SelectPointAdapter(pointList, getActivity());
		}
		txtLoading = (TextView) view.findViewById(R.id.txt_loading);
		txtLoading.setVisibility(View.GONE);
		edtSearch = (EditText) view.findViewById(R.id.edt_search);
		edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edtSearch.setFocusable(true);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action runs a query; an empty box shows a prompt instead of
				// searching.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					keyWords = edtSearch.getText().toString();
					if(TextUtils.isEmpty(keyWords)){
						Tools.toastMsg(getActivity(), "请输入要搜索的内容");
					}else{
						pageIndex = 1;
						getLocation();
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		
		listPoint = (ListView) view.findViewById(R.id.list_point);
		listPoint.setAdapter(pointAdapter);
		listPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen point's name, address and coordinates go back as extras, with
				// latitude and longitude turned into strings, before the activity closes with
				// RESULT_OK.
				intent.putExtra("isShow", true);
				intent.putExtra("name", pointList.get(position).name);
				intent.putExtra("point", pointList.get(position).address);
				intent.putExtra("isChange", true);
				intent.putExtra("lat", "" +pointList.get(position).location.latitude);
				intent.putExtra("lng", "" +pointList.get(position).location.longitude);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		listPoint.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Tools.debug("status"+scrollState);
				// Fires on any scroll-state change while the last row is visible; with 15 results
				// it triggers when row 14 shows and no page is pending.
				if(listPoint.getLastVisiblePosition() == pointList.size() - 1
						&& !isLoading){
						isLoading = true;
						pageIndex += 1;
						txtLoading.setVisibility(View.VISIBLE);
						txtLoading.setText("正在查找附近位置");
						Tools.debug("loading");
						getLocation();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.search_point_fragment, container, false);
		}
		return view;
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the search object with the view; the next onActivityCreated creates a new one.
		mPoiSearch.destroy();
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
	}
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Any result ends the pending request and hides the loading text before the outcome is
		// shown.
		if(loadingPop.isShowing()){
			loadingPop.stop();
		}
		isLoading = false;
		txtLoading.setVisibility(View.GONE);
		// On a search error the current list is left as is and a not-found notice shows.
		if(result.error != SearchResult.ERRORNO.NO_ERROR ){
			txtLoading.setVisibility(View.VISIBLE);
			txtLoading.setText("未找到相关位置");
		}else{
			// Page 1 replaces the list and later pages append.
			if(pageIndex == 1){
				pointList.clear();
			}
			pointList.addAll(result.getAllPoi());
			// A page of 15 keeps scroll loading possible, while a page of 8 sets isLoading and
			// ends paging for this query.
			if(result.getAllPoi().size() < pageSize){
				isLoading = true;
			}else{
				isLoading = false;
			}
			pointAdapter.notifyDataSetChanged();
		}
		
	}
}
