/*
 * Pages through shops for the saved city and location, and returns the tapped shop's details to
 * the caller as a Bundle result. getShop posts the current pageIndex, and onRefresh and onLoadMore
 * set pageIndex before calling it. A response replaces the list on page 1 and is appended on later
 * pages. hasMore is set from the page size and drives the load-more footer. The loading popup
 * waits for window focus and is stopped when a request ends.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SelectShopListAdapter;
import com.cysazo.yexiu.bean.Bean_FocusShop;
import com.cysazo.yexiu.bean.Bean_SelectShop;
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

public class SelectShop extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {

    private LoadMoreRecyclerView listView;
    private List<Bean_FocusShop> shopList;
    private SelectShopListAdapter shopListAdapter;
    private LoadingPop loadingPop;
    /**
     * pageIndex counts from 1. pageSize is sent to the server and is also used to decide hasMore.
     */
    private int pageIndex = 1, pageSize = 15;
    /**
     * Kept from the last response, and reported again when a request fails.
     */
    private boolean hasMore;
    private boolean shopLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_shop);
        initView();
        getShop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The isShowing check stops repeated focus gains from starting the popup twice.
        if (hasFocus && !shopLoaded && !loadingPop.isShowing())
            loadingPop.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onPause();
        }
    }

    //--------------获取店铺列表----------------
    private void getShop() {
        Map<String, String> params = new HashMap<>();
        // The site id is the city saved by SelectCity, and the coordinates are the stored
        // location.
        params.put("siteid", AppPrefrence.getCityId(this));
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize", "" + pageSize);
        params.put("longitude", AppPrefrence.getLng(this));
        params.put("latitude", AppPrefrence.getLat(this));
        PostTools.postData("https://api.nightapp.example/api/Store?action=storesearch", params, new PostCallBack() {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }


            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Steps back one page so that the next load-more asks for the failed page again.
                // Example: loading page 3 fails, pageIndex returns to 2, and the next onLoadMore
                // requests page 3 again. Page 1 is never lowered.
                if (pageIndex > 1)
                    pageIndex--;
                listView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Set after a request ends, whatever its outcome.
                shopLoaded = true;
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("夜查查--index--" + response);

                if (!TextUtils.isEmpty(response)) {
                    Bean_SelectShop info = null;

                    try {
                        info = new Gson().fromJson(response, Bean_SelectShop.class);
                    } catch (JsonParseException e) {
                        info = null;
                    }

                    if (info != null && info.status) {
                        if (info.data != null && info.status) {
                            // Page 1, from onCreate or onRefresh, replaces the list; later pages
                            // are appended.
                            if (pageIndex == 1)
                                shopList.clear();
                            shopList.addAll(info.data);
                            // A short page marks the end. With pageSize 15, a page of 15 items
                            // sets hasMore to true and a page of 9 sets it to false. A final page
                            // of exactly 15 items still allows one more load-more.
                            if (info.data.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        } else {
                            // A response with a true status but no data ends paging.
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
                    }
                }
                // The footer appears only when more than 6 shops are listed. It then shows an end
                // notice once hasMore is false.
                if (shopList.size() > 6) {
                    listView.setVisiableBottom(true);
                    if (!hasMore)
                        listView.setCanLoadNofity("已经到底啦");
                }
                // This also runs for an empty response, and then reports the previous hasMore.
                listView.notifyMoreFinish(hasMore);
            }
        });

    }

    private void initView() {
        initTitle("发起活动", "", -1);

        shopList = new ArrayList<>();
        shopListAdapter = new SelectShopListAdapter(shopList, this);
        listView = (LoadMoreRecyclerView) findViewById(R.id.recy_shop);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLoadMoreListener(this);
        listView.setAdapter(shopListAdapter);
        listView.setVisiableBottom(false);
        // The footer starts hidden, with no more pages, until the first response arrives.
        listView.notifyMoreFinish(false);

        shopListAdapter.setOnItemClickLitener(new SelectShopListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
               Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The district name is returned under "address", and the id is returned as a
                // string.
                bundle.putString("name", shopList.get(position).store_name);
                bundle.putString("address", shopList.get(position).district_name);
                bundle.putString("lat", shopList.get(position).latitude);
                bundle.putString("lng", shopList.get(position).longitude);
                bundle.putString("id",""+ shopList.get(position).id);
                intent.putExtra("shop",bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        loadingPop = new LoadingPop(this, listView);
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
    }


    @Override
    public void onRefresh() {
        // Resets to the first page, so that the response clears the old list.
        pageIndex = 1;

        getShop();
    }

    @Override
    public void onLoadMore() {
        // Advances before requesting. onError undoes this step if the request fails.
        pageIndex++;
        getShop();
    }
}
