/*
 * Activity that lists the articles of one category, with its id, title and search type read from
 * the Intent. getShowData posts the category and page, then flattens each returned group's
 * articlelist into starList, copying the group's date onto its first article. The spinner starts
 * on the first window focus, stops in the request's onAfter, and is paused and resumed with the
 * activity. Tapping an article opens WebViewActivity with detail and share addresses built from
 * the article id. The search menu item passes type on to SearchMain.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.PartyShowListAdapter;
import com.cysazo.yexiu.bean.Bean_PartyShow;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.search.SearchMain;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class HighStrategy extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener, LoadMoreRecyclerView.LoadMoreListener {
    private LoadMoreRecyclerView personListView;
    private LoadingPop loadingPop;
    /**
     * type defaults to 3 and is overwritten from the Intent; in this class it is only passed on to
     * the search screen.
     */
    private int pageIndex = 1, pageSize = 10, type = 3;
    private Toolbar toolBar;
    private PartyShowListAdapter partyShowAdapter;
    private List<Bean_PartyShow.ArticleList> starList;
    private Bean_PartyShow bean_PartyShow;
    private String id, title;
    /**
     * Whether another page may exist. Here it depends only on whether the last page returned any
     * groups.
     */
    private boolean hasMore = false;
    /**
     * Guards the single spinner start in onWindowFocusChanged.
     */
    private boolean firstFocus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high_strategy);
        // The extras are read before initView because initView writes title into the header.
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 3);
        initView();
        getShowData();
    }

    private void getShowData() {
        // With no category id, no request is sent and the list stays empty.
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> maps = new HashMap<>();
            maps.put("category_id", id);
            maps.put("pageIndex", pageIndex + "");
            PostTools.postData("https://api.partyapp.example/api/Index/?action=articlelist",
                    maps, new PostCallBack() {
                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            Tools.debug("show" + response);
                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                bean_PartyShow = gson.fromJson(response, Bean_PartyShow.class);
                                if (bean_PartyShow != null && bean_PartyShow.status) {
                                    if (bean_PartyShow.data != null) {
                                        // Unlike the page-size test in the other lists, any
                                        // non-empty page keeps paging on. For example, a page with
                                        // 3 groups sets hasMore true, and only a page with 0
                                        // groups ends it.
                                        hasMore = !bean_PartyShow.data.isEmpty();
                                        // The clear sits inside the data branch, so a page-one
                                        // reply that fails or has no data keeps the old articles.
                                        if (pageIndex == 1) {
                                            starList.clear();
                                        }
                                        for (int i = 0; i < bean_PartyShow.data.size(); i++) {
                                            // Assumes each group has at least one article. Only
                                            // that first article receives the group's date, and
                                            // the others keep what the parser gave them.
                                            bean_PartyShow.data.get(i).articlelist.get(0).date = bean_PartyShow.data.get(i).date;
                                            starList.addAll(bean_PartyShow.data.get(i).articlelist);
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
                            // The footer shows past 2 articles and is hidden at 2 or fewer, so a
                            // short list has no end marker.
                            if (starList.size() > 2) {
                                personListView.setVisiableBottom(true);
                                if (!hasMore) {
                                    personListView.setCanLoadNofity("已经到底啦");
                                }
                            } else {
                                personListView.setVisiableBottom(false);
                            }
                            personListView.notifyMoreFinish(hasMore);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            super.onError(call, e);
                            // Undoes the increment from onLoadMore so the same page is asked for
                            // again next time; page one is never lowered.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            personListView.notifyMoreFinish(hasMore);
                        }

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Stops the spinner only if it is showing, because load-more requests
                            // never start it.
                            if (loadingPop != null && loadingPop.isShowing()) {
                                loadingPop.stop();
                            }
                        }
                    });
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.txt_title)).setText(title);
        findViewById(R.id.ll_want).setVisibility(View.GONE);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.icon_back_gray);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolBar.setOnMenuItemClickListener(this);
        starList = new ArrayList<>();
        // starList is created just before the adapter that is given it; getShowData fills this
        // same object.
        partyShowAdapter = new PartyShowListAdapter(starList, this);
        partyShowAdapter.setOnItemClickLitener(new PartyShowListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(HighStrategy.this, WebViewActivity.class);
                intent.putExtra("title", title);
                // The content extra carries the article's title, and the title extra carries the
                // category title from the Intent.
                intent.putExtra("content", starList.get(position).title);
                // The detail and share addresses differ only in path, and each ends with the
                // article id.
                intent.putExtra("url", "https://api.partyapp.example/content/articledetail/" + starList.get(position).id);
                intent.putExtra("shareUrl", "https://api.partyapp.example/content/articleshare/"+ starList.get(position).id);
                intent.putExtra("img", starList.get(position).img_url);
                intent.putExtra("isShare", true);
                startActivity(intent);
            }
        });
        personListView = (LoadMoreRecyclerView) findViewById(R.id.recy_show_list);
        personListView.setLayoutManager(new LinearLayoutManager(HighStrategy.this, LinearLayoutManager.VERTICAL, false));
        personListView.setItemAnimator(new DefaultItemAnimator());
        personListView.setAdapter(partyShowAdapter);
        personListView.setAutoLoadMoreEnable(true);
        personListView.setLoadMoreListener(this);
        // The spinner is only created here; it is started in onWindowFocusChanged.
        loadingPop = new LoadingPop(this, personListView);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getShowData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain, not when coming back from the detail or search screen.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            loadingPop.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State is forwarded to the spinner only while it is showing; the same holds in onPause.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_star_show, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the search item is handled; the chosen type goes on to SearchMain.
        if (item.getItemId() == R.id.star_search) {
            Intent intent = new Intent(HighStrategy.this, SearchMain.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
        // Returns false, which reports the click as not consumed.
        return false;
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onError rolls it back on failure.
        pageIndex ++;
        getShowData();
    }
}
