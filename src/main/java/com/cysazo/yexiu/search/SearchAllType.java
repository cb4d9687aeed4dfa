/*
 * Fetches every store category from the server and shows each as an icon and name in a grid;
 * tapping one opens SearchTypeList for that category. getAllType raises isLoading before the
 * request and onAfter clears it, while onWindowFocusChanged shows the loading view only if the
 * request is still outstanding when the window gains focus. The response fills shopTypeList, which
 * MyGridAdapter reads for both the count and each cell, so the adapter is attached only after the
 * list is set.
 */
package com.cysazo.yexiu.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ShopType.Bean_Type;
import com.cysazo.yexiu.bean.Bean_ShopTypeData;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Extends plain Activity, so the back button and the push-service lifecycle calls are wired here.
 */
public class SearchAllType extends Activity {

	@ViewInject(R.id.gv_search_type)
	private GridView gv_search_type;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	private List<Bean_Type> shopTypeList;
	private LoadingPop loading;
	private boolean isLoading;
	private Activity act;
	private MyGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_all_type);
		ViewUtils.inject(this);

		act = this;
		loading = new LoadingPop(act, gv_search_type);
		loading.isReapt(false);
		
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		Tools.debug("获取所有的商家类型------");
		// 获取所有商家类型并展示
		getAllType();

		gv_search_type.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is kept in the static CommonUntilities.TYPE_SELECT_POS
				// before launching, and the category id and name go along as the "cateid" and
				// "catename" extras.
				CommonUntilities.TYPE_SELECT_POS=position;
				Intent intent = new Intent(act, SearchTypeList.class);
				intent.putExtra("cateid", shopTypeList.get(position).id);
				intent.putExtra("catename", shopTypeList.get(position).store_cate_name);

				SearchAllType.this.startActivity(intent);
			}
		});

	}

	/**
	 * 获取全部商家类型 用于展示在布局 以及分类搜索传递参数
	 */
	private void getAllType() {
		Map<String, String> params = new HashMap<String, String>();
		// Set before posting so a focus gain during the request can show the loading view.
		isLoading = true;
		PostTools.postData(
				"https://api.shopapp.example/api/Store?action=storecatelist",
				params, new PostCallBack() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("点击更多获取所有商家类型--->" + response);
						Bean_ShopTypeData info = new Gson().fromJson(response,
								Bean_ShopTypeData.class);
						// On a false status a toast reports the failure; a true status with null
						// data attaches no adapter.
						if (info.status) {
							shopTypeList = info.data;
							if (null != shopTypeList) {
								// The adapter is built once and reattached on later responses,
								// which makes the grid read shopTypeList again.
								if (adapter == null) {
									adapter = new MyGridAdapter();
								}
								gv_search_type.setAdapter(adapter);
							}
						} else {
							Tools.toastMsg(act, "获取数据失败");
						}
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						// Clears the flag and hides the loading view once the request ends, so a
						// later focus gain does not start it again.
						isLoading = false;
						if (null != loading && loading.isShowing()) {
							loading.stop();
						}
					}
				});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starts the loading view on a focus gain while the type list is still loading.
		if (hasFocus && isLoading) {
			loading.start();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		XGPushManager.onActivityStarted(this);
		// Lifecycle is forwarded to the loading view only while it is showing.
		if (null != loading && loading.isShowing()) {
			loading.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
		if (null != loading && loading.isShowing()) {
			loading.onPause();
		}
	}

	/**
	 * Reads shopTypeList directly; getItem and getItemId return placeholders, because the click
	 * listener indexes shopTypeList itself.
	 */
	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shopTypeList.size();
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
			// Recycled cells are reused, so the icon and name are set again for every position.
			if (convertView == null) {
				convertView = View.inflate(SearchAllType.this,
						R.layout.yecha_top_class_item, null);
			}
			ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			
			// The icon URL is the image host joined with the relative img_url; failed loads show
			// theme_party instead.
			Glide.with(act)
					.load("http://img.shopapp.example"+shopTypeList.get(position).img_url)
					.error(R.drawable.theme_party)
					.into(img_icon);
			
			txt_name.setText(shopTypeList.get(position).store_cate_name);
			return convertView;
		}
	}
}
