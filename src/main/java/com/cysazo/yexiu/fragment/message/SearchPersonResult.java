package com.cysazo.yexiu.fragment.message;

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
import com.google.gson.JsonSyntaxException;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SearchPersontAdapter;
import com.cysazo.yexiu.bean.Bean_SearchPerson;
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

/**
 * 根据条件查询联系人的结果
 */
public class SearchPersonResult extends Fragment implements LoadMoreRecyclerView.LoadMoreListener {
    private View view;
    private LoadingPop loadingPop;
    private LoadMoreRecyclerView recyPerson;
    private SearchPersontAdapter personAdapter;
    private List<Bean_SearchPerson.SearchPerson> dataList;
    /**
     * pageIndex starts at 1. pageSize 15 is both the requested page size and the full-page mark
     * used to decide hasMore.
     */
    private int pageIndex = 1, pageSize = 15;
    private Bean_SearchPerson bean_SearchPerson;
    private boolean hasMore;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are created once per fragment instance, so a recreated view rebinds
        // to the same rows.
        if (dataList == null) {
            dataList = new ArrayList<>();
            personAdapter = new SearchPersontAdapter(dataList, getActivity());
        }
        recyPerson = (LoadMoreRecyclerView) view.findViewById(R.id.recy_load_more);
        recyPerson.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyPerson.setAutoLoadMoreEnable(true);
        recyPerson.setItemAnimator(new DefaultItemAnimator());
        recyPerson.setAdapter(personAdapter);
        recyPerson.setVisiableBottom(false);
        recyPerson.setLoadMoreListener(this);
        recyPerson.setAutoLoadMoreEnable(true);
        personAdapter.setOnItemClickLitener(new SearchPersontAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, boolean isFollow) {
                addFollow(position);
                dataList.remove(position);
                recyPerson.notifyRemove(position);
            }
        });
        if (loadingPop == null) {
            loadingPop = new LoadingPop(getActivity(), recyPerson);
            loadingPop.isReapt(true);
        }
    }

    /**
     * A failed status shows the server's msg in a popup. Parse errors are ignored, and the removed
     * row is not restored.
     */
    protected void addFollow(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("friend_id", dataList.get(position).id);
        params.put("type", "1");
        PostTools.postData("https://api.app.example/api/Member/?action=addattention", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("unfollow" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object == null || !object.getBoolean("status")) {
                            new PostResultPop(getActivity(), recyPerson, R.drawable.icon_error, object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.recyclerview, container, false);
        }
        return view;
    }

    private String age = "", cityId = "", sex = "", cons = "",keyWords = "";

    /**
     * New filters always restart from page 1. The fetch runs in onFinish after 100 ms, and onTick
     * does nothing.
     */
    public void getSearch(String age, String cityId, String sex, String cons,String keyWords) {
        this.age = age;
        this.keyWords =keyWords;
        this.cityId = cityId;
        this.sex = sex;
        this.cons = cons;
        pageIndex = 1;
        new CountDownTimer(100, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                getSearchData();
            }
        }.start();
    }

    private void getSearchData() {
        // The loading popup is shown only for the first page. Later pages come from the list's
        // load-more.
        if (loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {
            loadingPop.start();
        }
        Map<String, String> params = new HashMap<>();
        params.put("keywords", keyWords);
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", pageSize + "");
        params.put("age", age);
        params.put("sex", sex);
        params.put("constellation", cons);
        params.put("cityid", cityId);
        params.put("longitude", AppPrefrence.getLng(getActivity()));
        params.put("latitude", AppPrefrence.getLat(getActivity()));
        PostTools.postData("https://api.app.example/api/Member/?action=search", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The old rows are cleared when the response arrives, not when the request is
                // sent, so previous results stay visible until page 1 returns.
                if (pageIndex == 1) {
                    dataList.clear();
                }
                Tools.debug("search" + response);
                if (TextUtils.isEmpty(response)) {
                    recyPerson.notifyMoreFinish(false);
                    recyPerson.setCanLoadNofity("已经到底啦");
                } else {
                    try {
                        bean_SearchPerson = new Gson().fromJson(response, Bean_SearchPerson.class);
                    } catch (JsonSyntaxException e) {
                        bean_SearchPerson = null;
                    }
                    if (bean_SearchPerson != null && bean_SearchPerson.status) {
                        if (bean_SearchPerson.data != null && bean_SearchPerson.data.size() > 0) {
                            dataList.addAll(bean_SearchPerson.data);
                            // A full page means more may follow. For example, 15 rows sets hasMore
                            // to true, while 12 rows marks the last page.
                            if (bean_SearchPerson.data.size() < pageSize) {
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
                    // The bottom footer appears only after more than one page is loaded, e.g. 16
                    // rows or more. With 15 or fewer rows, no "已经到底啦" text is set here.
                    if (dataList.size() > pageSize) {
                        recyPerson.setVisiableBottom(true);
                        if (!hasMore) {
                            recyPerson.setCanLoadNofity("已经到底啦");
                        }
                    }
                    recyPerson.notifyMoreFinish(hasMore);

                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                if (pageIndex > 1) {
                    pageIndex--;
                }
                recyPerson.notifyMoreFinish(hasMore);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // This stops the popup that was started for page 1.
                if (loadingPop.isShowing())
                    loadingPop.stop();
            }
        });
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

    @Override
    public void onLoadMore() {
        // Advance the page before fetching. Since pageIndex is no longer 1, the response is
        // appended instead of replacing the list.
        pageIndex++;
        getSearchData();
    }
}
