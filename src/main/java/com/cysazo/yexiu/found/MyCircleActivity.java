/*
 * Shows a paged list of a user's circle posts and lets the user delete them or open their detail
 * screen. The user is the "id" intent extra, or the stored user id when that is empty.
 * getCircleData posts the current pageIndex and fills circleList, which the adapter and XListView
 * share; onLoadMore moves to the next page. Deletions, whether made from a row or reported back by
 * the detail screen, are collected in deleteId and returned to the caller through setResult.
 */
package com.cysazo.yexiu.found;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.MyCircleListAdapter;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;
import com.cysazo.yexiu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 我的嗅客圈界面
 */
public class MyCircleActivity extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener,XListView.IXListViewListener{
	/**
	 * One-based page number sent with each list request; onLoadMore raises it and a failed request
	 * lowers it again.
	 */
	private int pageIndex = 1; //从第一页开始
	/**
	 * Not sent to the server; a page returning fewer rows than this is treated as the last one.
	 */
	private int pageSize = 15;
	private LoadingPop loadingPop;
	/**
	 * True from the moment a list request is sent until its onAfter runs; onWindowFocusChanged
	 * reads it.
	 */
	private boolean loading;
	/**
	 * Index into circleList of the row last opened, which onActivityResult updates when the detail
	 * screen returns.
	 */
	private int selectPos = 0;
	private XListView myCircleListView;
	private List<Bean_CircleList.CircleList> circleList;
	private Bean_CircleList bean_CircleList;
	private MyCircleListAdapter myCircleAdapter;
	private String deleteCircleId;
	private String id;
	
	/**
	 * Ids deleted in this session, passed back as one list so the caller can drop all of them.
	 */
	private List<String> deleteId = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_circle_activity);
		// initView must run first because getCircleData writes into circleList and the list view
		// that it creates.
		initView();
		id = getIntent().getStringExtra("id");
		getCircleData();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && loading) {
			// Runs whenever the window gains focus while a list request is still pending.
			loadingPop.start();
		}
	}
	private void getCircleData() {
		String url = "https://api.app.example/api/circle?action=circlelist";
		Map<String, String> params = new HashMap<>();
		if (!TextUtils.isEmpty(id)) {
			params.put("user_id", id);
		}else{
			params.put("user_id", AppPrefrence.getUserId(this));
		}
		
		params.put("pageIndex",pageIndex+"");
		params.put("type", "5");
		// Set before posting so a loading popup can be started if focus arrives while the request
		// is pending.
		loading = true;
		PostTools.postData(url, params, new PostCallBack() {
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("circle"+response);
				if(!TextUtils.isEmpty(response)){
					bean_CircleList=new Gson().fromJson(response,Bean_CircleList.class);
					if(null!=bean_CircleList&&bean_CircleList.status){
						// The first page replaces the list, and later pages append to it.
						if(pageIndex==1){
							circleList.clear();
						}
						if(null!=bean_CircleList.data){
							circleList.addAll(bean_CircleList.data);
							// For example, with pageSize 15, a page of 15 rows leaves load-more
							// enabled, while 9 rows disables it.
							if (bean_CircleList.data.size()<pageSize) {
								//加载完成
								myCircleListView.setPullLoadEnable(false);
							}else{
								myCircleListView.setPullLoadEnable(true);
							}
						}else{
							//无数据
							myCircleListView.setPullLoadEnable(false);
						}
					}else{
						//加载失败
						myCircleListView.setPullLoadEnable(false);
					}
				}else{
					//加载失败
					myCircleListView.setPullLoadEnable(false);
				}
				// The footer call depends on whether fewer than four rows are loaded, and it is
				// made after every response, including a failed one.
				if (circleList.size()<4) {
					myCircleListView.setVisiableBottom();
				}else{
					myCircleListView.visiableBottom();
				}
				myCircleAdapter.notifyDataSetChanged();
			}

			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page again: a failed page 3 resets pageIndex to 2, and the next scroll requests
				// 3.
				if(pageIndex>1){
					pageIndex--;
					myCircleListView.setPullLoadEnable(true);
				}
			}
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			public void onAfter() {
				super.onAfter();
				// Runs after a response or an error, so the loading flag and popup are cleared
				// either way.
				loading = false;
				if (loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}
		});
	}
	private void initView() {
		initTitle("我的嗅客圈", "", -1);
		
		circleList = new ArrayList<Bean_CircleList.CircleList>();
		myCircleAdapter = new MyCircleListAdapter(circleList, this);
		myCircleAdapter.setOnDeleteListener(new MyCircleListAdapter.OnDeleteListener() {
			@Override
			public void onDelete(View v, int position) {
				// The row is removed at once, without waiting for the server; a rejected delete
				// only shows a message and does not restore the row.
				deleteCircle(circleList.get(position).id);
				circleList.remove(position);
				myCircleAdapter.notifyDataSetChanged();
			}
		});
		myCircleListView = (XListView) findViewById(R.id.recy_circle);
		myCircleListView.setPullRefreshEnable(false);
		myCircleListView.setPullLoadEnable(false);
		myCircleListView.setAdapter(myCircleAdapter);
		myCircleListView.setVisiableBottom();
		myCircleListView.setXListViewListener(this);
		myCircleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
				// list positions are offset by the header row
				selectPos=position-1;
				// selectPos is stored so onActivityResult knows which row the detail screen was
				// opened for.
				startActivityForResult(
						new Intent(MyCircleActivity.this,CircleDetial.class)
						.putExtra("id",circleList.get(position-1).id)
						.putExtra("pos", selectPos), 0);
			}
		});
		loadingPop = new LoadingPop(this, myCircleListView);
	}
	protected void deleteCircle(final String id) {
		Map<String, String>params=new HashMap<>();
		params.put("cid",id);
		// A failed or unparsable response returns no result and changes nothing.
		PostTools.postData("https://api.app.example/api/circle?action=delcircle", params, new PostCallBack(){
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("delete"+response);
				if(!TextUtils.isEmpty(response)){
					try {
						JSONObject jsonObject=new JSONObject(response);
						if(jsonObject.getBoolean("status")){
							if (selectPos>=0) {
								deleteId.add(id);
								// The result carries every id deleted so far, not just this one.
								setResult(Activity.RESULT_OK,new Intent().putStringArrayListExtra("id", (ArrayList<String>) deleteId));
							}
						}else {
							new PostResultPop(MyCircleActivity.this,myCircleListView, R.drawable.icon_error, jsonObject.getString("msg"), "").showPop();
						}
					} catch (Exception e) {
						
					}
				}
			}
			public void onBefore(Request request) {
				super.onBefore(request);
			};
			public void onAfter() {
				super.onAfter();
				
			};
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (null!=data) {
				int pos = data.getIntExtra("pos", -1);
				// Any OK result with data counts as one more view of the opened row.
				circleList.get(selectPos).popularity+=1;
				boolean isComment = data.getBooleanExtra("isComment", false);
				if (isComment) {
					// Uses the count the detail screen sends, or else adds one: a count of 4 with
					// no "commentCount" extra becomes 5.
					circleList.get(selectPos).comment_count = data.getIntExtra("commentCount",circleList.get(selectPos).comment_count+1);
				}
				// A pos of zero or more means the post was deleted on the detail screen, so it is
				// removed here too.
				if (pos >= 0) {
					deleteCircleId = circleList.get(selectPos).id;
					
					deleteId.add(deleteCircleId);
					circleList.remove(selectPos);
					myCircleAdapter.notifyDataSetChanged();
					if (!TextUtils.isEmpty(deleteCircleId)) {
						setResult(Activity.RESULT_OK,new Intent().putStringArrayListExtra("id", (ArrayList<String>) deleteId));
					}
				}
				// Closes the screen once the last post is gone.
				if (null == circleList || circleList.size() == 0) {
					finish();
				}
			}
			myCircleAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		// An empty OK result is only set when the detail screen has reported no deletion, so a
		// list of ids set earlier is kept.
		if (TextUtils.isEmpty(deleteCircleId)) {
			setResult(Activity.RESULT_OK,new Intent());
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (TextUtils.isEmpty(deleteCircleId)) {
			setResult(Activity.RESULT_OK,new Intent());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}
	@Override
	public void scrollOrientation(float deltaY) {
		
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// Fetches the next page; onError restores the index if the request fails.
		pageIndex++;
		getCircleData();
	}
	
}
