/*
 * Shows paged party search results for a keyword in a load-more list and opens a party detail
 * screen for a tapped row. A host calls getData, which resets to page 1 and posts the search after
 * a 100 ms timer; reaching the list end calls onLoadMore, which advances the page and posts again.
 * Replies whose page or keyword no longer match the current state are ignored, page 1 replaces the
 * rows, and a page shorter than pageSize stops paging. The layout is inflated once and reused, so
 * onCreateView must run before onActivityCreated, which reads it in initView.
 */
package com.cysazo.yexiu.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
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
import com.cysazo.yexiu.show.ThemePartyDetial;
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
 * A simple {@link Fragment} subclass.
 */
public class CityPartyResultFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener {

    private LoadMoreRecyclerView recyleShop;

    /**
     * 1-based page sent to the server; onLoadMore raises it, getData resets it, and a failed later
     * page steps it back.
     */
    private int pageIndex = 1;
    /**
     * Rows requested per page; a shorter reply is treated as the last page.
     */
    private int pageSize = 15;
    /**
     * Shared with the adapter and changed in place so the adapter always sees the same list.
     */
    private List<Bean_PartyList.PartyList> partyList;
    /**
     * True only when the last accepted page came back full, e.g. 15 of 15 rows.
     */
    private boolean hasMore;
    private LoadingPop loadingPop;
    private Bean_PartyList bean_PartyList;
    private NewCityPartyListAdapter cityListAdapter;
    /**
     * Current keyword; each reply is checked against the keyword it was sent with.
     */
    private String keyWords;
    /**
     * Cached root so a recreated view reuses the same layout and list.
     */
    private View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * List and adapter are built once, so loaded rows survive repeat calls; the listener and list
     * setup are reapplied each time.
     */
    private void initView() {
        if (partyList == null) {
            partyList = new ArrayList<>();
        }
        if (cityListAdapter == null) {
            cityListAdapter = new NewCityPartyListAdapter(partyList, this);
        }
        cityListAdapter.setOnItemClickLitener(new NewCityPartyListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ThemePartyDetial.class);
                // Position indexes partyList directly, which lines up with the rows because the
                // adapter shares the list.
                intent.putExtra("id", partyList.get(position).id);
                startActivity(intent);
            }
        });


        recyleShop = (LoadMoreRecyclerView) view.findViewById(R.id.recy_view);
        recyleShop.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyleShop.setItemAnimator(new DefaultItemAnimator());
        recyleShop.setLoadMoreListener(this);
        recyleShop.setAdapter(cityListAdapter);

        // Footer hidden until a reply leaves more than four rows.
        recyleShop.setVisiableBottom(false);
        recyleShop.setAutoLoadMoreEnable(true);

        // The loading popup is created once and anchored to the list.
        if (loadingPop == null) {
            loadingPop = new LoadingPop(getActivity(), recyleShop);
            loadingPop.isReapt(true);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.shop_search_result, container, false);
        }
        return view;
    }

    @Override
    public void onLoadMore() {

        // Page advanced before sending; onError rolls it back on failure.
        pageIndex++;
        getSearchTheme();
    }

    public void getData(String keyWords) {
        // Resetting page and keyword first makes replies from an earlier search fail the staleness
        // check.
        pageIndex = 1;
        this.keyWords = keyWords;
        // The search is posted from a one-shot 100 ms timer; onTick does nothing.
        new CountDownTimer(100,100){

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getSearchTheme();
            }
        }.start();
    }

    /**
     * 获取搜索有关派对数据
     */
    private void getSearchTheme() {

        // The popup appears only for page 1; later pages use the list's load-more footer.
        if (loadingPop != null && !loadingPop.isShowing()&&pageIndex==1) {
            loadingPop.start();
        }
        Map<String, String> params = new HashMap<>();
        // Category is fixed at 2 here, unlike the other result screens that pass it in.
        params.put("type", "2");
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("code", keyWords);
        params.put("longitude", AppPrefrence.getLng(getActivity()));
        params.put("latitude", AppPrefrence.getLat(getActivity()));
        params.put("siteid", AppPrefrence.getCityId(getActivity()));

        params.put("pageSize", pageSize + "");
        params.put("pageIndex", pageIndex + "");
        // Snapshot of page and keyword at send time, compared when the reply arrives.
        final int requestPage = pageIndex;
        final String requestKey = keyWords;

        PostTools.postData("https://api.nightapp.example/api/search?action=search", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // Drops superseded replies, e.g. page 2 for "a" arriving after getData("b") reset
                // the page to 1.
                if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyWords)) {
                    return;
                }

                // Page 1 replaces existing rows; later pages append.
                if (pageIndex == 1) {
                    partyList.clear();
                }
                Tools.debug("search" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_PartyList = new Gson().fromJson(response, Bean_PartyList.class);
                    if (bean_PartyList != null && bean_PartyList.status) {
                        if (bean_PartyList.data != null && bean_PartyList.data.size() > 0) {
                            partyList.addAll(bean_PartyList.data);
                            // With pageSize 15, 15 rows allow another load and 9 rows stop paging.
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

                    // An empty body ends paging but still runs the footer updates below.
                    hasMore = false;
                }

                // More than four rows shows the footer, with the end text once nothing more
                // remains; four or fewer hides it.
                if (partyList.size() > 4) {
                    recyleShop.setVisiableBottom(true);
                    if (!hasMore) {
                        recyleShop.setCanLoadNofity("已经到底啦");
                    }
                } else {
                    recyleShop.setVisiableBottom(false);
                }

                // No rows at all clears the footer text.
                if (partyList.size() == 0) {
                    recyleShop.setCanLoadNofity("");
                }
                // Finishes the current load and tells the list whether to allow more.
                recyleShop.notifyMoreFinish(hasMore);
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyWords)) {
                    return;
                }
                // A failed later page is rolled back so the next scroll retries it; page 1 stays
                // at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Paging keeps the state of the last accepted reply.
                recyleShop.notifyMoreFinish(hasMore);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();

                // Stops the popup once the request finishes, if it is showing.
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });


    }
}
