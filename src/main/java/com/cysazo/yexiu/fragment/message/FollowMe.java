/*
 * Shows everyone who follows the current user, fetched in one attention-list request (type 1, up
 * to 10000 rows), and copies each person into the chat contact list. getFollow fills personList,
 * which the adapter shares, and then tells recyView whether more can load. A row tap either
 * returns the friend id to the caller after a confirm pop (when started with isAsk) or opens
 * PersonalPage, and a returned OK drops that row. The follow button posts addattention and removes
 * the row at once. LoadingPop starts on the first window focus and stops in the request's onAfter.
 */
package com.cysazo.yexiu.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.hyphenate.easeui.domain.EaseUser;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ContactFollowListAdapter;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.chat.DemoHelper;
import com.cysazo.yexiu.dialog.AskGoodsConfirmPop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class FollowMe extends BaseActivity {

    private LoadMoreRecyclerView recyView;
    private ContactFollowListAdapter followAdapter;
    private LoadingPop loadingPop;
    /**
     * The adapter is built on this same list object, so rows are added and removed here in place
     * and recyView is then notified.
     */
    private List<Bean_ContactPerson.ContactPerson> personList;
    /**
     * Nothing in this class changes it, so the pageIndex == 1 check in getFollow always clears the
     * list before adding.
     */
    private int pageIndex = 1;
    /**
     * Only used to judge hasMore. Matches the up to 10000 rows the request asks for.
     */
    private int pageSize = 10000;
    private Bean_ContactPerson bean_ContactPerson;
    private boolean hasMore;
    /**
     * Position of the row opened in PersonalPage, kept so onActivityResult can remove that same
     * row.
     */
    private int selectPos = 0;
    private boolean isAsk = false;
    private String goodsUrl;
    private String notify;
    /**
     * Only gates the success pop in addFollow; nothing in this class sets it to true.
     */
    private boolean isShow = false;
    /**
     * Grows across calls to saveUserToDb and is not cleared, so each update passes every user
     * added so far.
     */
    private List<EaseUser> userList;
    private boolean loadingStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_title);
        // Extras are read before initView because the click listener built there uses goodsUrl,
        // notify and isAsk; absent strings are null and isAsk defaults to false.
        goodsUrl = getIntent().getStringExtra("goodsUrl");
        notify = getIntent().getStringExtra("notify");
        isAsk = getIntent().getBooleanExtra("isAsk", false);
        initView();
        // Runs after initView, since the callbacks use recyView, personList and loadingPop.
        getFollow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The spinner starts only on the first focus gain, while the single request is running.
        // onAfter of the request stops it if it is still showing.
        if (hasFocus && !loadingStarted) {
            loadingStarted = true;
            loadingPop.start();
        }
    }

    private void getFollow() {

        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        params.put("type", "1");
        // The page number is fixed at "1" here; the pageIndex field is not sent.
        params.put("pageindex", "1");
        params.put("pagesize", "10000");

        PostTools.postData("https://api.app.example/api/Member/?action=attentionbylist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("myFollow" + response);
                if (TextUtils.isEmpty(response)) {
                    // An empty response ends load-more at once and shows the end notice, leaving
                    // the list as it was.
                    recyView.notifyMoreFinish(false);
                    recyView.setCanLoadNofity("已经到底啦");
                } else {
                    bean_ContactPerson = new Gson().fromJson(response, Bean_ContactPerson.class);
                    if (bean_ContactPerson != null && bean_ContactPerson.status) {
                        if (bean_ContactPerson.data != null && bean_ContactPerson.data.size() > 0) {
                            // Runs before the list is touched; it reads bean_ContactPerson.data,
                            // which was just set from this response.
                            saveUserToDb();
                            if (pageIndex == 1) {
                                personList.clear();
                            }
                            personList.addAll(bean_ContactPerson.data);
                            // A response shorter than pageSize (10000) means there is nothing more
                            // to load.
                            if (bean_ContactPerson.data.size() < pageSize) {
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
                    // The footer appears only past 10 rows: with 8 rows it is hidden; with 12 rows
                    // and hasMore false it shows the end notice.
                    if (personList.size() > 10) {
                        recyView.setVisiableBottom(true);
                        if (!hasMore) {
                            recyView.setCanLoadNofity("已经到底啦");
                        }
                    } else {
                        recyView.setVisiableBottom(false);
                    }
                    recyView.notifyMoreFinish(hasMore);
                }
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
        });
    }

    protected void saveUserToDb() {
        // Each row becomes an EaseUser keyed by friend_id, with the avatar made from the image
        // host plus headUrl, so every row needs a non-null user_info.
        for (int i = 0; i < bean_ContactPerson.data.size(); i++) {
            EaseUser easeUser = new EaseUser(bean_ContactPerson.data.get(i).friend_id);
            easeUser.setAvatar("http://img.app.example" + bean_ContactPerson.data.get(i).user_info.headUrl);
            easeUser.setNick(bean_ContactPerson.data.get(i).user_info.nick_name);
            easeUser.setInitialLetter(bean_ContactPerson.data.get(i).initial);
            userList.add(easeUser);
        }
        // The whole accumulated userList is handed to the chat helper, not only this response's
        // rows.
        DemoHelper.getInstance().updateContactList(userList);
    }

    private void initView() {
        userList=new ArrayList<>();
        initTitle("关注我的人", "", -1);
        personList = new ArrayList<>();
        followAdapter = new ContactFollowListAdapter(personList, this, false);
        followAdapter.setOnItemClickLitener(new ContactFollowListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                // With isAsk, a tap asks for confirmation and then ends this screen with a result
                // instead of opening a profile.
                if (isAsk) {
                    AskGoodsConfirmPop askForGoods = new AskGoodsConfirmPop(FollowMe.this, goodsUrl, recyView);
                    if (!TextUtils.isEmpty(notify)) {
                        askForGoods.setNotify(notify);
                    }
                    askForGoods.showPop();
                    askForGoods.setOnConfirmListener(new AskGoodsConfirmPop.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Hands the tapped person's friend_id back to the starting activity
                            // under the "id" extra.
                            setResult(RESULT_OK, new Intent().putExtra("id", personList.get(position).friend_id));
                            finish();
                        }
                    });
                } else {
                    // Request code 0 is the one onActivityResult checks before removing selectPos.
                    startActivityForResult(new Intent(FollowMe.this, PersonalPage.class).putExtra("user_id", personList.get(position).friend_id), 0);
                    selectPos = position;
                }
            }

            @Override
            public void onFollow(View view, int positon) {
                // addFollow is called before the removal because it reads the row at this position
                // while building its parameters.
                addFollow(positon);
                personList.remove(positon);
                recyView.notifyRemove(positon);
            }
        });

        recyView = (LoadMoreRecyclerView) findViewById(R.id.recy_load_more);
        recyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyView.setItemAnimator(new DefaultItemAnimator());
        // Auto load-more is enabled, but no LoadMoreListener is set here, so the single getFollow
        // call is the only fetch.
        recyView.setAutoLoadMoreEnable(true);
        recyView.setAdapter(followAdapter);
        recyView.setVisiableBottom(false);
        recyView.notifyMoreFinish(false);
        recyView.setHeaderEnable(false);
        // Created last and anchored on recyView; onWindowFocusChanged and the request callback
        // both use it.
        loadingPop = new LoadingPop(this, recyView);
    }

    protected void addFollow(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        // The friend id comes from the row's user_info.id, while "id" is the row's own id.
        params.put("friend_id", personList.get(position).user_info.id);
        params.put("id", personList.get(position).id);
        params.put("type", "1");
        PostTools.postData("https://api.app.example/api/Member/?action=addattention", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-boolean status throws JSONException, which the catch
                        // below logs; no pop is shown then.
                        if (jsonObject.getBoolean("status")) {
                            if (!isShow) {
                                new PostResultPop(FollowMe.this, recyView, R.drawable.icon_right, "你们已成为好友!", "").showPop();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a spinner that is showing gets the lifecycle calls; the null check covers calls
        // before initView.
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
    public void yeClick(View v) {
        super.yeClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile page reported a change: drop the opened person from the list
        if (data != null && resultCode == RESULT_OK && requestCode == 0) {
            personList.remove(selectPos);
            recyView.notifyRemove(selectPos);
        }
    }
}
