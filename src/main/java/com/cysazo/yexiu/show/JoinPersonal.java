/*
 * Activity that lists the people who joined one item, chosen by the id and type from the Intent,
 * with a follow toggle on each row. getPerson posts the item id, the user id, the page and the
 * page size; type 1 picks the crowdfunding endpoint and any other value picks the party endpoint.
 * The row click flips is_friend at once and calls addFollow or cancelFollow, whose callbacks put
 * the old value back when the server rejects the change. Paging works as in the other lists:
 * onRefresh resets to page one, onLoadMore advances, and onError rolls back. The spinner starts on
 * the first window focus and stops in the list request's onAfter.
 */
package com.cysazo.yexiu.show;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.JoinPersonListAdapter;
import com.cysazo.yexiu.bean.Bean_JoinPerson;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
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

import org.json.JSONObject;

public class JoinPersonal extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    private LoadMoreRecyclerView personListView;
    private List<Bean_JoinPerson.JoinPerson> personList;
    private JoinPersonListAdapter personAdapter;
    /**
     * pageSize is sent with each request and also compared with the returned count to judge
     * whether more pages exist.
     */
    private int pageIndex = 1, pageSize = 15;
    private Bean_JoinPerson bean_JoinPerson;
    private LoadingPop loadingPop;
    private String id;
    /**
     * Selects the endpoint in getPerson: 1, the default, means crowdfunding, and anything else
     * means party.
     */
    private int type = 1;
    private boolean hasMore;
    /**
     * Makes the spinner start only once, in onWindowFocusChanged.
     */
    private boolean firstFocus = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_person);
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 1);
        initView();
        getPerson();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
            // loadingPop is set in initView during onCreate, before any focus change, so no null
            // check is needed. This runs only on the first focus gain.
            loadingPop.start();
        }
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

    private void getPerson() {
        Map<String, String>  maps = new HashMap<>();
        maps.put("pid", id);
        maps.put("user_id", AppPrefrence.getUserId(this));
        maps.put("pageIndex", pageIndex + "");
        maps.put("pageSize", pageSize + "");
        // Only the base changes with type. For example, type 2 keeps the party base and type 1
        // switches to crowdfunding, and both then get joinerlist appended.
        String url = "https://api.partyapp.example/api/Party/?action=";
        if (type == 1) {
            url = "https://api.partyapp.example/api/crowdfunding?action=";
        }
        PostTools.postData(url + "joinerlist", maps, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("joiner" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_JoinPerson = getJoinPerson(response);
                    if (bean_JoinPerson != null && bean_JoinPerson.status) {
                        if (bean_JoinPerson.data != null && bean_JoinPerson.data.size() > 0) {
                            // The clear happens only when the page has rows, so a page-one refresh
                            // that returns nothing keeps the earlier rows.
                            if (pageIndex == 1) {
                                personList.clear();
                            }
                            personList.addAll(bean_JoinPerson.data);
                            // A full page of 15 keeps hasMore true, while 12 rows ends paging.
                            if (bean_JoinPerson.data.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        } else {
                            hasMore = false;
                        }
                    }
                } else {
                    hasMore = false;
                }
                // The footer appears only after more than one page's worth: 15 rows keeps it
                // hidden, while 16 shows it.
                if (personList.size() > pageSize) {
                    personListView.setVisiableBottom(true);
                    if (!hasMore) {
                        personListView.setCanLoadNofity("已经到底啦");
                    }
                }
                personListView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Page one is never lowered; later pages step back so the next load-more retries
                // the page that failed.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Reuses the previous hasMore so a failed page does not end paging.
                personListView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops the spinner if it is showing; follow requests never touch it.
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    protected Bean_JoinPerson getJoinPerson(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, Bean_JoinPerson.class);
    }

    private void initView() {
        // Created before the adapter because the adapter is given this list.
        personList = new ArrayList<>();
        // initTitle runs first; the two lines after it restyle flTitle and txtTitle, which are
        // inherited from BaseActivity.
        initTitle("参加的人", "", -1);
        flTitle.setBackgroundColor(getResources().getColor(R.color.startBackground));
        txtTitle.setTextColor(getResources().getColor(R.color.white));
        personAdapter = new JoinPersonListAdapter(personList, this);
        personAdapter.setOnItemClickLitener(new JoinPersonListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, boolean isFollow) {
                // isFollow is the row's current state. The flag flips at once while the request
                // runs in the background. Its handler restores the old value if the server
                // reports failure or the reply cannot be read.
                if (isFollow) {
                    // The request takes the row position, and its callback reverts that same
                    // index, so the rows must not be reordered while it is pending.
                    cancelFollow(position);
                    personList.get(position).is_friend = false;
                    personListView.notifyChange(position);
                } else {
                    addFollow(position);
                    personList.get(position).is_friend = true;
                    personListView.notifyChange(position);
                }
            }
        });
        personListView = (LoadMoreRecyclerView) findViewById(R.id.recy_join_person);
        personListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        personListView.setHasFixedSize(true);
        personListView.setItemAnimator(new DefaultItemAnimator());
        personListView.setAdapter(personAdapter);
        personListView.setVisiableBottom(false);
        personListView.setAutoLoadMoreEnable(true);
        personListView.setLoadMoreListener(this);
        // The spinner is created here but started only in onWindowFocusChanged.
        loadingPop = new LoadingPop(this, personListView);
    }

    /**
     * Follows the row's user, identified by user.id and sent with the stored token; type is always
     * 1.
     */
    protected void addFollow(final int position) {
        Map<String, String> maps = new HashMap<>();
        maps.put("token", AppPrefrence.getToken(this));
        maps.put("friend_id", personList.get(position).user.id);
        maps.put("type", "1");
        PostTools.postData("https://api.partyapp.example/api/Member/?action=addattention", maps, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("unfollow" + response);
                // An empty reply changes nothing, so the row keeps the followed state set by the
                // click.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Any exception while parsing or reading the reply also sends the row
                        // back to not followed.
                        JSONObject object = new JSONObject(response);
                        // On a false status the server's msg is shown and the row goes back to not
                        // followed. If msg is missing, getString throws and the catch does the
                        // same revert.
                        if (object == null || !object.getBoolean("status")) {
                            new PostResultPop(JoinPersonal.this, personListView, R.drawable.icon_error,
                                    object.getString("msg"), "").showPop();
                            personList.get(position).is_friend = false;
                            personListView.notifyChange(position);
                        }
                    } catch (Exception e) {
                        personList.get(position).is_friend = false;
                        personListView.notifyChange(position);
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
            }
        });
    }

    /**
     * Mirror of addFollow for unfollowing: same fields, a different action, and a revert to
     * followed on failure.
     */
    protected void cancelFollow(final int position) {
        Map<String, String> maps = new HashMap<>();
        maps.put("token", AppPrefrence.getToken(this));
        maps.put("friend_id", personList.get(position).user.id);
        maps.put("type", "1");
        PostTools.postData("https://api.partyapp.example/api/Member/?action=unattention", maps, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("unfollow" + response);
                // An empty reply leaves the row in the not followed state set by the click.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object == null || !object.getBoolean("status")) {
                            new PostResultPop(JoinPersonal.this, personListView, R.drawable.icon_error,
                                    object.getString("msg"), "").showPop();
                            // Restores followed, the value the row had before the click.
                            personList.get(position).is_friend = true;
                            personListView.notifyChange(position);
                        }
                    } catch (Exception e) {
                        personList.get(position).is_friend = true;
                        personListView.notifyChange(position);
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
            }
        });
    }

    @Override
    public void yeClick(View view) {
        super.yeClick(view);
    }

    @Override
    public void onRefresh() {
        // Page one makes getPerson clear the rows once data arrives.
        pageIndex = 1;
        getPerson();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onError rolls it back if the call fails.
        pageIndex ++;
        getPerson();
    }
}
