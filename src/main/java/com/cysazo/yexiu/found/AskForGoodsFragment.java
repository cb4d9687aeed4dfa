/*
 * Lists the gift requests other users have made of the signed-in user, fetched with the stored
 * token, and lets the user either send the requested gift or delete the request. When the activity
 * is created, initView binds the widgets and the shared list, and the first page is fetched only
 * if nothing is held yet. A long press asks for confirmation through DeletePop and then calls
 * removeRecord with feedback on. The send button calls sendGoods, which on success also calls
 * removeRecord silently to clear the request on the server, then drops the row locally. The
 * optional LoadingPop is supplied from outside through setLoadingPop.
 */
package com.cysazo.yexiu.found;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.AskForGoodsListAdapter;
import com.cysazo.yexiu.bean.Bean_AskForGoods;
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

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 接受礼物请求
 */
public class AskForGoodsFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener {
    /**
     * The same list instance is handed to the adapter, so any change made here must be followed by
     * a notify on listView for the rows to match.
     */
    private List<Bean_AskForGoods.AskForGoods> recyList;
    private AskForGoodsListAdapter goodsAdapter;
    private LoadMoreRecyclerView listView;
    private Bean_AskForGoods bean_AskForGoods;
    private AlertDialog.Builder alertDialog;
    private boolean hasMore;
    private View view;
    /**
     * pageSize 15 both goes to the server and serves as the full-page mark for hasMore and for
     * showing the bottom footer.
     */
    private int pageIndex = 1, pageSize = 15;
    private LoadingPop loadingPop;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Fetching only when the list is empty keeps rows already loaded when the fragment's
        // activity is created again.
        if(recyList == null || recyList.size() ==0)
        getAskFor();
    }
    public void setLoadingPop(LoadingPop loadingPop) {
        this.loadingPop = loadingPop;
    }

    /**
     * 请求数据
     */
    private void getAskFor() {
        // The spinner is shown only for a first-page load and only if it is not already up;
        // onAfter stops it whatever the outcome.
        if (loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {
            loadingPop.start();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize", "" + pageSize);
        PostTools.postData("https://api.app.example/api/Member/?action=demandlist", params, new PostCallBack() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("askfor" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_AskForGoods = new Gson().fromJson(response, Bean_AskForGoods.class);
                    if (bean_AskForGoods != null && bean_AskForGoods.status) {
                        // A first-page response replaces the list instead of appending, so
                        // reloading page 1 never duplicates rows.
                        if (pageIndex == 1) {
                            recyList.clear();
                        }
                        if (bean_AskForGoods.data != null) {
                            recyList.addAll(bean_AskForGoods.data);
                        }
                        // A short page means the end: 15 items sets hasMore true, while 14 items
                        // or a null data field sets it false.
                        if (bean_AskForGoods.data == null || bean_AskForGoods.data.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } else {
                        // A failed status leaves the list as it was and only turns further loading
                        // off.
                        hasMore = false;
                    }
                }
                // This step also runs on an empty response, so the footer always follows the rows
                // currently held rather than the last reply.
                if (recyList != null && recyList.size() != 0) {
                    // The bottom footer appears only once 15 or more rows are held: with 8 rows it
                    // stays hidden and only notifyMoreFinish runs.
                    if (recyList.size() > pageSize -1) {
                        listView.setVisiableBottom(true);
                        if (!hasMore) {
                            listView.setCanLoadNofity("已经到底啦");
                        }
                    }
                    listView.notifyMoreFinish(hasMore);
                } else {
                    listView.setCanLoadNofity("没有索要礼物请求");
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }

            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        if (recyList == null) {
            // Created only once, so the adapter and the fetch callbacks keep pointing at the same
            // list when the view is bound again.
            recyList = new ArrayList<Bean_AskForGoods.AskForGoods>();
        }
        if(goodsAdapter == null){
            goodsAdapter = new AskForGoodsListAdapter(recyList, this);
        }

        listView = (LoadMoreRecyclerView) view.findViewById(R.id.recy_load_more);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(goodsAdapter);
        // The footer and load-more stay off until the first response decides them from the row
        // count.
        listView.setVisiableBottom(false);
        listView.notifyMoreFinish(false);
        listView.setLoadMoreListener(this);
        goodsAdapter.setOnLongItemClickLitener(new AskForGoodsListAdapter.OnLongItemClickLitener() {
            @Override
            public void onLongItemClick(View view, int position) {// 删除该索取礼物记录
                deletePop(position);
            }

            @Override
            public void onSendClick(View view, int positoin) {
                sendGoods(positoin);
            }
        });
    }

    /**
     * 发送礼物
     *
     * @param position
     */
    protected void sendGoods(final int position) {
        Map<String, String> params = new HashMap<String, String>();
        // The position comes from the adapter's click, so it indexes recyList directly; the list
        // must not have changed between the click and this read.
        params.put("user_id", recyList.get(position).user_id);
        params.put("productid", recyList.get(position).product_id);
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("quantity", recyList.get(position).quantity);
        PostTools.postData("https://api.app.example/api/Member/?action=givegift", params, new PostCallBack() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("askfor" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")) {
                            new PostResultPop(getActivity(), listView, R.drawable.icon_right, object.getString("msg"), "").showPop();
                            // Silent delete of the request on the server; it must run before the
                            // local remove on the next line because it reads the record's id from
                            // recyList at the same position.
                            removeRecord(position, false);
                            recyList.remove(position);
                            listView.notifyRemove(position);
                        } else {
                            new PostResultPop(getActivity(), listView, R.drawable.icon_error, object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    new PostResultPop(getActivity(), listView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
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
     * 删除索要礼物记录
     *
     * @param position
     */
    protected void deletePop(final int position) {
        // Nothing is deleted until the user confirms in the popup, which then calls removeRecord
        // with feedback shown.
        DeletePop deletePop = new DeletePop(getActivity(), listView);
        deletePop.showPop();
        deletePop.setOnDeleteListener(new DeletePop.OnDeleteListener() {
            @Override
            public void onDeleteListener() {
                removeRecord(position, true);
            }
        });

    }

    /**
     * 删除索要礼物记录
     *
     * @param position
     */
    protected void removeRecord(final int position, final boolean isShow) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(getContext()));
        // The record's id is read now, at call time, not when the response arrives.
        params.put("demandid", recyList.get(position).id);
        PostTools.postData("https://api.app.example/api/Member/?action=deldemandgift", params, new PostCallBack() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // In silent mode the reply is ignored entirely, leaving any list change to the
                // caller, as sendGoods does.
                if (!isShow) {
                    return;
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only a true status removes the row; a false status shows the server's
                        // message and keeps the row.
                        if (object.getBoolean("status")) {
                            new PostResultPop(getContext(), listView, R.drawable.icon_right, object.getString("msg"), "").showPop();
                            listView.notifyRemove(position);
                            recyList.remove(position);
                        } else {
                            new PostResultPop(getContext(), listView, R.drawable.icon_error, object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    new PostResultPop(getContext(), listView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused, so later lifecycle passes rebind the same widgets
        // that hold the loaded rows.
        if (view == null) {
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

    public void getData() {
    }

    @Override
    public void onLoadMore() {
    }
}
