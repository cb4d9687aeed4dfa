/*
 * Shows a paged list of the people who joined one party, whose id arrives in the "id" intent
 * extra, and lets a logged-in user follow or unfollow each of them from the row. getPerson posts
 * the current pageIndex and merges the returned rows into personList, which is the same list
 * instance the adapter draws from. onRefresh and onLoadMore only move pageIndex and call getPerson
 * again. Follow taps flip the row's is_friend at once, then addFollow or cancelFollow confirm it
 * with the server. loadingPerson and loadingPop tie the loading spinner to a request in flight.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.JoinPersonWhiteListAdapter;
import com.cysazo.yexiu.bean.Bean_JoinPerson;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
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


public class JoinPersonalWhite extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener
{
	private LoadMoreRecyclerView personListView;
	/**
	 * True when the last page was full, so the list may request another. It is passed to
	 * notifyMoreFinish after every reply or error.
	 */
	private boolean hasMore;
	private JoinPersonWhiteListAdapter personAdapter;
	private Bean_JoinPerson bean_JoinPerson;
	/**
	 * Holds every page loaded so far, in page order. The adapter holds this same instance, so rows
	 * added or changed here show once the list view is notified.
	 */
	private List<Bean_JoinPerson.JoinPerson> personList;
	private int[] refreshColor=new int[]{R.color.red,R.color.black,R.color.blue};
	/**
	 * pageIndex is 1-based. pageSize is sent to the server and also serves as the full-page mark
	 * for hasMore.
	 */
	private int pageIndex=1,pageSize=15;
	private LoadingPop loadingPop;
	private String id;
	/**
	 * Set while a joiner request is running. onAfter clears it, and onWindowFocusChanged reads it.
	 */
	private boolean loadingPerson;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_person_white);
		initView();
		// The party id is read before the first request because getPerson sends it as "pid".
		id=getIntent().getStringExtra("id");
		getPerson();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The spinner starts only when the window gains focus while a request is still running. A
		// request that finished earlier never starts it.
		if(hasFocus&&loadingPerson){
			loadingPop.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (loadingPop!=null&&loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop!=null&&loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}
	/**
	 * Loads the page held in pageIndex. Page 1 replaces the list and later pages append to it. For
	 * example, with pageSize 15, a reply of 15 rows sets hasMore true and a reply of 7 sets it
	 * false.
	 */
	private void getPerson()
	{
		Map<String, String> params=new HashMap<String, String>();
		params.put("pid", id);
		params.put("user_id", AppPrefrence.getUserId(JoinPersonalWhite.this));
		params.put("pageIndex", pageIndex+"");
		params.put("pageSize", pageSize+"");
		loadingPerson=true;
		// A one-element array lets the anonymous callback set a flag on this request, since it can
		// only capture effectively final locals.
		final boolean[] loaded=new boolean[1];
		PostTools.postData("https://api.partyapp.example/api/Party/?action=joinerlist", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("joiner"+response);
				if (!TextUtils.isEmpty(response)) {
					bean_JoinPerson=getJoinPerson(response);
					// Only a reply with status true counts as loaded. An empty, unparsable or
					// status-false reply leaves loaded[0] false.
					if (bean_JoinPerson!=null&&bean_JoinPerson.status) {
						loaded[0]=true;
						// An empty data array ends paging, but on page 1 it keeps whatever rows
						// were already shown.
						if (bean_JoinPerson.data!=null&&bean_JoinPerson.data.size()>0) {
							if (pageIndex==1) {
								personList.clear();
							}
							personList.addAll(bean_JoinPerson.data);
							if (bean_JoinPerson.data.size()<pageSize) {
								hasMore=false;
							}else {
								hasMore=true;
							}
						}else {
							hasMore=false;
						}
					}
				}
				// The footer appears only once more than one page's worth is held, for example 16
				// or more rows with pageSize 15. When paging is over, the footer shows the
				// end-of-list text.
				if (personList.size()>pageSize) {
		  			personListView.setVisiableBottom(true);
		  			if (!hasMore) {
			  			personListView.setCanLoadNofity("已经到底啦");
		  			}
		  		}
				personListView.notifyMoreFinish(hasMore);
			}
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				personListView.notifyMoreFinish(hasMore);
			}
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			@Override
			public void onAfter() {
				super.onAfter();
				loadingPerson=false;
				// If this reply was not accepted, the page number is stepped back so the next
				// load-more asks for the same page again. For example, a failed page 3 returns
				// pageIndex to 2, and the next onLoadMore requests 3.
				if (!loaded[0]&&pageIndex>1) {
					pageIndex--;
				}
				if (loadingPop!=null&&loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}
		});
	}
	
	protected Bean_JoinPerson getJoinPerson(String response) {
		return new Gson().fromJson(response, Bean_JoinPerson.class);
	}

	private void initView()
	{
		personList=new ArrayList<Bean_JoinPerson.JoinPerson>();
		initTitle("参加的人","",-1);
		personAdapter=new JoinPersonWhiteListAdapter(personList, this);
		personAdapter.setOnItemClickLitener(new JoinPersonWhiteListAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position,boolean isFollow) {
				// A guest gets a snackbar whose action opens Login, and the row's follow flag is
				// left as it was.
				if (!AppPrefrence.getIsLogin(JoinPersonalWhite.this)) {
					Tools.notifySnak(personListView, "未登录不能关注用户", "去登录", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JoinPersonalWhite.this.startActivity(new Intent(JoinPersonalWhite.this,Login.class));
						}
					});
				}else {
					// isFollow is the state before the click. The flag is flipped before the
					// server answers so the row updates at once, and addFollow/cancelFollow
					// restore it if the reply has status false or cannot be read.
					if (isFollow) {
						cancelFollow(position);
						personList.get(position).is_friend=false;
					}else {
						addFollow(position);
						personList.get(position).is_friend=true;
					}
					personListView.notifyChange(position);
				}
			}
		});
		// The list view is found after the adapter is built, but the click listener reaches it
		// only when tapped, so the order is safe at runtime.
		personListView=(LoadMoreRecyclerView) findViewById(R.id.recy_join_person);
		personListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
		personListView.setHasFixedSize(true);
		personListView.setItemAnimator(new DefaultItemAnimator());
		personListView.setVisiableBottom(false);
		personListView.setAutoLoadMoreEnable(true);
		personListView.setAdapter(personAdapter);
		personListView.setLoadMoreListener(this);
		// The spinner is anchored to the list view, so it can only be created after findViewById.
		loadingPop=new LoadingPop(this, personListView);
	}
	
	
	/**
	 * Asks the server to follow the row's user, sending the stored token and the user's id. An
	 * empty reply leaves the optimistic true value in place.
	 */
	protected void addFollow(final int position) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(JoinPersonalWhite.this));
		params.put("friend_id", personList.get(position).user.id);
		params.put("type", "1");
		PostTools.postData("https://api.partyapp.example/api/Member/?action=addattention", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("unfollow"+response);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject object=new JSONObject(response);
						// On status false, undo the optimistic is_friend=true from onItemClick. A
						// reply that is not JSON or lacks "status" falls into the catch, which also
						// undoes the optimistic value.
						if (object==null||!object.getBoolean("status")) {
							// The error popup shows the server's "msg" text before the row is
							// reset.
							new PostResultPop(JoinPersonalWhite.this, personListView, R.drawable.icon_error, object.getString("msg"), "").showPop();
							personList.get(position).is_friend=false;
							personListView.notifyChange(position);
						}
					} catch (Exception e) {
						personList.get(position).is_friend=false;
						personListView.notifyChange(position);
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
			}
		});
	}
	/**
	 * Asks the server to unfollow the row's user. An empty reply keeps the optimistic false value.
	 */
	protected void cancelFollow(final int position) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(JoinPersonalWhite.this));
		params.put("friend_id", personList.get(position).user.id);
		params.put("type", "1");
		PostTools.postData("https://api.partyapp.example/api/Member/?action=unattention", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("unfollow"+response);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject object=new JSONObject(response);
						// On status false, undo the optimistic is_friend=false from onItemClick.
						// As in addFollow, unparsable replies also restore the flag.
						if (object==null||!object.getBoolean("status")) {
							new PostResultPop(JoinPersonalWhite.this, personListView, R.drawable.icon_error, object.getString("msg"), "").showPop();
							personList.get(position).is_friend=true;
							personListView.notifyChange(position);
						}
					} catch (Exception e) {
						personList.get(position).is_friend=true;
						personListView.notifyChange(position);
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
			}
		});
	}

	@Override
	public void yeClick(View v)
	{
		super.yeClick(v);
	}

	@Override
	public void onRefresh()
	{
		// Resetting to 1 makes the reply clear the list before adding rows.
		pageIndex=1;
		getPerson();
	}

	@Override
	public void onLoadMore()
	{
		// Advanced before the request. onAfter rolls it back if the page is not accepted.
		pageIndex++;
		getPerson();
	}

}
