/*
 * Shows the user's bill as an expandable list of months. Creating the view posts a request for the
 * month list, and expanding a month posts a second request whose entries become that group's
 * children. Only one group stays open, because expanding one collapses all the others. monthList
 * is shared by the adapter and both callbacks. The optional LoadingPop given through setLoadPop is
 * started before a month's entries are requested and stopped when either request finishes.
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
 * 账单fragment
 *
 */
@SuppressLint("ValidFragment")
public class MyBillFragment extends Fragment {

    private View view;

    /**
     * Context for the preference reads and the adapter; it comes from the constructor, or from
     * getActivity in onCreateView when the no-argument constructor was used.
     */
    private Activity act;

    public void setLoadPop(LoadingPop loading) {
        this.loading = loading;
    }

    public LoadingPop getLoading() {
        return loading;
    }

    /**
     * Can be null; every use below checks for that first.
     */
    private LoadingPop loading;

    private ExpandableListView exListView;

    private MyBillExAdapter adapter;

    private List<Bean_Month.Month> monthList;

    /**
     * This is the index of the most recently expanded month group; getPerBill reads it when the
     * request is sent and appends the response to monthList at that index.
     */
    private int groupPos;

    public MyBillFragment() {
    }

    /**
     * A non-default constructor, hence the ValidFragment suppression. When the system recreates
     * the fragment it uses the no-argument one, and act is then filled in onCreateView.
     */
    public MyBillFragment(Activity act) {
        this.act = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (act == null) {
            act = getActivity();
        }
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        view = inflater.inflate(R.layout.billexpandablelistview, null);
        exListView = (ExpandableListView) view.findViewById(R.id.bill_exlistview);
        // The same list object is kept because the adapter, created only once, holds a reference
        // to it. Clearing it before the month request runs again avoids duplicate months when the
        // view is recreated.
        if (monthList == null) {
            monthList = new ArrayList<>();
        } else {
            monthList.clear();
        }

        if (adapter == null) {
            adapter = new MyBillExAdapter(monthList, act);
        }
        exListView.setAdapter(adapter);
        exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Old children are cleared and the list redrawn before the request, so the group
                // shows as empty while loading instead of showing stale entries; expanding a month
                // again always reloads it.
                String month = monthList.get(groupPosition).month;
                if (monthList.get(groupPosition).childList != null) {
                    monthList.get(groupPosition).childList.clear();
                    adapter.notifyDataSetChanged();
                }
                // getPerBill copies this into a local when it sends the request, so a later
                // expansion that changes groupPos does not move an earlier response to a different
                // group.
                groupPos = groupPosition;
                getPerBill(month);


                // Collapses every group except the one just expanded; with five months and group 2
                // expanded, groups 0, 1, 3 and 4 are collapsed.
                int count = exListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        exListView.collapseGroup(i);
                    }
                }

            }
        });
        //网络获取月数据
        getBillMonthData();

        return view;
    }

    /**
     * The loader is started only if it is not already showing, so overlapping requests share one
     * popup; onAfter stops it.
     */
    protected void getPerBill(final String month) {
        if (loading != null) {
            if (!loading.isShowing()) {
                loading.start();
            }
        }
        final int pos = groupPos;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPrefrence.getUserId(act));
        params.put("month", month);
        PostTools.postData("https://api.appservice.example/api/coupon?action=checkedcouponlist", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取" + month + "月的账单信息---" + response);
                Bean_Bill info = new Gson().fromJson(response, Bean_Bill.class);
                // If the result is null or its data list is empty, the group keeps the empty child
                // list left by the expand handler.
                if (info != null && info.data != null && info.data.size() > 0) {
                    // childList is null for a month that has not been loaded before, so it is
                    // created on that month's first response.
                    if (monthList.get(pos).childList == null) {
                        monthList.get(pos).childList = new ArrayList<>();
                    }
                    monthList.get(pos).childList.addAll(info.data);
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
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.stop();
                    }
                }
            }
        });
    }

    private void getBillMonthData() {

        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPrefrence.getUserId(act));
        PostTools.postData("https://api.appservice.example/api/coupon?action=getmonthlist", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("账单---月份列表---" + response);
                // The body is checked before parsing, and months are appended only when status is
                // true and data is non-empty; otherwise the list stays empty.
                if (!TextUtils.isEmpty(response)) {
                    Bean_Month info = new Gson().fromJson(response, Bean_Month.class);
                    if (info.status) {
                        if (info.data != null && info.data.size() > 0) {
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

            // This request never starts the loader, but it still stops it here if a month request
            // left it showing.
            @Override
            public void onAfter() {
                super.onAfter();
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.stop();
                    }
                }
            }
        });

    }
}
