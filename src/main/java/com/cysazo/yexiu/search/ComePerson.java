/*
 * Shows a paged list of people for one store, fetched by POST from the storeuser endpoint; the
 * intent extra "type" picks visitors (1) or followed people (any other value), and "storeId" picks
 * the store. onCreate builds the list through initView, then getPerson loads page 1. onLoadMore
 * and onRefresh set pageIndex before calling getPerson again. The response callback fills
 * personList, which the adapter was built on, and reports through notifyMoreFinish whether another
 * page may exist. requesting is true from each request's start until its onAfter, and
 * onWindowFocusChanged uses it to start the loading animation that onAfter stops.
 */
package com.cysazo.yexiu.search;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ComePersonListAdapter;
import com.cysazo.yexiu.bean.Bean_ComePerson;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 *
 * @Description 来过的人或者关注的人列表
 */
public class ComePerson extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    private ComePersonListAdapter personAdapter;
    private LoadMoreRecyclerView personListView;
    private LoadingPop loading;
    private List<Bean_ComePerson.Bean_Come> personList;
    private int[] refreshColor = new int[]{R.color.red, R.color.black, R.color.blue};
    private SwipeRefreshLayout refreshLayout;
    /**
     * True only when the last page came back full, so another page may exist; each response resets
     * it before deciding, and it is passed to notifyMoreFinish.
     */
    private boolean hasMore = false;
    /**
     * Read from the intent in initView; a missing extra gives -1, which is sent as is and shows
     * the followed-people title.
     */
    private int type;//1，来过的人 其他，关注的人
    private int storeId;
    /**
     * One-based page number; onLoadMore raises it before the request, and onError lowers it back
     * so the same page is asked for next time.
     */
    private int pageIndex = 1;
    /**
     * Set when getPerson starts and cleared in onAfter, so focus changes know whether the loading
     * animation should run.
     */
    private boolean requesting = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_person_white);
        // initView must run first: it reads type and storeId from the intent and creates
        // personList, all of which getPerson and its callback use.
        initView();
        getPerson();
    }

    private void getPerson(){
        requesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("storeId",storeId+"");
        params.put("type",type+"");//1，来过的人 其他，关注的人
        params.put("pageIndex",pageIndex+"");
        params.put("pageSize",CommonUntilities.PAGESIZE + "");
        params.put("user_id", AppPrefrence.getUserId(this));
        PostTools.postData("https://api.app.example/api/Store?action=storeuser", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Undoes the increment from onLoadMore, e.g. a failed request for page 3 leaves
                // pageIndex at 2; page 1 is never lowered to 0.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                personListView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("来过的人/关注的人--->"+response);
                // Reset so that a failed or empty response leaves hasMore false and ends loading
                // more.
                hasMore = false;
                Bean_ComePerson info = null;
                if (!TextUtils.isEmpty(response)) {
                    info = new Gson().fromJson(response,
                            Bean_ComePerson.class);
                    if(info != null && info.status == true){
                        if(info.data != null && info.data.size()>0){
                            // Page 1 replaces the rows, as after a refresh, and later pages
                            // append; an empty page 1 reaches neither branch and keeps the old
                            // rows.
                            if(pageIndex == 1){
                                personList.clear();
                            }
                            personList.addAll(info.data);
                            // A page shorter than PAGESIZE is taken as the last; a full page
                            // allows another request, so when the total is an exact multiple of
                            // PAGESIZE the next load returns no rows and ends paging.
                            if(info.data.size()<CommonUntilities.PAGESIZE){
                                hasMore= false;
                            }else{
                                hasMore = true;
                            }

                        }
                    }else{
                        Tools.toastMsg(ComePerson.this,"获取数据失败，请稍后重试");
                    }
                }
                // With fewer than 10 rows in total the footer stays hidden; otherwise it is shown,
                // with the end-of-list text once no more pages are expected.
                if(personList.size()<10){
                    personListView.setVisiableBottom(false);
                }else{
                    personListView.setVisiableBottom(true);
                    if(!hasMore){
                        personListView.setCanLoadNofity("已经到底啦");
                    }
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
                requesting = false;
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loading != null && loading.isShowing()) {
            loading.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loading != null && loading.isShowing()) {
            loading.onPause();
        }
    }

    private void initView() {
        personList = new ArrayList<>();
        type = getIntent().getIntExtra("type",-1);
        storeId = getIntent().getIntExtra("storeId",-1);
        if(type == 1){
            initTitle("来过的人","",-1);
        }else{
            initTitle("关注的人","",-1);
        }
        personAdapter = new ComePersonListAdapter(personList, this);
        personAdapter.setOnItemClickLitener(new ComePersonListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        personListView = (LoadMoreRecyclerView) findViewById(R.id.recy_join_person);
        personListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        personListView.setHasFixedSize(true);
        personListView.setItemAnimator(new DefaultItemAnimator());
        personListView.setAdapter(personAdapter);
        // The footer starts hidden until the first response decides from the row count.
        personListView.setVisiableBottom(false);
        personListView.setAutoLoadMoreEnable(true);
        personListView.setLoadMoreListener(this);
        loading = new LoadingPop(this, personListView);
        loading.isReapt(false);

    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
    }

    @Override
    public void onRefresh() {
        // Back to page 1 so the response clears the list before adding rows.
        pageIndex = 1;
        getPerson();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the error path lowers it again if the request fails.
        pageIndex++;
        getPerson();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation starts on focus gain while a request is in flight; onAfter of the request stops it.
        if(hasFocus && requesting) {
            loading.start();
        }
    }
}
