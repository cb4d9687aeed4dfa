/*
 * Shows a period-based charm ranking in an expandable list: each group is a month (type "1") or a
 * year (type "2") loaded from the server, and a group's members are fetched when it is expanded.
 * The type is set by setType before attachment and copied into the arguments. onAttach requests
 * the groups, the first page expands group 0, and each expansion collapses the others, scrolls the
 * group to the top and loads its members into childMap under the group position. onLoadMore
 * advances pageIndex and requests the next page, and a failed request rolls the page back. The
 * adapter reads parentList and childMap directly, so both are filled in place and followed by
 * notifyDataSetChanged.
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
import com.cysazo.yexiu.adapter.CharmExpandAdapter;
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

/**
 * 月，年魅力榜
 */
public class CharmOfMonth extends Fragment implements LoadMoreExpandlist.OnLoadMoreListener {

    private List<Bean_RankParentList.ParentList> parentList;
    private Bean_RankParentList bean_RankParentList;
    private List<Bean_RankChildList.ChildList> childList;
    private Bean_RankChildList bean_RankChildList;
    /**
     * Members are cached by group position, and the adapter and the child click handler both look
     * them up by that key.
     */
    private Map<Integer, List<Bean_RankChildList.ChildList>> childMap;
    private CharmExpandAdapter expandAdapter;
    private LoadMoreExpandlist expandableListView;
    /**
     * Stays empty until setType or the saved arguments supply "1" or "2".
     */
    private String type = "";
    private LoadingPop loadingPop;
    private View view;
    /**
     * Starts at 1 and is only advanced by onLoadMore and stepped back by onError.
     */
    private int pageIndex = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment rebuilt by the system gets its type back from the arguments.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        if (parentList == null || parentList.size() == 0) {
            // The request is sent from onAttach, but its callback uses parentList, expandAdapter
            // and expandableListView, which initView creates, so those must exist before a reply
            // is handled.
            getParentData();
        } else
            // 已有数据时只刷新列表
            expandAdapter.notifyDataSetChanged();
    }


    /**
     * 获取月魅力榜中的月份和详细信息
     */
    private void getParentData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        // Only the monthly ranking is paged; the yearly one sends no page index and is treated as
        // a single list.
        if (TextUtils.equals(type, "1")) {
            params.put("pageindex", "" + pageIndex);
        }
        PostTools.postData("https://api.app.example/api/rank?action=ymlist", params, new PostCallBack() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("parent" + response);
                // Called first so the loading footer stops on every reply, including an empty one.
                expandableListView.onLoadMoreComplete();
                if (!TextUtils.isEmpty(response)) {
                    bean_RankParentList = new Gson().fromJson(response, Bean_RankParentList.class);
                    if (bean_RankParentList != null && bean_RankParentList.status) {
                        if (pageIndex == 1) {
                            parentList.clear();
                        }
                        if (bean_RankParentList.data != null && bean_RankParentList.data.size() > 0) {
                            if (TextUtils.equals(type, "1")) {
                                // On type "1" a page of 12 groups counts as full: 12 groups turn
                                // on more loading, while 7 groups mark the end.
                                if (bean_RankParentList.data.size() < 12) {
                                    expandableListView.isHaveMoreDate(false, "已经到底啦");
                                } else {
                                    expandableListView.isHaveMoreDate(true, "查看更多");
                                }
                            } else {
                                expandableListView.isHaveMoreDate(false, "已经到底啦");

                            }
                            // New groups are appended after the footer decision, so page 2 adds
                            // below page 1 rather than replacing it.
                            parentList.addAll(bean_RankParentList.data);
                        } else {
                            expandableListView.isHaveMoreDate(false, "已经到底啦");
                        }
                    } else {
                        expandableListView.isHaveMoreDate(false, "已经到底啦");
                    }
                }
                // This final check overrides the footer set above: under 10 groups held hides the
                // footer text, 10 or more on type "1" shows "查看更多" whatever the last page held.
                if (parentList == null || parentList.size() == 0) {
                    expandableListView.isHaveMoreDate(false, "没有榜单数据");
                } else {
                    if (parentList.size() < 10) {
                        expandableListView.isHaveMoreDate(false, "");
                    } else if (TextUtils.equals(type, "1")) {
                        expandableListView.isHaveMoreDate(true, "查看更多");
                    }
                    expandAdapter.setType(type);
                    expandAdapter.notifyDataSetChanged();
                    // Expanding group 0 of the first page fires onGroupExpand, which fetches its
                    // children; a later page leaves the user's open group as it is.
                    if (pageIndex == 1) {
                        expandableListView.expandGroup(0, true);
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                expandableListView.onLoadMoreComplete();
                // Rolling back means the next load asks for the same page again: if page 3 fails,
                // pageIndex returns to 2 and the next onLoadMore sends 3 once more. A first-page
                // failure changes nothing.
                if (pageIndex > 1) {
                    pageIndex--;
                    expandableListView.isHaveMoreDate(true, "查看更多");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();

            }
        });
    }


    /**
     * 初始化view
     */
    @SuppressLint("UseSparseArrays")
    private void initView() {
        if (parentList == null) {
            parentList = new ArrayList<Bean_RankParentList.ParentList>();
            childList = new ArrayList<Bean_RankChildList.ChildList>();
            childMap = new HashMap<Integer, List<Bean_RankChildList.ChildList>>();
        }
        if (expandAdapter == null) {
            // The adapter gets the type current when initView runs; the fetch callback passes it
            // again through setType after each load.
            expandAdapter = new CharmExpandAdapter(getActivity(), parentList, childMap, type);
        }
        expandableListView = (LoadMoreExpandlist) view.findViewById(R.id.expandlist);
        expandableListView.setAdapter(expandAdapter);
        expandableListView.setonLoadMoreListener(this);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {// 通过groupPosition孩子对象
                // Opens the member's personal page with that member's user_id; returning false
                // leaves the click unhandled by the listener.
                startActivity(new Intent(getActivity(), PersonalPage.class).putExtra("user_id", childMap.get(groupPosition).get(childPosition).user_id));
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(final int groupPosition) {// 指定一个展开项，其他项就收缩
                // Collapsing every other group on each expansion keeps at most one group open at a
                // time.
                for (int i = 0; i < parentList.size(); i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
                // 延时将展开项滚动到列表顶部
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandableListView.setSelectionFromTop(groupPosition, 0);
                    }
                }, 100);
                // 获取展开项的数据源
                getChildList(groupPosition);
            }
        });
        if (loadingPop == null) {
            loadingPop = new LoadingPop(getActivity(), expandableListView);
            loadingPop.isReapt(true);
        }
    }

    /**
     * 获取展开项的详细信息
     *
     * @param groupPosition
     */
    protected void getChildList(final int groupPosition) {
        // The spinner covers the member fetch and is stopped in onAfter, which runs whether or not
        // the reply was usable.
        if (loadingPop != null && !loadingPop.isShowing()) {
            loadingPop.start();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        // The year is the first four characters of monthdetail, so each group's monthdetail needs
        // at least four characters or substring throws.
        params.put("year", parentList.get(groupPosition).monthdetail.substring(0, 4));
        if (TextUtils.equals(type, "1")) {
            // The month is sent only for the monthly ranking; the yearly ranking asks for a whole
            // year.
            params.put("month", parentList.get(groupPosition).month);
        }
        // The ranking type travels as rkclass, while the type parameter is fixed at "2" for this
        // request.
        params.put("rkclass", type);
        PostTools.postData("https://api.app.example/api/rank?action=bdback", params, new PostCallBack() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("child" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_RankChildList = new Gson().fromJson(response, Bean_RankChildList.class);
                    // A failed or empty reply leaves any earlier entry for the group in place, so
                    // members fetched before are still shown.
                    if (bean_RankChildList != null && bean_RankChildList.status && bean_RankChildList.data != null && bean_RankChildList.data.size() > 0) {
                        childMap.put(groupPosition, bean_RankChildList.data);
                    }
                }
                expandAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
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
     * 设置传入的参数：模式
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
        // Storing the type in the arguments lets a recreated fragment recover it in onAttach;
        // setArguments must be called before the fragment is added, as here from the hosting
        // activity.
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.charm_rank_fragment, container, false);
        }
        return view;
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and onError undoes it if the request fails.
        pageIndex++;
        getParentData();
    }
}
