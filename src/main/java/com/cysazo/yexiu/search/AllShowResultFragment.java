/*
 * Shows paged search results for a keyword and content category in a load-more list, and opens a
 * web page for a tapped row. A host calls getData, which resets to page 1 and, after a 100 ms
 * timer, posts the search; reaching the list end calls onLoadMore, which advances the page and
 * posts again. Each reply is dropped unless its page and keyword still match the current ones,
 * page 1 replaces the rows, and a page shorter than pageSize ends paging. The layout is inflated
 * once and reused, and initView reads it, so onCreateView must run before onActivityCreated.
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
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.SearchShowListAdapter;
import com.cysazo.yexiu.bean.Bean_SearchShow;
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
 * A simple {@link Fragment} subclass.
 */
public class AllShowResultFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener {


    private LoadMoreRecyclerView recyleShop;
    /**
     * Shared with the adapter; it is cleared and appended in place so the adapter keeps the same
     * instance.
     */
    private List<Bean_SearchShow.SearchList> starList;
    /**
     * Rows asked for per page; a reply with fewer rows is taken as the last page.
     */
    private int pageSize = 15;
    /**
     * 1-based page sent to the server; raised by onLoadMore, reset by getData, and stepped back
     * when a later page fails.
     */
    private int pageIndex = 1;
    private LoadingPop loadingPop;
    /**
     * Whether the last accepted page was full, e.g. 15 of 15 rows sets true, 9 of 15 sets false.
     */
    private boolean hasMore;
    private Bean_SearchShow bean_PartyShow;
    private SearchShowListAdapter partyShowAdapter;
    /**
     * Current keyword; also compared against each reply's snapshot to discard stale replies.
     */
    private String keyString;
    private String title;
    /**
     * Category sent as the "type" parameter; starts at 3 and getData overwrites it.
     */
    private int type = 3;
    /**
     * Cached root so a recreated view hierarchy reuses the same inflated layout and list.
     */
    private View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    /**
     * List and adapter are created only once, so loaded rows survive a repeat call; the click
     * listener and list setup are applied again each time.
     */
    private void initView() {
        if (starList == null) {
            starList = new ArrayList<>();
        }
        if (partyShowAdapter == null) {
            partyShowAdapter = new SearchShowListAdapter(starList, getActivity());
        }

        partyShowAdapter.setOnItemClickLitener(new SearchShowListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("isShare", true);
                // Positions index straight into starList, which matches the rows because the
                // adapter shares this list.
                intent.putExtra("content", starList.get(position).title);
                intent.putExtra("url", "https://api.nightapp.example/content/articledetail/" + starList.get(position).id);
                startActivity(intent);

            }
        });


        recyleShop = (LoadMoreRecyclerView) view.findViewById(R.id.recy_view);
        recyleShop.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyleShop.setItemAnimator(new DefaultItemAnimator());
        recyleShop.setLoadMoreListener(this);
        recyleShop.setAdapter(partyShowAdapter);
        // Footer stays hidden until a reply leaves more than four rows.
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
        // The page is advanced before the request; onError undoes it if the request fails.
        pageIndex++;
        getsearchShow();
    }

    public void getData(String keyWords, int type) {
        Tools.debug("type-->" + type);
        // Types 3, 4 and 5 set the title; any other value keeps the previous title but is still
        // sent as the type.
        switch (type) {
            case 3:
                title = "活动秀";

                break;
            case 4:
                title = "嗨攻略";

                break;
            case 5:
                title = "夜咖秀";

                break;
        }
        // Resetting page and keyword before the request makes replies still in flight for the old
        // search fail the staleness check.
        pageIndex = 1;
        keyString = keyWords;
        this.type = type;

        // The search is posted from a one-shot 100 ms timer instead of right away; onTick does
        // nothing.
        new CountDownTimer(100,100){

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getsearchShow();
            }
        }.start();

    }


    private void getsearchShow() {

        // The popup shows only for page 1; later pages rely on the list's load-more footer.
        if (loadingPop != null && !loadingPop.isShowing()&&pageIndex==1) {
            loadingPop.start();
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("code", keyString);
        params.put("longitude", AppPrefrence.getLng(getActivity()));
        params.put("latitude", AppPrefrence.getLat(getActivity()));
        params.put("siteid", AppPrefrence.getCityId(getActivity()));

        params.put("pageSize", pageSize + "");
        params.put("pageIndex", pageIndex + "");
        // Snapshot of page and keyword at send time, checked when the reply arrives.
        final int requestPage = pageIndex;
        final String requestKey = keyString;


        PostTools.postData("https://api.nightapp.example/api/search?action=search", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // Drops superseded replies, e.g. page 2 for "a" arriving after getData("b") reset
                // the page to 1.
                if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyString)) {
                    return;
                }

                // Page 1 replaces the rows; later pages append.
                if (pageIndex == 1) {
                    starList.clear();
                }
                Tools.debug("search" + response);
                // An empty body ends paging and shows the end text without changing hasMore or the
                // footer visibility.
                if (TextUtils.isEmpty(response)) {
                    recyleShop.notifyMoreFinish(false);
                    recyleShop.setCanLoadNofity("已经到底啦");

                } else {
                    bean_PartyShow = new Gson().fromJson(response, Bean_SearchShow.class);
                    if (bean_PartyShow != null && bean_PartyShow.status) {
                        if (bean_PartyShow.data != null && bean_PartyShow.data.size() > 0) {
                            starList.addAll(bean_PartyShow.data);
                            // With pageSize 15, a 15-row page allows another load and a 9-row page
                            // stops paging.
                            if (bean_PartyShow.data.size() < pageSize) {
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


                    // More than four rows shows the footer, which reads the end text once there
                    // are no more pages; four or fewer hides it.
                    if (starList.size() > 4) {
                        recyleShop.setVisiableBottom(true);
                        if (!hasMore) {
                            recyleShop.setCanLoadNofity("已经到底啦");
                        }
                    } else {
                        recyleShop.setVisiableBottom(false);
                    }

                    // No rows at all clears the footer text.
                    if (starList.size() == 0) {
                        recyleShop.setCanLoadNofity("");
                    }
                    // Ends the current load and tells the list whether further onLoadMore calls
                    // are allowed.
                    recyleShop.notifyMoreFinish(hasMore);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyString)) {
                    return;
                }
                // A failed later page rolls the page back so the next scroll asks for the same
                // page again; page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Paging keeps the state from the last accepted reply.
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
