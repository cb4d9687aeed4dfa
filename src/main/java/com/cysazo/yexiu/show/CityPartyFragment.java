/*
 * Shows a paged list of city parties, fetched by POST and parsed with Gson into partyList, which
 * the adapter and the item clicks both read. onActivityCreated sets up the list view and loads
 * page one only when no rows are held yet. onRefresh resets pageIndex to 1 and onLoadMore advances
 * it, and both then call the same loader. Its callback clears the rows on page one, appends the
 * new page, and works out hasMore from the page size, which it hands to the list through
 * notifyMoreFinish. Values passed to setType and setLoadingPop are read each time a request is
 * built.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.NewCityPartyListAdapter;
import com.cysazo.yexiu.bean.Bean_PartyList;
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

/**
 * 同城局
 */

public class CityPartyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    /**
     * Root view inflated in onCreateView; initView looks up the list inside it.
     */
    private View view;
    /**
     * Rows handed to the adapter when it is built; the response callback clears and appends to
     * this same object, and item clicks index into it.
     */
    private List<Bean_PartyList.PartyList> partyList;
    private LoadMoreRecyclerView xlistView;
    private NewCityPartyListAdapter cityListAdapter;
    private Bean_PartyList bean_PartyList;
    /**
     * pageIndex is 1-based. pageSize is not sent; it is only compared with the returned count to
     * decide whether another page may exist.
     */
    private int pageIndex = 1, pageSize = 10;
    private String type;
    private LoadingPop loadingPop;
    private boolean hasMore;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The field outlives a recreated view, so coming back with rows already loaded skips the
        // network call.
        if (partyList == null || partyList.size() == 0) {
            getPartyList();
        }
    }

    public void setLoadingPop(LoadingPop loadingPop) {
        this.loadingPop = loadingPop;
    }

    private void getPartyList() {
        // The spinner appears only for page-one loads such as the first load or a refresh, never
        // for load-more.
        if (loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {
            loadingPop.start();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("ptype", "2");
        maps.put("siteid", AppPrefrence.getCityId(getContext()));
        maps.put("pageIndex", pageIndex + "");
        maps.put("type", type);
        maps.put("longitude", AppPrefrence.getLng(getActivity()));
        maps.put("latitude", AppPrefrence.getLat(getActivity()));
        PostTools.postData("https://api.partyapp.example/api/Party/?action=partylist", maps, new PostCallBack() {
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

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Rolls the page back so a retry asks for the same page: if page 3 fails,
                // pageIndex returns to 2 and the next onLoadMore requests 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Passes the hasMore from the last good page, so paging stays as it was before the
                // failure.
                xlistView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("list" + response);
                // Cleared before parsing, so a page-one reply that is empty or has a false status
                // leaves the list empty rather than stale.
                if (pageIndex == 1) {
                    partyList.clear();
                }
                if (!TextUtils.isEmpty(response)) {
                    bean_PartyList = getPartyList(response);
                    if (bean_PartyList != null && bean_PartyList.status) {
                        if (bean_PartyList.data != null && bean_PartyList.data.size() > 0) {
                            partyList.addAll(bean_PartyList.data);
                            // A short page ends paging: 10 rows keeps hasMore true, while 7 rows
                            // sets it false.
                            if (bean_PartyList.data.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        } else {
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
                // The bottom footer is turned on only past 4 rows; with 4 or fewer it stays as
                // initView left it.
                if (partyList.size() > 4) {
                    xlistView.setVisiableBottom(true);
                    if (!hasMore) {
                        xlistView.setCanLoadNofity("已经到底啦");
                    }
                }
                xlistView.notifyMoreFinish(hasMore);
            }
        });
    }

    protected Bean_PartyList getPartyList(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, Bean_PartyList.class);
    }

    /**
     * The list and adapter are built once, so a recreated view gets a new RecyclerView over the
     * data already loaded.
     */
    private void initView() {
        if (partyList == null) {
            partyList = new ArrayList<>();
            cityListAdapter = new NewCityPartyListAdapter(partyList, this);
        }
        xlistView = (LoadMoreRecyclerView) view.findViewById(R.id.list_city_party);
        xlistView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        xlistView.setHasFixedSize(true);
        xlistView.setItemAnimator(new DefaultItemAnimator());
        xlistView.setAdapter(cityListAdapter);
        xlistView.setVisiableBottom(false);
        xlistView.setAutoLoadMoreEnable(true);
        xlistView.setLoadMoreListener(this);
        cityListAdapter.setOnItemClickLitener(new NewCityPartyListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ThemePartyDetial.class);
                // The position indexes partyList directly, the same list the adapter was built on.
                intent.putExtra("id", partyList.get(position).id);
                intent.putExtra("isCity", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so layout attributes on the layout's root are not applied.
        view = inflater.inflate(R.layout.city_party_fragment, null, false);
        return view;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onRefresh() {
        // Page one triggers the clear in the callback, so a refresh replaces the rows rather than
        // adding to them.
        pageIndex = 1;
        getPartyList();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onError undoes it if the call fails.
        pageIndex++;
        getPartyList();
    }
}
