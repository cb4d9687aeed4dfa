/*
 * Loads the signed-in user's coupon list (Type "1") from the coupon endpoint and shows it in an
 * XListView, opening TicketDetail with the chosen ticket's fields when a row is tapped. The ticket
 * list and adapter are created once and reused: each onCreateView clears the list and calls
 * getCouponList, whose response appends to that same list. A LoadingPop handed in through
 * setLoadPop is stopped when the request finishes.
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
import com.cysazo.yexiu.bean.Bean_Ticket.Ticket;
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
public class RuchangFragment extends Fragment {
	private Activity act;
	private View view;
	private XListView lv_join;
	private List<Ticket> ticketList; 
	private MyTicketAdapter adapter;
	private LoadingPop loading;
	public void setLoadPop(LoadingPop loading) {
		this.loading = loading;
	}
	public LoadingPop getLoading(){
		return loading;
	}
	public RuchangFragment(){
	}
	/**
	 * The Activity given here serves as the context for the adapter, preferences and intents; with
	 * the no-argument constructor, onCreateView falls back to getActivity().
	 */
	public RuchangFragment(Activity act) {
		this.act = act;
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
		if(ticketList==null){
			ticketList = new ArrayList<Ticket>();
		}
		// getCouponList only appends, so the list is emptied first; otherwise recreating the view
		// would show each ticket twice.
		ticketList.clear();
		if(adapter==null){
			adapter = new MyTicketAdapter(ticketList, act, 1);
		}
		lv_join.setAdapter(adapter);
		lv_join.setPullLoadEnable(false);
		lv_join.setPullRefreshEnable(false);
		getCouponList();
		lv_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(act,TicketDetail.class);
				intent.putExtra("page", 0);
				// The click position is one ahead of the list index, so the row at position 1
				// reads ticketList index 0.
				Ticket ticket = ticketList.get(position-1);
				intent.putExtra("orderId", ticket.order_id+"");
				intent.putExtra("type", ticket.coupon_type+"");
				intent.putExtra("storename", ticket.store_name);
				// A start_time of zero means the ticket has no usage window, and the detail screen
				// gets "no" instead of "startTime-endTime".
				if(ticket.start_time!=0){
					intent.putExtra("usetime", ticket.startTime+"-"+ticket.endTime);
				}else{
					intent.putExtra("usetime", "no");
				}
				intent.putExtra("code", ticket.coupon_code);
				intent.putExtra("sex", ticket.sex);
				intent.putExtra("amount", ticket.amount);
				intent.putExtra("status", ticket.statusText);
				startActivity(intent);
			}
		});
		
		return view;

	}
	
	/**
	 * Sends the stored user id, an empty shopId and Type "1"; no paging is requested, so one
	 * response fills the whole list.
	 */
	private void getCouponList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", AppPrefrence.getUserId(act));
		params.put("shopId", "");
		params.put("Type", "1");
		PostTools.postData("https://api.shopapp.example/api/coupon?action=mycouponlist", params,
				new PostCallBack() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("领取的入场券---"+response);
						if (!TextUtils.isEmpty(response)) {
							Bean_Ticket info = new Gson().fromJson(response,
									Bean_Ticket.class);
							// Rows are added only on a successful status with at least one ticket;
							// an empty or failed reply leaves the list as it was and shows no
							// message.
							if (info.status&&info.data!=null&&info.data.size()>0) {
								ticketList.addAll(info.data);
								adapter.notifyDataSetChanged();
								// Fewer than five tickets (for example 3) calls setVisiableBottom;
								// five or more makes the list itself visible.
								if(info.data.size()<5){
									lv_join.setVisiableBottom();
								}else{
									lv_join.setVisibility(View.VISIBLE);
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
						// The spinner may never have been supplied, hence the null check before
						// stopping it.
						if(loading!=null&&loading.isShowing()){
							loading.stop();
						}
					}
				});

	}
}
