/*
 * Shows the merchants in one category and lets the user narrow them with three filters: category,
 * area (a two-level region/district picker) and sort order. onCreate reads the starting category
 * from the Intent and requests the first page of merchants. It then requests the category list and
 * the region list that feed the pickers. Each filter choice writes into shared fields (strCateId,
 * strAreaId, smartOrder), resets pageIndex to 1, clears shopList and requests again, while
 * onLoadMore reuses those fields with moreCateId and the next page. PostTools callbacks append
 * results to the lists that the adapters read directly, then notify the adapters.
 */
package com.cysazo.yexiu.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FocusShopAdapter;
import com.cysazo.yexiu.adapter.JobChoiceAdapter;
import com.cysazo.yexiu.bean.Bean_FocusShop;
import com.cysazo.yexiu.bean.Bean_SelectRegion;
import com.cysazo.yexiu.bean.Bean_SelectShop;
import com.cysazo.yexiu.bean.Bean_ShopCircle;
import com.cysazo.yexiu.bean.Bean_ShopType;
import com.cysazo.yexiu.bean.Bean_ShopTypeData;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.XListView;
import com.cysazo.yexiu.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 根据分类搜索到的商家
 */
public class SearchTypeList extends BaseActivity implements OnClickListener, IXListViewListener {

	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	@ViewInject(R.id.ll_type)
	private LinearLayout ll_type;
	@ViewInject(R.id.iv_type_arrow)
	private ImageView iv_type_arrow;
	@ViewInject(R.id.ll_distance)
	private LinearLayout ll_distance;
	@ViewInject(R.id.iv_range_arrow)
	private ImageView iv_range_arrow;
	@ViewInject(R.id.ll_smart)
	private LinearLayout ll_smart;
	@ViewInject(R.id.iv_smart_arrow)
	private ImageView iv_smart_arrow;
	@ViewInject(R.id.tv_shop_type)
	private TextView tv_shop_type;
	@ViewInject(R.id.tv_range)
	private TextView tv_range;
	@ViewInject(R.id.tv_reorder)
	private TextView tv_reorder;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.lv_selected_shop)
	private XListView lv_selected_shop;

	private FocusShopAdapter adapter;
	/**
	 * Shared by the category picker and the sort picker; createPop swaps its adapter and click
	 * handler each time it opens.
	 */
	private MyPopWindow popupWindow;
	private JobChoiceAdapter popWindowAdapter;// 下拉框的适配器
	/**
	 * Holds the two-level area picker, whose views firstlv and secondlv are looked up once when it
	 * is first created.
	 */
	private MyPopWindow secondPopWindow;
	private MyDistanceAdapter distanceAdapter;
	private ChildDisAdapter childDisAdapter;

	private List<Bean_FocusShop> shopList;
	private List<Bean_ShopType.Bean_Type> typeList;
	private List<Bean_SelectRegion.Bean_Region> distanceList;// 商家范围
	private List<Bean_ShopCircle.ShopCircle> childDisList;

	/**
	 * 1-based page requested next; filter changes reset it to 1, onLoadMore raises it, and a
	 * failed load-more request lowers it again.
	 */
	private int pageIndex = 1;
	private ListView listView;
	private LoadingPop loading;
	private Activity act;
	private String catename;
	/**
	 * Category from the launching Intent, or -1 when the extra is absent.
	 */
	private int cateid;
	private int popWidth;// 弹出框的宽度
	private int popHeight;// 弹出框的高度

	ListView firstlv = null;
	ListView secondlv = null;

	/**
	 * Empty until getShopTypeList answers or the user picks a category, so early filter requests
	 * can send an empty cateid.
	 */
	private String strCateId = "";// 选中的分类id
	private String strAreaId = "";// 选中的范围id

	/**
	 * Category used by onLoadMore; it starts as cateid and follows strCateId through
	 * syncMoreCateId or a category pick.
	 */
	private int moreCateId;// 加载更多时使用的分类id

	/**
	 * Sort key sent as orderby: "" for the first sort option, "pop" for the second.
	 */
	private String smartOrder = "";

	/**
	 * Selected region id (-1 means the whole-city entry) and selected district id (-1 means none);
	 * the adapters compare rows against them to colour the chosen one green.
	 */
	private int selectFirstId = -1;
	private int selectSecondId = -1;

	/**
	 * Lets onWindowFocusChanged start the loading spinner only once; closing a popup by tapping
	 * its root view also clears it.
	 */
	private boolean isFirst = true;

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_type_list);
		ViewUtils.inject(this);
		lv_selected_shop.setVisiableBottom();
		act = this;
		// The spinner is anchored to the area filter bar and is stopped in the shop request's
		// onAfter.
		loading = new LoadingPop(act, ll_distance);
		loading.isReapt(true);
		// Resets the shared sort position so a new screen starts on the first sort option.
		CommonUntilities.SMART_SELECT_POS = 0;
		cateid = getIntent().getIntExtra("cateid", -1);
		moreCateId = cateid;
		catename = getIntent().getStringExtra("catename");
		iv_search.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		initData();
		WindowManager wmManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		popWidth = wmManager.getDefaultDisplay().getWidth();
		// Popups span the full screen width and half its height, e.g. a 1920-pixel-tall display
		// gives popHeight 960.
		popHeight = (int) (wmManager.getDefaultDisplay().getHeight() * 0.5);
		shopList.clear();
		adapter.notifyDataSetChanged();
		// The first request uses the Intent category as text, e.g. 5 becomes "5" and a missing
		// extra becomes "-1", with no area and the default sort.
		getShopListData(cateid + "", strAreaId, smartOrder);
		getShopTypeList();
		getDistanceList();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_shop_type.setText(catename);
		shopList = new ArrayList<Bean_FocusShop>();
		typeList = new ArrayList<Bean_ShopType.Bean_Type>();
		distanceList = new ArrayList<Bean_SelectRegion.Bean_Region>();
		// Index 0 is always the whole-city entry with regionid -1; getDistanceList appends server
		// regions after it, and the region click handler treats position 0 as "no area filter".
		Bean_SelectRegion.Bean_Region region = new Bean_SelectRegion().new Bean_Region();
		region.regionid = -1;
		region.name = "全城";
		distanceList.add(0, region);
		childDisList = new ArrayList<Bean_ShopCircle.ShopCircle>();

		if (null == adapter) {
			adapter = new FocusShopAdapter(act, shopList, 0);

		}
		lv_selected_shop.setAdapter(adapter);
		lv_selected_shop.setXListViewListener(this);
		lv_selected_shop.setPullRefreshEnable(false);
		lv_selected_shop.setPullLoadEnable(false);
		lv_selected_shop.setVisiableBottom();
		// The list stays hidden until a response brings at least one merchant.
		lv_selected_shop.setVisibility(View.INVISIBLE);
		if (null == distanceAdapter) {
			distanceAdapter = new MyDistanceAdapter();

		}
		if (null == childDisAdapter) {
			childDisAdapter = new ChildDisAdapter();
		}
		allClick();
	}

	/**
	 * 各种点击事件
	 */
	private void allClick() {
		tv_shop_type.setOnClickListener(this);
		tv_range.setOnClickListener(this);
		tv_reorder.setOnClickListener(this);
		lv_selected_shop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(act, SellerDtail.class);
				// List positions are one ahead of shopList indexes: position 1 opens
				// shopList.get(0).
				intent.putExtra("shopid", shopList.get(position - 1).id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取该分类下的子商家列表
	 * 
	 * @param id
	 * @param districtId
	 * @param smartOrder
	 */
	private void getShopListData(String id, String districtId, String smartOrder) {
		// Builds the request from the current page, the stored city and coordinates, and the given
		// filters; the response replaces shopList on page 1 and appends to it on later pages.
		Map<String, String> params = new HashMap<String, String>();
		params.put("siteid", AppPrefrence.getCityId(act));// 站点ID
		params.put("pageindex", pageIndex + "");// 页码
		params.put("pagesize", CommonUntilities.PAGESIZE + "");// 每页数量
		params.put("cateid", id);// 分类ID
		params.put("latitude", AppPrefrence.getLat(act));// 纬度
		params.put("longitude", AppPrefrence.getLng(act));// 经度
		params.put("districtid", districtId);// 二级区域ID
		params.put("orderby", smartOrder);
		Tools.debug("用户筛选的商家条件有---id--" + id + "-district-" + districtId + "-smart-" + smartOrder);
		PostTools.postData("https://api.nightshop.example/api/Store?action=storesearch", params, new PostCallBack() {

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

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// Only a load-more request raised pageIndex, so this steps it back and re-enables
				// load-more so the same page can be retried.
				if (pageIndex > 1) {
					pageIndex--;
					lv_selected_shop.setPullLoadEnable(true);
				}
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("筛选出来的商家列表---" + response);
				Bean_SelectShop info = new Gson().fromJson(response, Bean_SelectShop.class);
				// On a false status the list is left as it is and only a toast is shown.
				if (info.status) {
					if (pageIndex == 1) {
						shopList.clear();
					}
					if (info.data != null && info.data.size() > 0) {
						lv_selected_shop.setVisibility(View.VISIBLE);
						shopList.addAll(info.data);
					}
					// A page shorter than PAGESIZE (or no data) is taken as the last one, so
					// load-more is turned off; a full page keeps it on.
					if (info.data == null || info.data.size() < CommonUntilities.PAGESIZE) {
						lv_selected_shop.setPullLoadEnable(false);
					} else {
						lv_selected_shop.setPullLoadEnable(true);
					}
					// With fewer than 7 rows the list calls setVisiableBottom; otherwise it only
					// makes sure the list is visible.
					if (info.data == null || info.data.size() < 7) {
						lv_selected_shop.setVisiableBottom();
					} else {
						lv_selected_shop.setVisibility(View.VISIBLE);

					}
					adapter.notifyDataSetChanged();
				} else {
					Tools.toastMsg(act, "获取数据失败，请稍后重试!");
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			Intent intent = new Intent(this, SearchMain.class);
			intent.putExtra("type", 6);
			startActivity(intent);
			break;
		case R.id.tv_shop_type:// 分类
			if (typeList != null) {
				createPop(0, tv_shop_type);
			}
			break;
		case R.id.tv_range:// 范围
			// If a region was picked before, its districts are fetched again so the second column
			// is refilled when the picker reopens.
			if (selectFirstId != -1) {
				showParentPopupWindow();
				
				getChildListData(selectFirstId);
			} else if (distanceList != null) {
				showParentPopupWindow();
			}
			break;
		case R.id.tv_reorder:// 智能排序
			createPop(2, tv_reorder);
			break;
		default:
			break;
		}
	}
	/**
	 * 显示两级联动
	 */
	private void showParentPopupWindow() {
		// Marks the area filter as open; MyPopWindow.dismiss restores the arrow and the black
		// text.
		iv_range_arrow.setEnabled(false);
		tv_range.setTextColor(act.getResources().getColor(R.color.green));
		// The popup and its two lists are built once and reused; adapters and the region click
		// handler are set on every open.
		if (secondPopWindow == null) {
			View mView = View.inflate(this, R.layout.popuplist, null);
			secondPopWindow = new MyPopWindow(mView, popWidth, popHeight);
			firstlv = (ListView) mView.findViewById(R.id.lv_first);
			secondlv = (ListView) mView.findViewById(R.id.lv_second);
			mView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					secondPopWindow.dismiss();
					isFirst = false;
				}
			});
		}
		firstlv.setAdapter(distanceAdapter);
		secondlv.setAdapter(childDisAdapter);
		firstlv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				distanceAdapter.notifyDataSetChanged();
				// Choosing the whole-city entry clears both region selections and the district
				// list, drops the area filter, and reloads page 1 at once.
				if (position == 0) {
					selectFirstId = -1;
					pageIndex = 1;
					selectSecondId = -1;
					shopList.clear();
					adapter.notifyDataSetChanged();
					childDisList.clear();
					childDisAdapter.notifyDataSetChanged();
					strAreaId = "";
					syncMoreCateId();
					getShopListData(strCateId, strAreaId, smartOrder);
					tv_range.setText("全城");
					secondlv.setVisibility(View.VISIBLE);
					iv_range_arrow.setEnabled(true);
					tv_range.setTextColor(act.getResources().getColor(R.color.black));
					secondPopWindow.dismiss();
					return;
				} else {
					// Any other region only records the selection and loads its districts; the
					// merchant list changes when a district is chosen.
					selectFirstId = distanceList.get(position).regionid;
					getChildListData(distanceList.get(position).regionid);
				}
			}
		
		});
		secondPopWindow.setOutsideTouchable(true); // 设置点击外部消失
		/* PopUpWindow必须设置一个背景才能有反应 */
		secondPopWindow.setBackgroundDrawable(new BitmapDrawable());
		secondPopWindow.setAnimationStyle(R.style.PopWindow);
		secondPopWindow.showAsDropDown(ll_distance, 0, 0);

		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent_white));
		secondPopWindow.setBackgroundDrawable(cd);
		// 刷新状态（必须刷新否则无效）
		secondPopWindow.setFocusable(true);
		secondPopWindow.update();
	}

	/**
	 * 根据一级区域id获取二级区域
	 * 
	 * @param id
	 */
	private void getChildListData(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaid", id + "");// 一级区域id
		PostTools.postData("https://api.nightshop.example/api/Store?action=districtlist", params, new PostCallBack() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("获取二级地区---" + response);
				// The old districts are cleared before parsing, so the second column is empty when
				// the response fails or has no data.
				childDisList.clear();
				childDisAdapter.notifyDataSetChanged();
				Bean_ShopCircle info = new Gson().fromJson(response, Bean_ShopCircle.class);
				if (info.status) {
					if (info.data != null && info.data.size() > 0) {
						childDisList.addAll(info.data);
						childDisAdapter.notifyDataSetChanged();
						secondlv.setVisibility(View.VISIBLE);
						// The listener is installed again with each successful response; it reads
						// childDisList when tapped, so it always uses the latest districts.
						secondlv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								loading.start();
								// The district id becomes both the highlighted row and the
								// districtid filter, then page 1 is requested with the current
								// category and sort.
								selectSecondId = childDisList.get(position).id;
								childDisAdapter.notifyDataSetChanged();
								strAreaId = childDisList.get(position).id + "";
								pageIndex = 1;
								syncMoreCateId();
								getShopListData(strCateId, strAreaId, smartOrder);
								shopList.clear();
								adapter.notifyDataSetChanged();
								tv_range.setText(childDisList.get(position).district_name);
								secondlv.setVisibility(View.INVISIBLE);
								iv_range_arrow.setEnabled(true);
								tv_range.setTextColor(act.getResources().getColor(R.color.black));
								secondPopWindow.dismiss();
							}
						});
					}
				}

			}
		});
	}

	/**
	 * 创建下拉框
	 * 
	 * @param flag
	 * @param tv
	 */
	private void createPop(final int flag, final TextView tv) {
		final List<String> content = new ArrayList<String>();
		// The popup view and listView are created on first use; later calls reuse them with fresh
		// content.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.listview, null);
			listView = (ListView) view.findViewById(R.id.listView);
			popupWindow = new MyPopWindow(view, popWidth, popHeight, true);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					isFirst = false;
				}
			});
		}
		// Flag 0 fills the rows with category names in typeList order; any other flag shows the
		// two fixed sort options.
		if (flag == 0) {// 分类
			iv_type_arrow.setEnabled(false);
			tv_shop_type.setTextColor(act.getResources().getColor(R.color.green));
			for (int i = 0; i < typeList.size(); i++) {
				content.add(typeList.get(i).store_cate_name);
			}
			popWindowAdapter = new JobChoiceAdapter(content, this, 0, 0);
		}
		else {// 智能排序
			iv_smart_arrow.setEnabled(false);
			tv_reorder.setTextColor(act.getResources().getColor(R.color.green));
			content.add("离我最近");
			content.add("人气最旺");
			popWindowAdapter = new JobChoiceAdapter(content, this, 0, 2);
		}
		listView.setAdapter(popWindowAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
				// content is captured per call, so the tapped row's text always comes from the
				// list that is currently shown.
				tv.setText(content.get(position));
				loading.start();
				if (flag == 0) {
					CommonUntilities.TYPE_SELECT_POS = position;
					// Category rows map by index into typeList, e.g. position 2 sends
					// typeList.get(2).id; moreCateId is set straight from that id.
					strCateId = typeList.get(position).id + "";
					pageIndex = 1;
					shopList.clear();
					adapter.notifyDataSetChanged();
					getShopListData(strCateId, strAreaId, smartOrder);
					moreCateId = typeList.get(position).id;
					iv_type_arrow.setEnabled(true);
					tv_shop_type.setTextColor(act.getResources().getColor(R.color.black));
				} else {
					CommonUntilities.SMART_SELECT_POS = position;
					// Position 0 sends an empty orderby and position 1 sends "pop".
					if (position == 0) {
						smartOrder = "";
					} else {
						smartOrder = "pop";
					}
					pageIndex = 1;
					syncMoreCateId();
					shopList.clear();
					adapter.notifyDataSetChanged();
					getShopListData(strCateId, strAreaId, smartOrder);
					iv_smart_arrow.setEnabled(true);
					tv_reorder.setTextColor(act.getResources().getColor(R.color.black));
				}
				// dismiss restores all three filter labels, including the one just used.
				popupWindow.dismiss();
			}
		});
		popupWindow.setOutsideTouchable(true); // 设置点击外部消失
		/* PopUpWindow必须设置一个背景才能有反应 */
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopWindow);
		popupWindow.showAsDropDown(ll_smart, 0, 0);

		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent_white));
		popupWindow.setBackgroundDrawable(cd);
		// 刷新状态（必须刷新否则无效）
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	/**
	 * 关闭时恢复所有筛选标签的默认状态
	 */
	class MyPopWindow extends PopupWindow {

		public MyPopWindow(View view, int width, int height, boolean focusable) {
			super(view, width, height, focusable);
		}

		public MyPopWindow(View mView, int width, int height) {
			super(mView, width, height);
		}

		/**
		 * Because one popup serves several filters, closing any of them resets every filter arrow
		 * and label to the closed, black state.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			iv_range_arrow.setEnabled(true);
			tv_range.setTextColor(getResources().getColor(R.color.black));

			iv_smart_arrow.setEnabled(true);
			tv_reorder.setTextColor(getResources().getColor(R.color.black));

			iv_type_arrow.setEnabled(true);
			tv_shop_type.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * 获取商家范围信息
	 */
	private void getDistanceList() {
		Map<String, String> params = new HashMap<String, String>();
		Tools.debug("当前城市id---" + AppPrefrence.getCId(act));
		params.put("city", AppPrefrence.getCId(act));// 城市ID
		PostTools.postData("https://api.nightshop.example/api/Region?action=getareabycity", params, new PostCallBack() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("范围下拉框的数据---" + response);
				Bean_SelectRegion info = new Gson().fromJson(response, Bean_SelectRegion.class);
				if (info.status) {
					// Server regions are appended after the whole-city entry; an empty reply
					// leaves only that entry.
					if (info.data != null && info.data.size() > 0) {
						distanceList.addAll(info.data);
						distanceAdapter.notifyDataSetChanged();
					}
				} else {
					Tools.toastMsg(act, "获取数据失败，请稍后重试!");
				}

			}
		});
	}

	/**
	 * 获取酒吧类型
	 */
	private void getShopTypeList() {
		Map<String, String> params = new HashMap<String, String>();
		PostTools.postData("https://api.nightshop.example/api/Store?action=storecatelist", params, new PostCallBack() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("点击酒吧下拉框--" + response);
				Bean_ShopTypeData info = new Gson().fromJson(response, Bean_ShopTypeData.class);
				if (info.status) {
					if (info.data != null && info.data.size() > 0) {
						typeList.addAll(info.data);
						// The Intent category wins when present; otherwise the first server
						// category becomes the default filter.
						if (cateid != -1) {
							strCateId = cateid + "";
						} else {
							strCateId = info.data.get(0).id + "";// 默认选中第一个分类
						}
					}
				} else {
					Tools.toastMsg(act, "获取数据失败，请稍后重试!");
				}
			}
		});
	}

	// -------------------------------------------------------------
	// 以下是范围两级弹出的Adapter
	// -------------------------------------------------------------

	/**
	 * 两级菜单-一级
	 */
	private class MyDistanceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the activity's distanceList directly, so adding to it and calling
			// notifyDataSetChanged is enough to refresh the rows.
			return distanceList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(SearchTypeList.this, R.layout.list_item, null);
			} else {
				view = convertView;
			}
			TextView item = (TextView) view.findViewById(R.id.tv_item);
			item.setText(distanceList.get(position).name);

			// The whole-city entry is green when selectFirstId is -1, because its regionid is -1.
			if (selectFirstId == distanceList.get(position).regionid) {
				item.setTextColor(act.getResources().getColor(R.color.green));
			} else {
				item.setTextColor(act.getResources().getColor(R.color.black));

			}
			return view;
		}
	}

	/**
	 * 两级菜单-二级
	 */
	private class ChildDisAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return childDisList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(SearchTypeList.this, R.layout.list_item, null);
			} else {
				view = convertView;
			}
			final TextView item = (TextView) view.findViewById(R.id.tv_item);
			item.setText(childDisList.get(position).district_name);
			// Only the row whose id equals selectSecondId is green; with -1 none is.
			if (childDisList.get(position).id == selectSecondId) {
				item.setTextColor(act.getResources().getColor(R.color.green));
			} else {
				item.setTextColor(act.getResources().getColor(R.color.black));
			}
			return view;
		}
	}

	// 列表不做下拉刷新
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the next page with the last applied filters; a failure steps pageIndex back in
		// onError.
		pageIndex++;
		getShopListData(moreCateId + "", strAreaId, smartOrder);
	}

	/**
	 * Copies the chosen category into moreCateId, e.g. strCateId "12" gives 12; while strCateId is
	 * empty, moreCateId keeps its previous value.
	 */
	private void syncMoreCateId() {
		if (strCateId.length() > 0) {
			moreCateId = Integer.parseInt(strCateId);
		}
	}

	@Override
	public void scrollOrientation(float deltaY) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loading != null && loading.isShowing()) {
			loading.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loading != null && loading.isShowing()) {
			loading.onPause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The spinner is started only on the first gain of focus, not each time the window regains
		// it.
		if (hasFocus && isFirst) {
			loading.start();
			isFirst = false;
		}
	}
}
