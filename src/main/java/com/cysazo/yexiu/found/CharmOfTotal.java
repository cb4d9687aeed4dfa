/*
 * Fetches the ranking with one POST of type, current year and rkclass, and appends the rows to the
 * list the CharmTotalAdapter was built on, so notifyDataSetChanged shows them without a new
 * adapter. The root view, list, adapter and LoadingPop live in fields and are built once, so a
 * recreated view reuses them. onAttach starts a fetch while no rows are held, initView binds the
 * list and starts the busy popup when empty, and the request's onAfter stops it. onPause and
 * onResume pause and restart the ring while it shows. A row tap opens PersonalPage with that row's
 * user_id.
 */
package com.cysazo.yexiu.found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.CharmTotalAdapter;
import com.cysazo.yexiu.bean.Bean_RankChildList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 魅力总榜: the all-time charm ranking (type "2", rkclass "3"), fetched once and not paged.
 */
public class CharmOfTotal extends Fragment {
    private ListView listCharm;
    private View view;
    private CharmTotalAdapter totalAdapter;
    /**
     * Backs the adapter; rows are only appended here, so the adapter keeps seeing this one list.
     */
    private List<Bean_RankChildList.ChildList> charmList;
    private Bean_RankChildList bean_RankChildList;
    private LoadingPop loadingPop;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onResume();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetches only while nothing is held, so re-attaching keeps the loaded rows.
        if (charmList == null || charmList.size() == 0) {
            if (loadingPop != null && !loadingPop.isShowing()) {
                loadingPop.start();
            }
            getChildList();
        }
    }

    protected void getChildList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        // The year sent is the device's current calendar year.
        params.put("year", Calendar.getInstance().get(Calendar.YEAR) + "");
        params.put("rkclass", "3");
        // onBefore and onError only pass on to PostCallBack's empty defaults.
        PostTools.postData("https://api.app.example/api/rank?action=bdback", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("charm total" + response);
                // An empty response, a false status or no data leaves the rows as they are; the
                // adapter is notified after every branch.
                if (!TextUtils.isEmpty(response)) {
                    bean_RankChildList = new Gson().fromJson(response, Bean_RankChildList.class);
                    if (bean_RankChildList != null && bean_RankChildList.status) {
                        if (bean_RankChildList.data != null && bean_RankChildList.data.size() > 0) {
                            charmList.addAll(bean_RankChildList.data);
                        }
                    }
                }
                totalAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter follows both onResponse and onError, so the popup stops after success
                // and failure alike.
                if (loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }
        });
    }

    /**
     * Runs after onCreateView has set view; charmList and the adapter are created once, so a later
     * call binds the new ListView to the existing adapter and rows.
     */
    private void initView() {
        if (charmList == null) {
            charmList = new ArrayList<>();
        }
        if (totalAdapter == null) {
            totalAdapter = new CharmTotalAdapter(charmList, getActivity());
        }
        listCharm = (ListView) view.findViewById(R.id.list_charm);
        listCharm.setAdapter(totalAdapter);
        listCharm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes charmList directly, as the list is given no header rows here.
                startActivity(new Intent(getActivity(), PersonalPage.class)
                        .putExtra("user_id", charmList.get(position).user_id));
            }
        });
        // Anchored on listCharm and set to turn until stopped; it starts here only while no rows
        // are held.
        if (loadingPop == null) {
            loadingPop = new LoadingPop(getActivity(), listCharm);
            loadingPop.isReapt(true);
            if (charmList.size() == 0) {
                loadingPop.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and returned on later calls, so list contents and state carry over.
        if (view == null) {
            view = inflater.inflate(R.layout.charm_total, container, false);
        }
        return view;
    }

}
