/*
 * Builds a store-browsing screen: a row of store categories above a paged list of nearby stores,
 * both filled from one store-index request built from the saved city id, latitude and longitude.
 * onAttach creates the lists and adapter, onCreateView inflates the layout once and keeps it, and
 * onActivityCreated wires the views and requests page 1. getSearchShopList and onLoadMore share
 * pageIndex: load-more raises it before the request, and an error or a failed status lowers it
 * again. Page 1 replaces both lists and rebuilds the category row, while later pages only append
 * stores.
 */
package com.cysazo.yexiu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FocusShopAdapter;
import com.cysazo.yexiu.bean.Bean_FocusShop;
import com.cysazo.yexiu.bean.Bean_ShopType;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.search.SearchAllType;
import com.cysazo.yexiu.search.SearchMain;
import com.cysazo.yexiu.search.SearchTypeList;
import com.cysazo.yexiu.search.SellerDtail;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SearchFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Kept across view recreation; onDestroyView detaches it from its parent so the same instance
	 * can be returned by onCreateView again.
	 */
	private View view = null;
	private ImageView iv_search, iv_more;
	private LinearLayout ll_content;
	private XListView flush_lv;
	private List<Bean_FocusShop> shopList; // 商家列表
	private List<Bean_ShopType.Bean_Type> shopTypeList; // 商家类别列表
	private FocusShopAdapter adapter;
	/**
	 * One-based page number; page 1 shows the spinner and replaces existing data instead of
	 * appending.
	 */
	private int pageIndex = 1;
	private LoadingPop loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Tools.debug("search---onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.search_fragment, container, false);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Tools.debug("search---onActivityCreate");
		initView();
	}

	private void initView() {
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		iv_more = (ImageView) view.findViewById(R.id.iv_more);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		flush_lv = (XListView) view.findViewById(R.id.flush_lv);
		flush_lv.setVisiableBottom();
		flush_lv.setXListViewListener(this);
		// The loading popup is anchored to iv_more and must exist before getSearchShopList, which
		// calls isShowing on it.
		loading = new LoadingPop(getActivity(), iv_more);
		loading.isFocusable(false);
		loading.isReapt(true);

		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchMain.class);
				intent.putExtra("type", 6);
				startActivity(intent);
			}
		});
		iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchAllType.class));
			}
		});
		initData();
	}

	private void initData() {
		// The adapter was made in onAttach, so it is already bound to shopList here.
		flush_lv.setAdapter(adapter);
		flush_lv.setPullRefreshEnable(false);
		flush_lv.setPullLoadEnable(false);
		getSearchShopList(); // 获取商家列表
		flush_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), SellerDtail.class);
				// Positions are shifted by one against shopList, so position 1 opens the store at
				// index 0.
				intent.putExtra("shopid", shopList.get(position - 1).id);
				startActivity(intent);
			}
		});
	}

	// 添加商家类别布局
	private void initShopView() {
		// Clearing first keeps a reload of page 1 from adding the category items a second time.
		ll_content.removeAllViews();
		for (int i = 0; i < shopTypeList.size(); i++) {
			View view = View.inflate(getActivity(),
					R.layout.yecha_top_class_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img_icon);
			TextView textView = (TextView) view.findViewById(R.id.txt_name);
			Glide.with(getActivity())
					.load("http://img.shopapp.example"
							+ shopTypeList.get(i).img_url).error(null)
					.into(imageView);
			textView.setText(shopTypeList.get(i).store_cate_name);
			view.setOnClickListener(listener(i));
			ll_content.addView(view);
		}
	}

	/**
	 * Each listener keeps its own index; a click records that index in
	 * CommonUntilities.TYPE_SELECT_POS and opens SearchTypeList with the category's name and id.
	 */
	private View.OnClickListener listener(final int i) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = shopTypeList.get(i).id;
				CommonUntilities.TYPE_SELECT_POS = i;
				Intent intent = new Intent(getActivity(), SearchTypeList.class);
				intent.putExtra("catename",
						shopTypeList.get(i).store_cate_name);
				intent.putExtra("cateid", id);
				startActivity(intent);
			}
		};
	}

	public void getSearchShopList() {
		// Only the first page shows the spinner; load-more pages rely on the list's own footer.
		if (pageIndex == 1) {
			if (!loading.isShowing()) {
				loading.start();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		Tools.debug("siteid---" + AppPrefrence.getCityId(getActivity()));
		params.put("siteid", AppPrefrence.getCityId(getActivity()));
		params.put("latitude", AppPrefrence.getLat(getActivity()));
		params.put("longitude", AppPrefrence.getLng(getActivity()));
		params.put("pagesize", CommonUntilities.PAGESIZE + "");
		params.put("pageindex", pageIndex + "");
		PostTools.postData("https://api.shopapp.example/api/Store?action=index", params,
				new PostCallBack() {

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						// Undoes the increment from onLoadMore: a failed request for page 2
						// returns pageIndex to 1 and turns load-more back on so the user can
						// retry.
						if (pageIndex > 1) {
							pageIndex--;
							flush_lv.setPullLoadEnable(true);
						}
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("夜查查--index--" + response);
						if (!TextUtils.isEmpty(response)) {
							Bean_ShopType info = new Gson().fromJson(response,
									Bean_ShopType.class);
							if (info.status) {
								// The first page replaces both lists; categories are sent only in
								// the page-1 handling here.
								if (pageIndex == 1) {
									shopTypeList.clear();
									shopList.clear();
									if (info.data.categorylist != null
											&& info.data.categorylist.size() > 0) {
										shopTypeList
												.addAll(info.data.categorylist);
										initShopView();
									}
									// Fewer than six stores, or none, calls setVisiableBottom; six
									// or more calls visiableBottom.
									if (info.data.storelist == null
											|| info.data.storelist.size() < 6) {
										flush_lv.setVisiableBottom();
									} else {
										flush_lv.visiableBottom();
									}
								}
								if (info.data.storelist != null
										&& info.data.storelist.size() > 0) {

									shopList.addAll(info.data.storelist);
								}
								// A page holding at least PAGESIZE stores may have more behind it,
								// so load-more stays on; a shorter or missing page turns it off.
								if (info.data.storelist != null
										&& info.data.storelist.size() >= CommonUntilities.PAGESIZE) {
									flush_lv.setPullLoadEnable(true); // 设置页面滑动之后加载更多数据接口
								} else {
									flush_lv.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
							} else {
								Tools.toastMsg(getActivity(), "获取数据失败，请稍后再试");
								// A failed status also rolls the page back, but unlike onError it
								// leaves the load-more setting unchanged.
								if (pageIndex > 1) {
									pageIndex--;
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
						if (loading != null && loading.isShowing()) {
							loading.stop();
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		Tools.debug("search---------onDestroy");
		((ViewGroup) view.getParent()).removeView(view);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same page name, so the two calls
		// stay paired.
		MobclickAgent.onPageStart("夜查查");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("夜查查");
	}

	@Override
	public void onStart() {
		super.onStart();
		Tools.debug("search---------onStart");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both lists are created together if either is missing, and the adapter is bound to
		// shopList so later addAll calls show up after notifyDataSetChanged.
		if (shopList == null || shopTypeList == null) {
			shopList = new ArrayList<Bean_FocusShop>();
			shopTypeList = new ArrayList<Bean_ShopType.Bean_Type>();
		}
		if (adapter == null) {
			adapter = new FocusShopAdapter(getActivity(), shopList, 0);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void scrollOrientation(float deltaY) {

	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request and is rolled back if it fails.
		pageIndex++;
		getSearchShopList();
	}

}
