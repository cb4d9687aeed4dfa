/*
 * Shows a paged list of the user's activities, requested with type 0 from the myactivity endpoint,
 * and opens a matching detail screen when a row is tapped. onCreateView prepares the XListView,
 * adapter and click routing, and onActivityCreated then asks for page 1. Each load-more raises
 * pageIndex and asks for the next page. Parsed results go into launchList, which the adapter
 * shows, and whether the returned page was full decides whether load-more remains enabled. An
 * injected LoadingPop is dismissed when a request finishes.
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
 * Suppressed so the Activity-taking constructor is allowed; after recreation through the empty
 * constructor, act comes from getActivity() in onCreateView.
 */
@SuppressLint("ValidFragment")
public class LaunchFragment extends Fragment implements XListView.IXListViewListener, LoadMoreExpandlist.OnLoadMoreListener {
    private XListView lv_launch;
    private List<Bean_MyActivity.Bean_Activity> launchList;
    private Activity act;
    private View view;
    private LoadingPop loading;
    private MyActivityAdapter adapter;
    /**
     * Current 1-based page, sent as pageindex; incremented by onLoadMore and decremented again
     * when that later page fails.
     */
    private int pageIndex = 1;


    public LaunchFragment() {
    }

    public LaunchFragment(Activity act) {
        this.act = act;
    }

    public void setLoadPop(LoadingPop loading){
        this.loading = loading;
    }

    public LoadingPop getLoading(){
        return loading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made by the empty constructor has no act yet, and the adapter and detail
        // intents need one.
        if (act == null) {
            act = getActivity();
        }
        view = inflater.inflate(R.layout.launch_fragment, container, false);
        lv_launch = (XListView) view.findViewById(R.id.lv_launch);
        lv_launch.setVisiableBottom();

        // Reused list and adapter keep referring to the same launchList when only the view is
        // rebuilt.
        if (launchList == null) {
            launchList = new ArrayList<>();
        }
        // Paging restarts with every new view; the next fetch at page 1 clears launchList before
        // adding results.
        pageIndex = 1;
        if (adapter == null){
            adapter = new MyActivityAdapter(launchList,act);
        }
        lv_launch.setAdapter(adapter);
        lv_launch.setXListViewListener(this);
        // Pull-to-refresh stays off; only the load-more footer pages this list.
        lv_launch.setPullRefreshEnable(false);
        lv_launch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the list's header row shifts item positions by one
                Bean_MyActivity.Bean_Activity activityBean = launchList.get(i-1);
                Intent intent = null;
                // The row's type string selects the detail activity; an unmatched type starts
                // nothing.
                if ("星约".equals(activityBean.type)) {
                    intent = new Intent(act, StarShowDetial.class);
                }else if ("主题趴".equals(activityBean.type) || "同城聚".equals(activityBean.type)){
                    intent = new Intent(act, ThemePartyDetial.class);
                }
                if (intent != null) {
                    intent.putExtra("id",activityBean.id+"");
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Posts type 0 with the saved token, pageIndex and PAGESIZE to the same endpoint as the joined
     * list.
     */
    private void getMyLauchAct(){

        Map<String,String> params = new HashMap<>();
        params.put("type","0");
        params.put("token", AppPrefrence.getToken(act));
        params.put("pageindex",pageIndex+"");
        params.put("pagesize",CommonUntilities.PAGESIZE + "");
        PostTools.postData("https://api.partyapp.example/api/Member/?action=myactivity", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Only a failed later page is rolled back, with the footer re-enabled for another
                // try; page 1 has nothing to undo.
                if (pageIndex > 1) {
                    pageIndex--;
                    lv_launch.setPullLoadEnable(true);
                }
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("我参加的活动--"+response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_MyActivity info = new Gson().fromJson(response,Bean_MyActivity.class);
                    if (info.status){
                        // The first page replaces whatever launchList held; later pages are added
                        // after it.
                        if (pageIndex == 1) {
                            launchList.clear();
                        }
                        if (info.data != null && info.data.size() > 0) {
                            launchList.addAll(info.data);
                            adapter.notifyDataSetChanged();
                            // Under 20 returned items shows the bottom view; 20 or more just keeps
                            // the list visible.
                            if (info.data.size() < 20){
                                lv_launch.setVisiableBottom();
                            }else{
                                lv_launch.setVisibility(View.VISIBLE);
                            }
                        }
                        // Load-more is re-enabled only for a page of at least PAGESIZE items; a
                        // null, empty or shorter page ends paging, e.g. with PAGESIZE 10, 10 items
                        // keep it on and 4 switch it off.
                        if (info.data != null && info.data.size() >= CommonUntilities.PAGESIZE ) {
                            lv_launch.setPullLoadEnable(true);
                        }else{
                            lv_launch.setPullLoadEnable(false);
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
                // Stops the popup only when it is showing; this fragment never starts it.
                if (loading != null && loading.isShowing()){
                    loading.stop();
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void scrollOrientation(float y) {

    }

    @Override
    public void onLoadMore() {
        Tools.debug("发起活动加载更多");
        // Incremented before the request so the next page is asked for; onError reverses it.
        pageIndex++;
        getMyLauchAct();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView, so lv_launch and adapter are ready for the first page.
        getMyLauchAct();
    }
}
