/*
 * Shows a paged list of the user's activities, requested with type 1 from the myactivity endpoint,
 * and opens a detail screen for a tapped item. onCreateView builds the list, adapter and click
 * handler, then onActivityCreated fetches page 1. The list's load-more callback raises pageIndex
 * and fetches the next page. Each Gson-parsed response fills the shared joinList that the adapter
 * renders, and the page size decides whether load-more stays on. A LoadingPop handed in through
 * setLoadPop is stopped after each request.
 */
package com.cysazo.yexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.cysazo.yexiu.adapter.MyActivityAdapter;
import com.cysazo.yexiu.bean.Bean_MyActivity;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.show.StarShowDetial;
import com.cysazo.yexiu.show.ThemePartyDetial;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreExpandlist;
import com.cysazo.yexiu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The lint suppression permits the constructor that takes an Activity; when the system recreates
 * the fragment through the empty constructor, act is instead taken from getActivity() in
 * onCreateView.
 */
@SuppressLint("ValidFragment")
public class JoinFragment extends Fragment implements XListView.IXListViewListener, LoadMoreExpandlist.OnLoadMoreListener  {

    private XListView lv_join;
    private List<Bean_MyActivity.Bean_Activity> joinList;
    private Activity act;
    private View view;
    private LoadingPop loading;
    private MyActivityAdapter adapter;
    /**
     * 1-based page number sent as pageindex; onLoadMore raises it and onError rolls it back for a
     * failed later page.
     */
    private int pageIndex = 1;

    public JoinFragment() {
    }

    public JoinFragment(Activity act) {
        this.act = act;
    }

    public void setLoadPop(LoadingPop loading){
        this.loading = loading;
    }

    public LoadingPop getLoading(){
        return loading;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so lv_join and adapter already exist when the first response is
        // handled.
        getMyJoinAct();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty constructor leaves act null, so it is filled here before the adapter and
        // intents need it.
        if (act == null) {
            act = getActivity();
        }

        view = inflater.inflate(R.layout.join_fragment, container, false);
        lv_join = (XListView) view.findViewById(R.id.lv_join);
        lv_join.setVisiableBottom();

        // The list and adapter survive view recreation and are only rebound to the new XListView,
        // so both keep pointing at the same joinList.
        if (joinList == null) {
            joinList = new ArrayList<>();
        }
        // Each new view restarts paging at 1, so the fetch from onActivityCreated clears and
        // refills the list.
        pageIndex = 1;
        if (adapter == null){
            adapter = new MyActivityAdapter(joinList,act);
        }
        lv_join.setAdapter(adapter);
        lv_join.setXListViewListener(this);
        // Only load-more paging is used; onRefresh does nothing.
        lv_join.setPullRefreshEnable(false);
        lv_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the list's header row shifts item positions by one
                Bean_MyActivity.Bean_Activity activityBean = joinList.get(i-1);
                Intent intent = null;
                // The item's type string picks the detail screen; a type matching none of the
                // three strings leaves intent null and the tap opens nothing.
                if ("星约".equals(activityBean.type)) {
                    intent = new Intent(act, StarShowDetial.class);
                }else if ("主题趴".equals(activityBean.type) || "同城聚".equals(activityBean.type)){
                    intent = new Intent(act, ThemePartyDetial.class);
                }
                if (intent != null) {
                    // The id goes to the detail screen as a string extra.
                    intent.putExtra("id",activityBean.id+"");
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Sends type 1 with the saved token, the current pageIndex and PAGESIZE; the callbacks update
     * joinList and the footer.
     */
    private void getMyJoinAct(){

        Map<String,String> params = new HashMap<>();
        params.put("type","1");
        params.put("token", AppPrefrence.getToken(act));
        params.put("pageindex",pageIndex+"");
        params.put("pagesize",CommonUntilities.PAGESIZE + "");
        PostTools.postData("https://api.partyapp.example/api/Member/?action=myactivity", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // A failed later page undoes the increment from onLoadMore and turns the footer
                // back on, so the same page can be asked for again; a failed first page keeps
                // pageIndex at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                    lv_join.setPullLoadEnable(true);
                }
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("我参加的活动--"+response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_MyActivity info = new Gson().fromJson(response,Bean_MyActivity.class);
                    if (info.status){
                        // Page 1 replaces the list's contents, while later pages append to it.
                        if (pageIndex == 1) {
                            joinList.clear();
                        }
                        if (info.data != null && info.data.size() > 0) {
                            joinList.addAll(info.data);
                            adapter.notifyDataSetChanged();
                            // A page of fewer than 20 items shows the list's bottom view; 20 or
                            // more only makes the list visible.
                            if (info.data.size() < 20){
                                lv_join.setVisiableBottom();
                            }else{
                                lv_join.setVisibility(View.VISIBLE);
                            }
                        }
                        // A full page suggests more may follow, so load-more stays on, while a
                        // short, empty or null page turns it off; for example, if PAGESIZE were
                        // 10, a page of 10 enables it and a page of 7 disables it.
                        if (info.data != null && info.data.size() >= CommonUntilities.PAGESIZE ) {
                            lv_join.setPullLoadEnable(true);
                        }else{
                            lv_join.setPullLoadEnable(false);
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
                // The popup is only stopped here, never started by this fragment, so it is
                // dismissed only if the host showed it.
                if (loading != null && loading.isShowing()){
                    loading.stop();
                }
            }
        });


    }





    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void scrollOrientation(float y) {

    }

    @Override
    public void onLoadMore() {
        // Raised before the request so it sends the next page number; onError lowers it again on
        // failure.
        pageIndex++;
        getMyJoinAct();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
