/*
 * Lists the user's collected items in an XListView, loading them page by page through a POST
 * request and opening a detail screen on tap. Each row shows title and type joined by a dot, plus
 * a status coloured black when it is 报名截止 and green otherwise. getMyCollection sends token, page
 * index and page size, resets the list for page 1, appends what arrives and enables loading more
 * only after a full page. onLoadMore advances pageIndex and onError steps it back, while
 * isRequesting, set before the request and cleared in onAfter, lets onWindowFocusChanged decide
 * whether to show the popup.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_MyCollection;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.show.StarShowDetial;
import com.cysazo.yexiu.show.ThemePartyDetial;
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
 * 我的收藏
 */
public class MyCollection extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.lv_collection)
	private XListView lv_collection;// 收藏的列表
	/**
	 * Backing list for MyAdapter, created in onCreate and changed only in the response handler,
	 * which clears it for page 1.
	 */
	private List<Bean_MyCollection.Bean_Collection> collectionList;// 收藏的集合
	/**
	 * Shared by the adapter and the click listener; each overwrites it before use, so it holds
	 * only the last row touched.
	 */
	private Bean_MyCollection.Bean_Collection collectionBean;
	private MyAdapter adapter;

	private LoadingPop loading;// 加载的弹框

	/**
	 * 1-based page number sent as pageindex; reset to 1 on every resume.
	 */
	private int pageIndex = 1;

	private boolean isRequesting;// 是否有请求在进行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection);
		ViewUtils.inject(this);
		initTitle("我的收藏", "", -1);

		lv_collection.setVisiableBottom();
		loading = new LoadingPop(this, txtTitle);
		loading.isReapt(false);

		collectionList = new ArrayList<>();
		if (adapter == null) {
			adapter = new MyAdapter();
		}
		lv_collection.setAdapter(adapter);
		lv_collection.setXListViewListener(this);
		// 不需要下拉和上拉
		lv_collection.setPullRefreshEnable(false);
		// Loading more is switched on later by the response handler when a full page arrives.
		lv_collection.setPullLoadEnable(false);

		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带头部，位置减一
				collectionBean = collectionList.get(position - 1);

				Intent intent = null;
				// Only these three type strings open a screen; any other type leaves intent null
				// and the tap does nothing.
				if ("星约".equals(collectionBean.type)) {// 星约
					intent = new Intent(MyCollection.this, StarShowDetial.class);
				} else if ("主题趴".equals(collectionBean.type) || "同城聚".equals(collectionBean.type)) {// 同城聚和主题趴
					intent = new Intent(MyCollection.this, ThemePartyDetial.class);
				}
				if (intent == null) {
					return;
				}
				// The id is sent as a String, e.g. id 15 becomes "15".
				intent.putExtra("id", "" + collectionBean.id);
				startActivity(intent);
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the list directly, so each change to the list is followed by
			// notifyDataSetChanged.
			return collectionList.size();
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
			ViewHolder vh;
			// Reuses a recycled row when one is offered; its ViewHolder rides in the view's tag.
			if (convertView == null) {
				view = View.inflate(MyCollection.this, R.layout.collection_item, null);
				vh = new ViewHolder();
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}

			// Injection runs on every call, so the holder's views are looked up again even for a
			// reused row.
			ViewUtils.inject(vh, view);

			collectionBean = collectionList.get(position);

			vh.tv_item.setText(collectionBean.title + "." + collectionBean.type);
			vh.tv_state.setText(collectionBean.status);

			if ("报名截止".equals(collectionBean.status)) {
				vh.tv_state.setTextColor(getResources().getColor(R.color.black));
			} else {
				vh.tv_state.setTextColor(getResources().getColor(R.color.green));
			}

			return view;
		}

	}

	private class ViewHolder {
		@ViewInject(R.id.tv_item)
		TextView tv_item;
		@ViewInject(R.id.tv_state)
		TextView tv_state;
	}

	/**
	 * 获取我的收藏
	 */
	private void getMyCollection() {

		Map<String, String> params = new HashMap<>();
		params.put("keywords", "");// 搜索关键字
		params.put("token", AppPrefrence.getToken(this));
		params.put("pageindex", "" + pageIndex);
		params.put("pagesize", CommonUntilities.PAGESIZE + "");
		// Set before posting and cleared in onAfter; onWindowFocusChanged reads it.
		isRequesting = true;

		PostTools.postData("https://api.app.example/api/Member/?action=mycollect", params, new PostCallBack() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("我的收藏--->" + response);

				// An empty response skips all handling, so the list and paging stay as they were.
				if (!TextUtils.isEmpty(response)) {// 数据无异常

					Bean_MyCollection info = new Gson().fromJson(response, Bean_MyCollection.class);

					if (info.status) {// 请求成功
						// Page 1 replaces the list, so the reload on each resume does not
						// duplicate rows.
						if (pageIndex == 1) {
							collectionList.clear();
							adapter.notifyDataSetChanged();
						}

						if (info.data != null && info.data.size() > 0) {
							collectionList.addAll(info.data);

							adapter.notifyDataSetChanged();

							if (info.data.size() < 20) {
								lv_collection.setVisiableBottom();
							} else {
								lv_collection.setVisibility(View.VISIBLE);
							}

						}

						// More can be loaded only after a full page: a page holding exactly
						// PAGESIZE items enables it, one item fewer disables it.
						if (info.data!=null && info.data.size() >= CommonUntilities.PAGESIZE) {
							lv_collection.setPullLoadEnable(true);
						} else {
							lv_collection.setPullLoadEnable(false);
						}
					} else {// 获取数据失败
						Tools.toastMsg(MyCollection.this, "获取数据失败");
					}

				}

			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// A failed later page undoes the increment from onLoadMore and re-enables loading
				// more so that page can be asked for again; e.g. failing on page 3 leaves
				// pageIndex at 2. A failed first page changes nothing here.
				if (pageIndex > 1) {
					pageIndex--;
					lv_collection.setPullLoadEnable(true);
				}
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// The request counts as finished here: the flag is cleared and a showing popup is
				// stopped.
				isRequesting = false;
				if (loading != null) {
					if (loading.isShowing()) {
						loading.stop();
					}
				}
			}

		});

	}

	/**
	 * Left empty; pull refresh is switched off in onCreate.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void scrollOrientation(float deltaY) {
	}

	@Override
	public void onLoadMore() {
		// Advances first so the request asks for the next page; onError steps it back on failure.
		pageIndex++;
		getMyCollection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loading != null) {
			if (loading.isShowing()) {
				loading.onResume();
			}
		}

		// Data is requested on every resume from the first page, not only once after
		// creation.
		pageIndex = 1;
		getMyCollection();
	}

	@Override
	public void onPause() {
		// Forwards the pause to the popup only while it is showing.
		super.onPause();
		if (loading != null) {
			if (loading.isShowing()) {
				loading.onPause();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isRequesting) {
			// Unlike the bill and activity screens, this starts the popup on focus gain while a
			// request is running. onAfter stops it when the request ends.
			loading.start();
		}
	}
}
