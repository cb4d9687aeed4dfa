/*
 * Shows a store's bill grouped by month in an ExpandableListView, one group per Month and one
 * child row per bill record. onCreateView resets monthList and asks the server for the month list
 * of the saved store id. Expanding a group clears that month's rows, records the position in
 * groupPos, requests that month's records and collapses the other groups, so one month is open at
 * a time. Records are added to the Month chosen when the request starts, and the adapter is
 * notified after each change. The loading popup is started for per-month requests and stopped when
 * either kind of request finishes.
 */
package com.cysazo.yexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.MyBillExAdapter;
import com.cysazo.yexiu.bean.Bean_Bill;
import com.cysazo.yexiu.bean.Bean_Month;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Suppressed to allow the Activity-taking constructor; with the empty constructor, act is set from
 * getActivity() in onCreateView.
 */
@SuppressLint("ValidFragment")
public class MerchantBillFragment extends Fragment {

    private ExpandableListView exListView;
    private List<Bean_Month.Month> monthList;
    private View view;
    private MyBillExAdapter adapter;
    private LoadingPop loading;
    /**
     * Position of the most recently expanded group; getPerMonthBill reads it to choose which Month
     * receives records, so it must be set before that call.
     */
    private int groupPos;
    private Activity act;

    public void setLoadPop(LoadingPop loading) {
        this.loading = loading;
    }

    public LoadingPop getLoading() {
        return loading;
    }

    public MerchantBillFragment() {
    }

    public MerchantBillFragment(Activity act) {
        this.act = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (act == null) {
            act = getActivity();
        }
        view = inflater.inflate(R.layout.billexpandablelistview, null);
        exListView = (ExpandableListView) view.findViewById(R.id.bill_exlistview);
        // A reused fragment still holds the old months; clearing them keeps getBillMonthData from
        // adding a second copy.
        if (monthList == null) {
            monthList = new ArrayList<>();
        } else {
            monthList.clear();
        }
        // The adapter holds the same monthList instance, so later additions show once
        // notifyDataSetChanged is called.
        if (adapter == null) {
            adapter = new MyBillExAdapter(monthList, act);
        }
        exListView.setAdapter(adapter);
        exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                String month = monthList.get(groupPosition).month;
                // Old rows are dropped before the fetch so reopening a month reloads it instead of
                // appending its records twice.
                if (monthList.get(groupPosition).childList != null) {
                    monthList.get(groupPosition).childList.clear();
                    adapter.notifyDataSetChanged();
                }
                // Must precede getPerMonthBill, which uses groupPos to pick the target Month.
                groupPos = groupPosition;
                getPerMonthBill(month);
                // keep only the expanded month open
                int count = exListView.getExpandableListAdapter().getGroupCount();
                // Example: with four months and group 2 expanded, groups 0, 1 and 3 are collapsed;
                // collapsing a group already closed changes nothing.
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        exListView.collapseGroup(i);
                    }
                }
            }
        });
        getBillMonthData();
        return view;
    }

    protected void getPerMonthBill(final String month) {
        // Starts the popup only if it is not already showing; onAfter stops it.
        if (loading != null && !loading.isShowing()) {
            loading.start();
        }
        Map<String, String> params = new HashMap<>();
        Tools.debug("获取具体某月的账单店铺id---" + AppPrefrence.getStoreId(act));
        params.put("stroeid", AppPrefrence.getStoreId(act));
        params.put("month", month);
        // Captured before the request, so the response fills the month that was expanded even if
        // groupPos changes before the reply arrives.
        final Bean_Month.Month target = monthList.get(groupPos);

        PostTools.postData("https://api.partyapp.example/api/coupon?action=checkedcouponlist", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取"+month+"月的账单信息---"+response);
                // An empty body makes Gson return null, which the check below treats like a failed
                // or empty result, leaving the month with no rows.
                Bean_Bill info = new Gson().fromJson(response, Bean_Bill.class);
                if (info != null && info.status && info.data != null && info.data.size() > 0) {
                    // childList starts as null for a month never loaded, so it is created on first
                    // use.
                    if (target.childList == null) {
                        target.childList = new ArrayList<>();
                    }
                    target.childList.addAll(info.data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }

    /**
     * Posts the saved store id and fills monthList with one group per month returned.
     */
    private void getBillMonthData() {
        Map<String, String> params = new HashMap<>();
        params.put("storeid", AppPrefrence.getStoreId(act));
        Tools.debug("stroeid------" + AppPrefrence.getStoreId(act) + "---user_id---" + AppPrefrence.getUserId(act));
        PostTools.postData("https://api.partyapp.example/api/coupon?action=getmonthlist", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("商家账单---月份列表---" + response);
                // An empty response, a false status or an empty data list leaves monthList as it
                // is.
                if (!TextUtils.isEmpty(response)) {
                    Bean_Month info = new Gson().fromJson(response, Bean_Month.class);
                    if (info.status) {
                        if (info.data != null && info.data.size() > 0) {
                            // Months are appended to the list prepared in onCreateView, which
                            // happens once per view creation.
                            monthList.addAll(info.data);
                            adapter.notifyDataSetChanged();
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
                // Stops the popup only while it is showing, so a per-month popup still up is
                // closed here as well.
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }
}
