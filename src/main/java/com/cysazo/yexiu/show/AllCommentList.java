/*
 * Shows the comments for one item, whose id comes from the intent extra "id", in a list that loads
 * page by page. onCreate builds the views and sends the first request. onRefresh resets pageIndex
 * to 1 and onLoadMore increments it, and each then calls getCommentList. Each response is parsed
 * with Gson: page 1 replaces the shared commentList, later pages append, and hasMore comes from
 * whether the page was full. A loading popup starts on the first window focus and is stopped in
 * onAfter.
 */
package com.cysazo.yexiu.show;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.AllCommentListAdapter;
import com.cysazo.yexiu.bean.Bean_CommentList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class AllCommentList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		LoadMoreRecyclerView.LoadMoreListener {

	private String id;
	private LoadMoreRecyclerView personListView;

	private AllCommentListAdapter commentAdapter = null;

	private LoadingPop loadingPop;

	/**
	 * Becomes true on the first focus gain and is never reset, so the popup starts at most once
	 * per activity instance.
	 */
	private boolean loadingStarted;

	/**
	 * True only when the last non-empty page held at least pageSize items. It is passed to
	 * notifyMoreFinish after every request.
	 */
	private boolean hasMore;

	/**
	 * 1-based. onLoadMore raises it before the request and onError lowers it again.
	 */
	private int pageIndex = 1;

	private int pageSize = 15;

	/**
	 * This is the same list object handed to the adapter in initView, so changes made here are
	 * what the list shows. It is created in initView before any request is sent.
	 */
	private List<Bean_CommentList.CommentList> commentList;

	private Bean_CommentList bean_CommentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_person_white);
		initView();
		// Read after initView but before the first request, which sends it as "pid".
		id = getIntent().getStringExtra("id");

		getCommentList();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !loadingStarted) {
			// Runs on the first focus gain only.
			loadingStarted = true;
			loadingPop.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}

	private void getCommentList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", id);
		params.put("user_id", AppPrefrence.getUserId(this));
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		PostTools.postData("https://api.app.example/api/Party/?action=CommentList", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				if (!TextUtils.isEmpty(response)) {
					bean_CommentList = getCommentList(response);
					// If status is false, the list and hasMore are left unchanged, but the footer
					// handling below still runs.
					if (bean_CommentList != null && bean_CommentList.status) {
						if (bean_CommentList.data != null
								&& bean_CommentList.data.size() > 0) {
							// Page 1 means a first load or refresh, so old rows are dropped before
							// the new ones are added.
							if (pageIndex == 1) {
								commentList.clear();
							}
							commentList.addAll(bean_CommentList.data);
							// With pageSize 15, a full page of 15 keeps hasMore true, and a later
							// empty page sets it false at the else branch. A page of 9 sets it
							// false at once.
							if (bean_CommentList.data.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
							hasMore = false;
						}
					}
				}

				// The footer shows only once more than one page (over 15 rows) is loaded, and the
				// end-of-list notice only when no more pages remain.
				if (commentList.size() > pageSize) {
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
				// This undoes onLoadMore's increment so a retry asks for the same page. Page 1 is
				// never lowered.
				if (pageIndex > 1) {
					pageIndex--;
				}
				personListView.notifyMoreFinish(hasMore);
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);

			}

			@Override
			public void onAfter() {
				super.onAfter();
				// Stops the popup started on first focus, if it is still showing.
				if (loadingPop != null && loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}
		});
	}

	/**
	 * Overload of the request method that turns the raw body into Bean_CommentList.
	 */
	protected Bean_CommentList getCommentList(String response) {
		Bean_CommentList bean = new Gson().fromJson(response,
				Bean_CommentList.class);
		return bean;
	}

	private void initView() {
		commentList = new ArrayList<Bean_CommentList.CommentList>();
		initTitle("全部评论", "", -1);
		commentAdapter = new AllCommentListAdapter(commentList, this);
		commentAdapter
				.setOnItemClickLitener(new AllCommentListAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {

					}
				});
		personListView = (LoadMoreRecyclerView) this
				.findViewById(R.id.recy_join_person);
		personListView.setLayoutManager(new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		personListView.setHasFixedSize(true);
		personListView.setItemAnimator(new DefaultItemAnimator());
		personListView.setAdapter(commentAdapter);
		personListView.setLoadMoreListener(this);
		personListView.setVisiableBottom(false);
		personListView.setAutoLoadMoreEnable(true);
		// Anchored to the list view. It is created here so onWindowFocusChanged can start it.
		loadingPop = new LoadingPop(this, personListView);
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the response handler clear the list before adding.
		pageIndex = 1;
		getCommentList();
	}

	@Override
	public void onLoadMore() {
		pageIndex += 1;
		getCommentList();
	}

}
