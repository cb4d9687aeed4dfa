/*
 * Shows the current user's member-privilege coupons (Type "2") in an XListView with
 * pull-to-refresh and load-more turned off. onCreateView empties the list, binds the adapter and
 * starts a single fetch. A successful response appends its items to the same list the adapter
 * holds and notifies it. Tapping a row opens TicketDetail with that ticket's fields as extras.
 */
package com.cysazo.yexiu.fragment;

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

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.MyTicketAdapter;
import com.cysazo.yexiu.bean.Bean_Ticket;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.TicketDetail;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

@SuppressLint("ValidFragment")
public class VipRightFragment extends Fragment {
	private Activity act;
	private View view;
	private MyTicketAdapter adapter;
	private XListView lv_join;
	private LoadingPop loading;
	private List<Bean_Ticket.Ticket> rightList;
	public void setLoadPop(LoadingPop loading){
		this.loading=loading;
	}
	public LoadingPop getLoading(){
		return loading;
	}
	/**
	 * The no-argument form leaves act null, and onCreateView fills it from getActivity.
	 */
	public VipRightFragment(){
	}
	public VipRightFragment(Activity act){
		this.act=act;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(act==null){
			act=getActivity();
		}
		view = inflater.inflate(R.layout.join_fragment, container, false);
		lv_join = (XListView) view.findViewById(R.id.lv_join);
		lv_join.setVisiableBottom();
		lv_join.setPullLoadEnable(false);
		lv_join.setPullRefreshEnable(false);
		// The list and adapter survive view recreation and are emptied here, so a refetch does not
		// duplicate rows.
		if(rightList==null){
			rightList = new ArrayList<Bean_Ticket.Ticket>();
		}
		rightList.clear();
		if(adapter==null){
			adapter = new MyTicketAdapter(rightList, act,2);
		}
		lv_join.setAdapter(adapter);
		getVipRightList();
		lv_join.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(act,TicketDetail.class);
				// Row positions are offset by one from the list, so position 1 maps to
				// rightList.get(0).
				Bean_Ticket.Ticket ticket = rightList.get(position-1);
				intent.putExtra("store_id", ""+ticket.store_id);
				intent.putExtra("type", ""+ticket.coupon_type);
				intent.putExtra("storename", ticket.store_name);
				intent.putExtra("usetime", ticket.startTime+"-"+ticket.endTime);
				intent.putExtra("code", ticket.coupon_code);
				intent.putExtra("sex", ticket.sex);
				intent.putExtra("amount", ticket.amount);
				intent.putExtra("page", 1);
				intent.putExtra("detail", ticket.detail);
				intent.putExtra("status", ticket.statusText);
				startActivity(intent);
			}});
		return view;
	}
	private void getVipRightList(){
		Map<String,String> params = new HashMap<String, String>();
		// The user id comes from preferences, so this fragment needs a stored login to return
		// rows.
		params.put("user_id", AppPrefrence.getUserId(act));
		params.put("shopId", "");
		params.put("Type","2");
		PostTools.postData("https://api.service.example/api/coupon?action=mycouponlist", params, new PostCallBack(){
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("领取的会员特权---"+response);
				if(!TextUtils.isEmpty(response)){
					Bean_Ticket info = new Gson().fromJson(response, Bean_Ticket.class);
					if(info.status){
						// A failed status, null data or empty data leaves the list empty and shows
						// nothing extra.
						if(info.data!=null && info.data.size()>0){
							rightList.addAll(info.data);
							adapter.notifyDataSetChanged();
							// Fewer than five items, for example three, calls setVisiableBottom;
							// five or more just keeps the list visible.
							if(info.data.size()<5){
								lv_join.setVisiableBottom();
							}else{
								lv_join.setVisibility(View.VISIBLE);
							}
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
				// Stops the popup only if one was set through setLoadPop and is still showing.
				if(loading!=null && loading.isShowing()){
					loading.stop();
				}
			}
		});
	}
}
