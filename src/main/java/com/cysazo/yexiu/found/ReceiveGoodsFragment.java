/*
 * Shows a paged list of received gifts, fetched fifteen at a time from a member endpoint with the
 * stored token, in a list shared with the adapter. Loading starts in onAttach when the list is
 * empty and continues through onLoadMore, which advances pageIndex before each request. The
 * response handler sets hasMore from the page size and updates the recycler view's bottom notice.
 * A tap opens MyGoodsDetial with the item's id and name, and a confirmed long press posts a delete
 * that removes the item only after the server reports success.
 */
package com.cysazo.yexiu.found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ReceiveGoodsListAdapter;
import com.cysazo.yexiu.bean.Bean_MyReceiveGoods;
import com.cysazo.yexiu.dialog.DeletePop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/***
 * 收到的礼物
 */
public class ReceiveGoodsFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener{
	private View view;
	private Bean_MyReceiveGoods bean_MyReceiveGoods;
	private LoadMoreRecyclerView recylerView;
	private List<Bean_MyReceiveGoods.ReceiveGoods> recyList;
	private ReceiveGoodsListAdapter goodsListAdapter;
	/**
	 * True only when the last successful page came back full; it decides whether the recycler view
	 * offers another load.
	 */
	private boolean hasMore;
	/**
	 * pageIndex is 1-based and names the page most recently requested; pageSize is both the
	 * request size and the threshold for a full page.
	 */
	private int pageIndex = 1,pageSize = 15;
	private LoadingPop loadingPop;
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	public void setLoadingPop(LoadingPop loadingPop) {
		this.loadingPop = loadingPop;
	}
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fetches only when nothing is held yet, so re-attaching after the list was filled keeps
		// the loaded pages instead of starting over.
		if(recyList == null || recyList.size() == 0){
			pageIndex = 1;
			getRecevGoods();
		}
	}
	/**
	 * Requests page pageIndex and merges it into recyList, where page 1 replaces the contents and
	 * later pages append; callers set pageIndex before calling.
	 */
	private void getRecevGoods(){
		// The blocking loading popup is shown only for the first page; later pages load without
		// it.
		if(loadingPop != null && !loadingPop.isShowing() && pageIndex == 1){
			loadingPop.start();
		}
		Map<String, String> params = new HashMap<>();
		params.put("token",AppPrefrence.getToken(getContext()));
		params.put("type","1");
		params.put("pageIndex",""+pageIndex);
		params.put("pageSize",""+pageSize);
		PostTools.postData("https://api.giftshop.example/api/Member/?action=mygift", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("receive"+response);
				if(!TextUtils.isEmpty(response)){
					bean_MyReceiveGoods = (new Gson()).fromJson(response, Bean_MyReceiveGoods.class);
					if(bean_MyReceiveGoods != null && bean_MyReceiveGoods.status ){
						if(pageIndex == 1){
							recyList.clear();
						}
						if(bean_MyReceiveGoods.data != null){
							recyList.addAll(bean_MyReceiveGoods.data);
							// With pageSize 15, a page of 15 items sets hasMore true, while a page
							// of 9 sets it false and stops further loads.
							if(bean_MyReceiveGoods.data.size() <pageSize ){
								hasMore = false;
							}else{
								hasMore = true;
							}
						}else{
							hasMore = false;
						}
					}else{
						hasMore = false;
					}
				}else if(pageIndex > 1){
					pageIndex -= 1;
				}
				if(recyList != null && recyList.size() != 0){
					// The bottom area appears once at least one full page (15 items) is held, and
					// the end notice is set only when no further page is expected; an empty list
					// gets the nothing-received notice instead.
					if(recyList.size() > pageSize - 1){
						recylerView.setVisiableBottom(true);
						if(!hasMore){
							recylerView.setCanLoadNofity("已经到底啦");
						}
					}
					recylerView.notifyMoreFinish(hasMore);
				}else{
					recylerView.setCanLoadNofity("还未收到过礼物");
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// On a transport error the page number is rolled back as with an empty body, and
				// the view is told loading ended using the previous hasMore.
				if(pageIndex > 1){
					pageIndex -= 1;
				}
				recylerView.notifyMoreFinish(hasMore);
			}
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			@Override
			public void onAfter() {
				super.onAfter();
				if(loadingPop != null && loadingPop.isShowing()){
					loadingPop.stop();
				}
			}
		});
	}
	@SuppressWarnings("deprecation")
	private void initView() {
		// List and adapter are created once and reused, so when the view is rebuilt the loaded
		// items are rebound rather than refetched.
		if(recyList == null){
			recyList = new ArrayList<>();
		}
		if(goodsListAdapter == null){
			goodsListAdapter = new ReceiveGoodsListAdapter(recyList, this);
		}
		recylerView = (LoadMoreRecyclerView) view.findViewById(R.id.recy_load_more);
		recylerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recylerView.setItemAnimator(new DefaultItemAnimator());
		recylerView.setAdapter(goodsListAdapter);
		recylerView.setVisiableBottom(recyList.size() > pageSize - 1);
		// Load-more follows the last response's hasMore, which stays false until the first one arrives.
		recylerView.notifyMoreFinish(hasMore);
		recylerView.setLoadMoreListener(this);
		goodsListAdapter.setOnItemClickLitener(new ReceiveGoodsListAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				startActivity(new Intent(getActivity(), MyGoodsDetial.class)
						.putExtra("id", recyList.get(position).id)
						.putExtra("title", recyList.get(position).name)
						);
			}
			@Override
			public void onItemLongClick(View view, int position) {
				deleteRecord(position);
			}
		});
	}
	/**
	 * 删除项目的弹窗
	 * @param position
	 */
	protected void deleteRecord(final int position) {
		DeletePop deletePop = new DeletePop(getActivity(), recylerView);
		deletePop.showPop();
		deletePop.setOnDeleteListener(new DeletePop.OnDeleteListener() {
			@Override
			public void onDeleteListener() {
				removeRecord(position);
			}
		});
	}
	/***
	 * 删除项目
	 * @param position
	 */
	protected void removeRecord(final int position) {
		Map<String, String> params = new HashMap<>();
		params.put("token", AppPrefrence.getToken(getActivity()));
		// The record is taken when the request is built, using the position from the long press.
		final Bean_MyReceiveGoods.ReceiveGoods record = recyList.get(position);
		params.put("giftid", record.id);
		PostTools.postData("https://api.giftshop.example/api/Member/?action=delgift", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				if(!TextUtils.isEmpty(response)){
					// A response lacking status or msg throws here and is logged with an error popup.
					try {
						JSONObject object = new JSONObject(response);
						if(object.getBoolean("status")){
							new PostResultPop(getActivity(), recylerView, R.drawable.icon_right, object.getString("msg"), "").showPop();
							// Looks the record up again because the list may have changed while
							// the request was in flight; if a page-1 reload replaced it, indexOf
							// returns -1 and nothing is removed.
							int index = recyList.indexOf(record);
							if(index >= 0){
								recylerView.notifyRemove(index);
								recyList.remove(index);
							}
						}else{
							new PostResultPop(getActivity(), recylerView, R.drawable.icon_error, object.getString("msg"), "").showPop();
						}
					} catch (Exception e) {
						Tools.debug("delgift"+e);
						new PostResultPop(getActivity(), recylerView, R.drawable.icon_error, "删除失败", "").showPop();
					}
				}else{
					new PostResultPop(getActivity(), recylerView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
				}
			}
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			@Override
			public void onAfter() {
				super.onAfter();
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in the field and returned on later calls, so initView finds
		// the same widgets.
		if(view == null){
			view = inflater.inflate(R.layout.recyclerview, container, false);
		}
		return view;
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
	public void onLoadMore() {
		// Advances to the next page before fetching; getRecevGoods steps it back if that page
		// comes back empty or errors.
		pageIndex += 1;
		getRecevGoods();
	}
}
