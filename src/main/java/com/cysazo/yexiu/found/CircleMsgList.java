/*
 * Shows the current user's circle messages in a load-more list, fetched page by page from a POST
 * endpoint. onCreate sets the list to manual loading with a "see earlier messages" footer, then
 * sends the first request with type "1" and pageIndex 1. Each reply is parsed with Gson and
 * appended to msgList. After the first reply, type becomes "2" and pageIndex 0, and each
 * onLoadMore raises pageIndex by one and requests again. requestPending is true from each request
 * until onAfter and decides whether the loading pop starts on a focus gain.
 */
package com.cysazo.yexiu.found;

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
import com.cysazo.yexiu.adapter.CircleMsgListAdapter;
import com.cysazo.yexiu.bean.Bean_CircleMsgList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;
import com.cysazo.yexiu.view.LoadType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 朋友圈的所有消息
 */
public class CircleMsgList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    private CircleMsgListAdapter msgListAdapter;
    private LoadMoreRecyclerView circleListView;
    private List<Bean_CircleMsgList.CircleMsgList> msgList;
    /**
     * Holds the last reply parsed by getMsgList.
     */
    private Bean_CircleMsgList bean_CircleMsgList;
    private String type = "1";   //1是置顶的也就刷新 2是查看更多也就是底端的刷新
    private LoadingPop loadingPop;
    /**
     * Page sent with the next request. It is 1 at start, reset to 0 after the first reply, and
     * stepped back by one when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * Set at the start of getMsgList and cleared in onAfter.
     */
    private boolean requestPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_msg_list);
        initView();
        getMsgList();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading pop starts on a focus gain only while a request is pending, and only
        // onAfter stops it.
        if (hasFocus && requestPending && !loadingPop.isShowing()) {
            loadingPop.start();
        }
    }

    /**
     * Posts user_id, type and pageIndex as form parameters. The callback alone updates msgList,
     * the footer text and, after the first reply, the paging state.
     */
    private void getMsgList() {
        requestPending = true;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("type", type);
        params.put("pageIndex", pageIndex + "");          //根据type类型来决定是否变化
        PostTools.postData("https://api.circle-app.example/api/circle?action=messagelist", params, new PostCallBack() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("msg" + response);
                // An empty response keeps type; after a load-more it steps pageIndex back and ends
                // the load-more state, so the same request can be retried.
                if (!TextUtils.isEmpty(response)) {
                    // Page 1 replaces the list rather than extending it. Trace: the first reply
                    // resets pageIndex to 0, so the first onLoadMore sends pageIndex 1 with type
                    // "2", and that reply also clears msgList before adding its data.
                    if (pageIndex == 1) {
                        msgList.clear();
                    }
                    bean_CircleMsgList = new Gson().fromJson(response, Bean_CircleMsgList.class);
                    if (bean_CircleMsgList != null) {
                        if (bean_CircleMsgList.status) {
                            if (bean_CircleMsgList.data != null && bean_CircleMsgList.data.size() > 0) {
                                msgList.addAll(bean_CircleMsgList.data);
                                // Only the very first request (type "1", page 1) keeps manual
                                // loading and always offers the "earlier messages" footer,
                                // whatever the page size.
                                if (pageIndex == 1 && TextUtils.equals(type, "1")) {    //下拉之后的结果，应该一直只有一个查看更多的显示
                                    circleListView.setCanLoadNofity("查看更早的消息");
                                    circleListView.notifyMoreFinish(true);
                                } else {                                                //滚动到底部出现的数据
                                    circleListView.setLoadType(LoadType.AUTO_LOAD);    //自动加载
                                    // A page holding fewer than 10 items ends paging. For example,
                                    // 7 items shows "no more messages" and calls
                                    // notifyMoreFinish(false); 10 items keeps the footer open.
                                    if (bean_CircleMsgList.data.size() < 10) {        //不足一页，说明已无更多消息
                                        circleListView.setCanLoadNofity("已无更多消息");
                                        circleListView.notifyMoreFinish(false);
                                    } else {
                                        circleListView.setCanLoadNofity("查看更早的消息");
                                        circleListView.notifyMoreFinish(true);
                                    }
                                }
                            }
                        }
                    }
                    // Setting 0 here means the next onLoadMore, which adds one, asks for page 1
                    // under type "2".
                    if (TextUtils.equals(type, "1")) {
                        pageIndex = 0;
                    }
                    type = "2";
                    // This runs even when status is false or data is empty, so a first reply with
                    // no messages hides the footer text.
                    if (msgList.size() == 0) {    //如果一条也没有就直接把那个提示给去除掉
                        circleListView.setCanLoadNofity("");
                    }
                } else if (TextUtils.equals(type, "2")) {
                    pageIndex--;
                    circleListView.notifyMoreFinish(true);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Mirrors the empty-response case: only a failed load-more undoes its pageIndex
                // increment and reopens loading, while a failed first request leaves type "1" and
                // pageIndex 1 unchanged.
                if (TextUtils.equals(type, "2")) {
                    pageIndex--;
                    circleListView.notifyMoreFinish(true);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after either onResponse or onError, so the loading pop is stopped on both
                // paths.
                requestPending = false;
                if (loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    private void initView() {
        msgList = new ArrayList<>();
        // msgList is created here, before getMsgList can run, because the response handler clears
        // and fills it.
        msgListAdapter = new CircleMsgListAdapter(msgList, this);
        initTitle("消息", "", -1);
        circleListView = (LoadMoreRecyclerView) findViewById(R.id.recy_join_person);
        circleListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        circleListView.setHasFixedSize(true);
        circleListView.setItemAnimator(new DefaultItemAnimator());
        circleListView.setAdapter(msgListAdapter);
        // Starts in manual mode; the first load-more reply switches the list to AUTO_LOAD.
        circleListView.setAutoLoadMoreEnable(true);
        circleListView.setLoadType(LoadType.MANUAL_LOAD);  //手动加载
        circleListView.setLoadMoreListener(this);
        circleListView.setCanLoadNofity("查看更早的消息");
        circleListView.notifyMoreFinish(true);
        msgListAdapter.setOnItemClickLitener(new CircleMsgListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(CircleMsgList.this,CircleDetial.class);
                // position indexes msgList directly, and the message's circle_id is passed to
                // CircleDetial under the key "id".
                intent.putExtra("id",msgList.get(position).circle_id);
                startActivity(intent);
            }
        });
        // Created after the list view is set up because the pop is attached to circleListView, and
        // onWindowFocusChanged, onResume and onPause all use it.
        loadingPop = new LoadingPop(this, circleListView);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are passed to the loading pop only while it is showing.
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
    public void yeClick(View v) {
        super.yeClick(v);

    }

    @Override
    public void onRefresh() {  //暂时不用

    }

    @Override
    public void onLoadMore() {

        // Forces type "2" so this request never takes the first-page footer branch.
        type = "2";
        pageIndex++;
        Tools.debug("pageIndex"+pageIndex);
        getMsgList();
    }
}
