/*
 * Lists places near the stored location and returns the user's choice to the host activity as its
 * result. onViewCreated binds the views, creates the GeoCoder and uses isHide and address to pick
 * which rows show, then starts a reverse geocode whose POI list fills dataList. A row tap, the
 * hide row and the current-selection row each put extras on one shared Intent, set it as the
 * result and finish; the search row asks the host SelectPoint to switch fragments. The host's
 * setters take effect on the rows only if called before the view is created.
 */
package com.cysazo.yexiu.found;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SelectPointAdapter;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.view.ListViewNestification;

import java.util.ArrayList;
import java.util.List;

public class SelectPointFragment extends Fragment implements View.OnClickListener,
		OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {
	/**
	 * Inflated once and kept, so later onCreateView calls return the same view.
	 */
	private View view;
	/**
	 * One Intent gathers extras across clicks: every exit writes isShow and isChange, while only a
	 * row tap writes name, point, lat and lng.
	 */
	private Intent intent;
	private LoadingPop loadingPop;

	private boolean isLoading = false;

	private int pageSize = 15;
	private int pageIndex = 0;
	private String address;
	private String point;
	private boolean isHide;

	private ListViewNestification listPoint;
	private TextView txtLoading;
	private SelectPointAdapter pointAdapter;
	/**
	 * Shared with the adapter; reverse geocode results are appended here.
	 */
	private List<PoiInfo> dataList = new ArrayList<PoiInfo>();
	private PoiSearch mPoiSearch;
	private ScrollView scrollView;
	private ImageView imgHide;
	private ImageView imgSelected;
	private FrameLayout flHide;
	private FrameLayout flSearch;
	private FrameLayout flSelected;
	private GeoCoder geoCoder;
	private TextView txtAddress;
	private TextView txtCurrent;

	public void setAddress(String address, String point) {
		this.address = address;
		this.point = point;
	}

	public void setIsHide(boolean isHide) {
		this.isHide = isHide;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.select_point_fragment, container,
					false);
		}
		return view;
	}

	public void setLoadingPop(LoadingPop loadingPop) {
		this.loadingPop = loadingPop;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// Created here and destroyed in onDestroyView, so each view lifetime has its own GeoCoder.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// isHide takes precedence over address and removes both the selected row and the hide row;
		// otherwise a non-empty address shows the current selection with its check mark.
		if(isHide){
			flSelected.setVisibility(View.GONE);
			flHide.setVisibility(View.GONE);
		}else if (!TextUtils.isEmpty(address)) {
			flSelected.setVisibility(View.VISIBLE);
			txtCurrent.setText(address);
			txtAddress.setText(point);
			imgHide.setVisibility(View.GONE);
			imgSelected.setVisibility(View.VISIBLE);
			
		}
		
		getLocation();
	}

	/**
	 * The stored latitude and longitude strings are parsed to doubles; the answer arrives later in
	 * onGetReverseGeoCodeResult.
	 */
	private void getLocation() {
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(
				Double.parseDouble(AppPrefrence.getLat(getActivity())),
				Double.parseDouble(AppPrefrence.getLng(getActivity())))));
	}

	@SuppressLint("NewApi")
	private void initView() {
		if (intent == null) {
			intent = new Intent();
		}
		if (dataList == null) {
			dataList = new ArrayList<PoiInfo>();
		}
		if (pointAdapter == null) {
			pointAdapter = new SelectPointAdapter(dataList, getActivity());
		}
		txtAddress = (TextView) view.findViewById(R.id.txt_current_address);
		flHide = (FrameLayout) view.findViewById(R.id.fl_hide_point);
		flHide.setOnClickListener(this);
		flSearch = (FrameLayout) view.findViewById(R.id.fl_search);
		flSearch.setOnClickListener(this);
		flSelected = (FrameLayout) view.findViewById(R.id.fl_selected_point);
		// Hidden by default; onViewCreated or a row tap reveals it.
		flSelected.setVisibility(View.GONE);
		flSelected.setOnClickListener(this);
		txtCurrent = (TextView) view.findViewById(R.id.txt_current_city);
		
		imgHide = (ImageView) view.findViewById(R.id.img_select);
		imgSelected = (ImageView) view.findViewById(R.id.img_selected);
		listPoint = (ListViewNestification) view.findViewById(R.id.list_point);
		listPoint.setAdapter(pointAdapter);
		listPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				flSelected.setVisibility(View.VISIBLE);
				imgHide.setVisibility(View.GONE);
				// isChange true tells the caller that a new place was picked; lat and lng are sent
				// as strings.
				intent.putExtra("isShow", true);
				intent.putExtra("name", dataList.get(position).name);
				intent.putExtra("point", dataList.get(position).address);
				intent.putExtra("isChange", true);
				intent.putExtra("lat", dataList.get(position).location.latitude + "");
				intent.putExtra("lng", dataList.get(position).location.longitude + "");
				txtCurrent.setText(dataList.get(position).name);
				dataList.remove(position);
				pointAdapter.notifyDataSetChanged();
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		txtLoading = (TextView) view.findViewById(R.id.txt_loading);
		txtLoading.setVisibility(View.GONE);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_search:
			((SelectPoint) getActivity()).setChoice(1);
			break;
		case R.id.fl_hide_point:
			imgHide.setVisibility(View.VISIBLE);
			flSelected.setVisibility(View.GONE);
			// Hiding sends isShow false and no place details.
			intent.putExtra("isShow", false);
			intent.putExtra("isChange", false);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		case R.id.fl_selected_point:
			// Keeps the current place: isShow is true and isChange false, with no new name or
			// coordinates.
			intent.putExtra("isChange", false);
			intent.putExtra("isShow", true);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		geoCoder.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Only a result with at least one POI changes the list; an empty or failed lookup leaves
		// it as it was.
		if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
			dataList.addAll(result.getPoiList());
			// drop the entry matching the currently selected place
			for (int i = 0; i < dataList.size(); i++) {
				// TextUtils.equals counts two nulls as equal, and the break removes only the first
				// matching name, so if two entries match address, one stays.
				if (TextUtils.equals(address, dataList.get(i).name)) {
					dataList.remove(i);
					break;
				}
			}
			pointAdapter.notifyDataSetChanged();
		}
	}
}
