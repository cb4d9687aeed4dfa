/*
 * Shows a ranking as an expandable list in which each group is a period loaded with the "ymlist"
 * action, and each group's members are loaded with the "bdback" action when that group is opened.
 * onAttach requests the groups, and onActivityCreated wires up the list, adapter and loading
 * indicator. parentList and childMap are handed to the adapter once, and the responses update them
 * in place. Only one group stays open at a time. When type is "1" the groups come in pages, and
 * the list's load-more callback asks for the next page.
 */
package com.cysazo.yexiu.found;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.WorthyExpandAdapter;
import com.cysazo.yexiu.bean.Bean_RankChildList;
import com.cysazo.yexiu.bean.Bean_RankParentList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreExpandlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class WorthyFragment extends Fragment implements LoadMoreExpandlist.OnLoadMoreListener {
    private LoadMoreExpandlist expandableListView;
    private View view;
    private WorthyExpandAdapter expandAdapter;
    /**
     * Groups shown by the adapter; the same list object is kept for the fragment's lifetime, so it
     * is cleared and refilled rather than replaced.
     */
    private List<Bean_RankParentList.ParentList> parentList;
    private List<Bean_RankChildList.ChildList> childList;
    /**
     * Members per group, keyed by group position; an entry is written only when a member request
     * returns data, so a group with none keeps its earlier entry or stays absent.
     */
    private Map<Integer, List<Bean_RankChildList.ChildList>> childMap;
    /**
     * Must be set through setType before the fragment is attached, because onAttach requests data
     * with it and initView hands it to the adapter. setType also keeps it in the arguments.
     */
    private String type = "";
    private Bean_RankParentList bean_RankParentList;
    private Bean_RankChildList bean_RankChildList;
    /**
     * Page of groups last requested, starting at 1; a value of 1 makes a group response replace
     * the groups, while a higher value makes it append.
     */
    private int pageIndex = 1;
    /**
     * Set by each parsed group response; for type "1" it is true only when a page holds at least
     * 12 groups, and it is always false for other types.
     */
    private boolean hasMore;   //是否还有数据
    /**
     * Shared by the group and member requests; it is created in initView, so it is still null
     * during the first onAttach.
     */
    private LoadingPop loadingPop;

    /**
     * initView runs here because it looks up the list inside the view that onCreateView inflated.
     */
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

    /**
     * If groups are already held, this only refreshes the adapter; otherwise it requests groups,
     * and the indicator starts only if initView has already created it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment rebuilt by the system gets its type back from the arguments.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        if (parentList != null && parentList.size() != 0) {
            expandAdapter.notifyDataSetChanged();
        } else {
            if (loadingPop != null && !loadingPop.isShowing()) {
                loadingPop.start();
            }
            getParentData();
        }
    }

    private void getParentData() {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        if (TextUtils.equals(type, "1")) {
            params.put("pageindex", "" + pageIndex);
        }
        PostTools.postData("https://api.rank-app.example/api/rank?action=ymlist", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("parent" + response);
                expandableListView.onLoadMoreComplete();
                // An empty body skips parsing, so hasMore keeps its value from the previous
                // response and only the footer is recomputed.
                if (!TextUtils.isEmpty(response)) {
                    bean_RankParentList = new Gson().fromJson(response, Bean_RankParentList.class);
                    if (bean_RankParentList != null && bean_RankParentList.status) {
                        if (pageIndex == 1) {
                            parentList.clear();
                        }
                        if (bean_RankParentList.data != null && bean_RankParentList.data.size() > 0) {
                            if (TextUtils.equals(type, "1")) {
                                // A full page is taken to be 12 groups: a page of 12 sets hasMore
                                // and shows the "查看更多" footer, while a page of 7 ends paging.
                                if (bean_RankParentList.data.size() < 12) {
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                            } else {
                                hasMore = false;
                            }
                            parentList.addAll(bean_RankParentList.data);
                        } else {
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
                    }
                }
                // With no further page, fewer than 10 groups shows an empty footer and 10 or more
                // shows "已经到底啦"; for example, 12 and then 3 groups make 15, which shows "已经到底啦".
                if (parentList != null && parentList.size() != 0) {
                    if (hasMore) {
                        expandableListView.isHaveMoreDate(true, "查看更多");
                    } else {
                        if (parentList.size() < 10) {
                            expandableListView.isHaveMoreDate(false, "");
                        } else {
                            expandableListView.isHaveMoreDate(false, "已经到底啦");
                        }
                    }
                    expandAdapter.setType(type);
                    expandAdapter.notifyDataSetChanged();
                    // Opening the first group of the first page fires onGroupExpand, which loads
                    // that group's members; a later page leaves the user's open group as it is.
                    if (pageIndex == 1) {
                        expandableListView.expandGroup(0, true);
                    }
                } else {
                    expandableListView.isHaveMoreDate(false, "没有榜单数据");
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                expandableListView.onLoadMoreComplete();
                // A failed later page rolls pageIndex back so the next load-more asks for the same
                // page again, and it restores the "查看更多" footer; a failed first page leaves the
                // list untouched.
                if (pageIndex > 1) {
                    pageIndex--;
                    expandableListView.isHaveMoreDate(true, "查看更多");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }

        });
    }

    @SuppressLint("UseSparseArrays")
    private void initView() {
        // The collections and the adapter are created once and kept across view rebuilds, so the
        // adapter always refers to the same parentList and childMap.
        if (parentList == null) {
            parentList = new ArrayList<>();
            childList = new ArrayList<>();
            childMap = new HashMap<>();
        }
        if (expandAdapter == null) {
            expandAdapter = new WorthyExpandAdapter(getActivity(), parentList, childMap, type);
        }
        expandableListView = (LoadMoreExpandlist) view.findViewById(R.id.expandlist);
        expandableListView.setonLoadMoreListener(this);
        expandableListView.setAdapter(expandAdapter);
        expandableListView.isHaveMoreDate(false, "");

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The clicked member is found in childMap by group and child position, and their
                // user_id is passed to the personal page.
                startActivity(new Intent(getActivity(), PersonalPage.class)
                        .putExtra("user_id", childMap.get(groupPosition).get(childPosition).user_id));
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Collapsing every other group keeps a single group open.
                for (int i = 0; i < parentList.size(); i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
                // The scroll that puts the opened group at the top is posted with a 100 ms delay
                // to the looper of the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandableListView.setSelectionFromTop(groupPosition, 0);
                    }
                }, 100);

                // Members are requested again on every expansion, even when childMap already holds
                // them.
                getChildList(groupPosition);
            }
        });

        if (loadingPop == null) {
            loadingPop = new LoadingPop(getActivity(), expandableListView);
            loadingPop.isReapt(true);
        }
    }

    /**
     * Sends a fixed type of "1", the first four characters of the group's monthdetail as year, the
     * group's month only when type is "1", and this fragment's type as rkclass; substring(0, 4)
     * throws if monthdetail is shorter than four characters.
     */
    protected void getChildList(final int groupPosition) {
        if (loadingPop != null && !loadingPop.isShowing()) {
            loadingPop.start();
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("year", parentList.get(groupPosition).monthdetail.substring(0, 4));
        if (TextUtils.equals(type, "1")) {
            params.put("month", parentList.get(groupPosition).month);
        }
        params.put("rkclass", type);
        PostTools.postData("https://api.rank-app.example/api/rank?action=bdback", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("child" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_RankChildList = new Gson().fromJson(response, Bean_RankChildList.class);
                    if (bean_RankChildList != null && bean_RankChildList.status) {
                        if (bean_RankChildList.data != null && bean_RankChildList.data.size() > 0) {
                            // The key is the position captured when the request was made; an
                            // empty, failed or status-false result leaves childMap as it was, yet
                            // the adapter is still refreshed.
                            childMap.put(groupPosition, bean_RankChildList.data);
                        }
                    }
                }
                expandAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter() {
                super.onAfter();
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
     * Replaces any earlier arguments with a bundle that holds only the type.
     */
    public void setType(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and the same view is returned on later calls, so the list
        // keeps its adapter and state.
        if (view == null) {
            view = inflater.inflate(R.layout.charm_rank_fragment, container, false);
        }
        return view;
    }


    /**
     * For types other than "1" the request carries no page index, but a pageIndex above 1 still
     * makes the response append rather than replace.
     */
    @Override
    public void onLoadMore() {
        // The index is advanced before the request and is rolled back if the request fails on the
        // network.
        pageIndex++;
        getParentData();
    }
}
