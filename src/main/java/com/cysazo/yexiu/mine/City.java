/*
 * Lists the cities of the province named by the "provinceId" extra and returns the one the user
 * taps. getCityData posts the id, appends the returned entries to the adapter's list and refreshes
 * it. requestDone, set when the request ends, keeps window focus from restarting the loading
 * popup. A tap puts "city" and "cityId" into the result intent and closes the screen.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 选择所在省份的城市
 */
public class City extends BaseActivity {
	@ViewInject(R.id.lv_province)
	private ListView lv_province;
	private List<Bean_Province.ProvinceData> list;
	private ProvinceAdapter adapter;
	private LoadingPop loading;
	
	private String provinceId;
	private Intent intent;
	private boolean requestDone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);
		ViewUtils.inject(this);
		initTitle("选择城市","",-1);
		list=new ArrayList<Bean_Province.ProvinceData>();
		provinceId=getIntent().getStringExtra("provinceId");
		intent=new Intent();
		loading=new LoadingPop(this,lv_province);
		loading.isReapt(false);
		// With no id, no request is made and the list stays empty, and onWindowFocusChanged never
		// shows the popup.
		if(!TextUtils.isEmpty(provinceId))
			getCityData();
		if(adapter==null)
		adapter=new ProvinceAdapter(this, list);
		lv_province.setAdapter(adapter);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city=list.get(position).name;
				// regionid is turned into a string so both extras are strings.
				String cityId=list.get(position).regionid+"";
				intent.putExtra("city", city);
				intent.putExtra("cityId", cityId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void getCityData(){
		Map<String,String> params=new HashMap<String, String>();
		params.put("province", provinceId);
		PostTools.postData("https://api.service.example/api/Region?action=getcitybyprovicen", params, new PostCallBack(){
			
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("获取"+provinceId+"省份的城市---"+response);
				// Gson returns null for an empty body, which lands in the failure toast along with
				// a false status.
				Bean_Province info=new Gson().fromJson(response,Bean_Province.class);
				if(info!=null&&info.status){
					if(info.data!=null&&info.data.size()>0){
						list.addAll(info.data);
						adapter.notifyDataSetChanged();
					}
				}else{
					Tools.toastMsg(City.this, "获取数据失败，请稍后重试");
				}
			}
			
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				requestDone=true;
				if(loading!=null&&loading.isShowing()){
					loading.stop();
				}
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The popup is started only while a request was made and has not yet ended.
		if(hasFocus&&!TextUtils.isEmpty(provinceId)&&!requestDone){
			loading.start();
		}
	}
}
