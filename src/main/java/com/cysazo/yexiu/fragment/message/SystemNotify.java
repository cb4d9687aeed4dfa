/*
 * Shows the user's system messages in a paged list that loads more as the user scrolls, and
 * deletes a message after a long press. onCreate builds the views and requests page 1. Each
 * onLoadMore advances pageIndex and requests the next page, and the response callback appends that
 * page to sysList, updates hasMore and tells the list the load has finished. pageIndex, hasMore
 * and firstLoadPending are shared by the network callbacks, the scroll listener and the
 * window-focus handler. A failed request or an empty body rolls pageIndex back, so the same page
 * is asked for again.
 */
package com.cysazo.yexiu.fragment.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SystemMsgListAdapter;
import com.cysazo.yexiu.bean.Bean_SystemMessage;
import com.cysazo.yexiu.dialog.DeletePop;
import com.cysazo.yexiu.dialog.LoadingPop;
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

public class SystemNotify extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener {
    private LoadMoreRecyclerView recyView;
    private List<Bean_SystemMessage.SysMessageData> sysList;
    private SystemMsgListAdapter systemMsgListAdapter;
    private Bean_SystemMessage bean_SystemMessage;
    private DeletePop deletePop;
    private LoadingPop loadingPop;


    /**
     * 1-based number of the page most recently requested; raised before a load-more request and
     * lowered again when that request fails or returns an empty body.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * True when the last page came back full, so another page may exist; passed to
     * notifyMoreFinish after every request.
     */
    private boolean hasMore = false;
    /**
     * Cleared by the first focus gain and by the end of the first request, whichever comes first,
     * so the spinner starts at most once and not after page 1 has already arrived.
     */
    private boolean firstLoadPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_title);
        // initView must run first, because it creates sysList and recyView, which the response
        // callback of getSystemData uses.
        initView();
        getSystemData();
    }


    private void getSystemData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AppPrefrence.getToken(this));
        map.put("pageSize", pageSize + "");
        map.put("pageIndex", pageIndex + "");
        map.put("type", "1");
        PostTools.postData("https://api.app.example/api/message?action=msglist", map, new PostCallBack() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("systemMsg" + response);
                if (!TextUtils.isEmpty(response)) {
                    // A page-1 response replaces the list instead of appending to it.
                    if (pageIndex == 1) {
                        sysList.clear();
                    }
                    Gson gson = new Gson();
                    bean_SystemMessage = gson.fromJson(response, Bean_SystemMessage.class);
                    if (bean_SystemMessage != null && bean_SystemMessage.status && bean_SystemMessage.data != null && bean_SystemMessage.data.size() > 0) {
                        // Stores the id of the first item of page 1, the latest message.
                        if (pageIndex == 1) {
                            AppPrefrence.setSystemId(SystemNotify.this, bean_SystemMessage.data.get(0).id);
                        }
                        sysList.addAll(bean_SystemMessage.data);
                        // A short page marks the end: with pageSize 15, a page of 15 items keeps
                        // hasMore true, while a page of 9 sets it false.
                        if (bean_SystemMessage.data.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        // A false status or an empty data list also ends paging, but pageIndex is
                        // kept as it is.
                        hasMore = false;
                    }
                    // The bottom footer appears only once more than 10 items are listed; with 10
                    // or fewer it stays hidden as set in initView, and the end-of-list text is set
                    // only then.
                    if (sysList.size() > 10) {
                        recyView.setVisiableBottom(true);
                        if (!hasMore) {
                            recyView.setCanLoadNofity("已经到底啦");
                        }
                    }
                    // notifyMoreFinish is called on every path so the list always leaves its
                    // loading state.
                    recyView.notifyMoreFinish(hasMore);
                } else {
                    // An empty body rolls pageIndex back, never below 1, so the next load-more
                    // asks for the same page; for example, a failed page 3 leaves pageIndex at 2.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    recyView.notifyMoreFinish(hasMore);
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Same rollback as for an empty body.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                recyView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after both success and error; clearing the flag here keeps
                // onWindowFocusChanged from starting the spinner once the first page has arrived.
                firstLoadPending = false;
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    private void initView() {
        initTitle("系统消息", "", -1);
        // The list must exist before the adapter is built from it.
        sysList = new ArrayList<Bean_SystemMessage.SysMessageData>();

        systemMsgListAdapter = new SystemMsgListAdapter(sysList, this);
        systemMsgListAdapter.setOnItemClickLitener(new SystemMsgListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                if (deletePop == null) {
                    // Created on the first long press and reused afterwards.
                    deletePop = new DeletePop(SystemNotify.this, recyView);
                }
                deletePop.showPop();
                // The listener is replaced on each long press, so a confirmed delete acts on the
                // position of the item pressed most recently.
                deletePop.setOnDeleteListener(new DeletePop.OnDeleteListener() {
                    @Override
                    public void onDeleteListener() {
                        // deleteMsg reads the message id from sysList at this position, so it must
                        // run before the item is removed; the local removal does not wait for the
                        // server reply.
                        deleteMsg(position);
                        sysList.remove(position);
                        recyView.notifyRemove(position);
                    }
                });
            }
        });
        recyView = (LoadMoreRecyclerView) findViewById(R.id.recy_load_more);
        recyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyView.setItemAnimator(new DefaultItemAnimator());
        recyView.setAdapter(systemMsgListAdapter);
        // The footer stays hidden until a response leaves more than 10 items in the list.
        recyView.setVisiableBottom(false);
        recyView.setAutoLoadMoreEnable(true);
        recyView.setLoadMoreListener(this);
        loadingPop = new LoadingPop(this, recyView);
    }

    private void deleteMsg(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msgid", sysList.get(position).id);
        map.put("token", AppPrefrence.getToken(this));
        // The reply is only logged; the caller has already removed the item from the list.
        PostTools.postData("https://api.app.example/api/message?action=delmsg", map, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("delSys" + response);
            }

            @Override
            public void onAfter() {
                super.onAfter();

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The spinner is started only on the first focus gain while the first load is pending.
        if (hasFocus && firstLoadPending) {
            firstLoadPending = false;
            loadingPop.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner gets lifecycle calls only while it is showing.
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

    @Override
    public void yeClick(View view) {
        super.yeClick(view);
    }


    @Override
    public void onLoadMore() {
        // pageIndex is advanced before the request; the error or empty-body path lowers it again
        // if the page could not be loaded.
        pageIndex++;
        getSystemData();
    }
}
