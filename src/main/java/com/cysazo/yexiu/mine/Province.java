/*
 * Shows the provinces fetched from the server and lets the user pick one. It then opens the city
 * screen and returns both choices to whoever started this screen. onCreate starts the fetch, and
 * the response callback appends to the same list the adapter already displays. A tap stores the
 * province, sets a RESULT_OK result holding the province id and waits for the city screen;
 * onActivityResult then completes that same intent and finishes. requestDone links the request to
 * the loading popup, which is shown on focus only while the fetch is still pending.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ProvinceAdapter;
import com.cysazo.yexiu.bean.Bean_Province;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * <p>
 * <li>功能： 省份选择页面</>
 * </p>
 */
public class Province extends BaseActivity {
	private ProvinceAdapter adapter;
	/**
	 * This list instance is handed to the adapter, and rows are only ever appended to it, so the
	 * position from onItemClick indexes straight into it.
	 */
	private List<Bean_Province.ProvinceData> list;
	@ViewInject(R.id.lv_province)
	private ListView lv_province;
	private LoadingPop loading;
	private boolean requestDone;
	/**
	 * Built in onItemClick and registered as this screen's result, then reused in onActivityResult
	 * to add the city fields; it is null until a row is tapped.
	 */
	private Intent intent;
	private String selectProvinceId;
	private String selectProvince;
	private String city;
	private String cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);
		ViewUtils.inject(this);
		initTitle("选择省份", "", -1);

		list = new ArrayList<>();
		loading = new LoadingPop(this, lv_province);
		loading.isReapt(false);
		getProvinceData();

		if (adapter == null) {
			adapter = new ProvinceAdapter(Province.this, list);
		}

		lv_province.setAdapter(adapter);

		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(Province.this, City.class);
				selectProvince = list.get(position).name;
				selectProvinceId = list.get(position).regionid + "";
				intent.putExtra("provinceId", list.get(position).regionid + "");
				// The result is set before the city screen opens, so if that screen returns
				// anything but RESULT_OK, this screen stays open with a pending result that holds
				// only provinceId.
				setResult(RESULT_OK, intent);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK child result is read as a city choice.
		if (resultCode == RESULT_OK) {
			city = data.getStringExtra("city");
			cityId = data.getStringExtra("cityId");
			// this intent is already the result set in onItemClick, so these extras go back to the caller
			intent.putExtra("provinceId", selectProvinceId);
			intent.putExtra("provinceName", selectProvince);
			intent.putExtra("city", city);
			intent.putExtra("cityId", cityId);
			finish();
		}
	}

	private void getProvinceData() {
		Map<String, String> params = new HashMap<>();
		PostTools.postData("https://api.app.example/api/Region?action=getallprovicen", params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("获取全国的省份---" + response);
				Bean_Province info = new Gson().fromJson(response, Bean_Province.class);
				if (info != null && info.status) {
					// A successful reply with a null or empty data array leaves the list empty
					// with no toast; only a null body or a false status shows the failure message.
					if (info.data != null && info.data.size() > 0) {
						list.addAll(info.data);
						adapter.notifyDataSetChanged();
					}
				} else {
					Tools.toastMsg(Province.this, "获取数据失败，请稍后重试");
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// Marks the request as finished, so later focus gains no longer start the popup.
				requestDone = true;
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Started here instead of onCreate so the popup anchored to lv_province waits for the
		// window. It runs on focus gain only while the province request is still pending.
		if (hasFocus && !requestDone) {
			loading.start();
		}
	}
}
