/*
 * Lists the parties of one type on one date, loading them page by page. The host sets type and
 * date before the fragment is shown. It may later call getData or setIsRefresh to switch to
 * another date. getPartyList posts the page index, type, date, city id, location and user id, and
 * onResponse appends that page to partyList, which the adapter also holds. A page shorter than
 * pageSize, a false status, an unparsable or empty reply all end further loading. A network error
 * on a later page moves pageIndex back.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class CityPartyDateFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreRecyclerView.LoadMoreListener {
    private NewCityPartyListAdapter cityListAdapter;
    /**
     * Page to request next, counting from 1; page 1 means the list is replaced rather than
     * extended.
     */
    private int pageIndex = 1;
    /**
     * Not sent to the server; used only to detect the last page by comparing it with how many
     * items a reply holds.
     */
    private int pageSize = 10;
    private LoadMoreRecyclerView xlistView;
    private View view;
    /**
     * Created once and kept across view rebuilds; the adapter reads the same list.
     */
    private List<Bean_PartyList.PartyList> partyList;
    private String type;
    private String date;
    private Bean_PartyList bean_PartyList;
    private LoadingPop loadingPop;
    /**
     * Set by the host activity so that a rebuilt view reloads page 1 for the new date even though
     * the list already holds items.
     */
    private boolean isRefresh = false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        if (partyList == null || partyList.size() == 0) {
            getPartyList();
        } else {
            if (isRefresh) {
                pageIndex = 1;
                getPartyList();
            }
        }
        Tools.debug("created");
    }

    public void setLoadingPop(LoadingPop loadingPop) {
        this.loadingPop = loadingPop;
    }

    private void getPartyList() {
        // The popup is shared by all tabs, so it is started only for a first page and only when no
        // other request has it showing; load-more pages run without it.
        if (loadingPop != null && !loadingPop.isShowing()) {
            if (pageIndex == 1) {
                loadingPop.start();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("ptype", "2");
        params.put("siteid", AppPrefrence.getCityId(getContext()));
        params.put("pageIndex", pageIndex + "");
        params.put("type", type);
        params.put("date", date);
        params.put("longitude", AppPrefrence.getLng(getActivity()));
        params.put("latitude", AppPrefrence.getLat(getActivity()));
        params.put("user_id", AppPrefrence.getUserId(getActivity()));
        // Captured so that a reply for an earlier date, arriving after getData or setIsRefresh has
        // changed date, can be told apart.
        final String requestDate = date;
        PostTools.postData("https://api.app.example/api/Party/?action=datepartylist", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Only a failed later page is undone. Example: loading page 3 fails, pageIndex
                // returns to 2, and the next load-more asks for page 3 again. A failed first page
                // leaves pageIndex at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                    xlistView.notifyMoreFinish(true);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after success or failure and stops the shared popup, even if another tab's
                // request started it.
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (!TextUtils.equals(requestDate, date)) {
                    return;
                }
                // The list is cleared before the reply is checked, so a refresh that returns
                // nothing leaves the list empty.
                if (pageIndex == 1) {
                    partyList.clear();
                    cityListAdapter.notifyDataSetChanged();
                }
                Tools.debug("list" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_PartyList = getPartyList(response);
                    if (bean_PartyList != null) {
                        if (bean_PartyList.status) {
                            if (bean_PartyList.data != null && bean_PartyList.data.size() > 0) {
                                partyList.addAll(bean_PartyList.data);
                                // Example with pageSize 10: a reply of 7 items is treated as the
                                // last page and loading stops. A reply of exactly 10 allows
                                // another request; if that one comes back empty, the empty branch
                                // below ends loading.
                                if (bean_PartyList.data.size() < pageSize) {
                                    xlistView.notifyMoreFinish(false);
                                    xlistView.setCanLoadNofity("已经到底啦");
                                } else {
                                    xlistView.notifyMoreFinish(true);
                                }
                            } else {
                                xlistView.notifyMoreFinish(false);
                                xlistView.setCanLoadNofity("已经到底啦");
                            }
                        } else {
                            xlistView.notifyMoreFinish(false);
                            xlistView.setCanLoadNofity("已经到底啦");

                        }
                    } else {
                        xlistView.notifyMoreFinish(false);
                        xlistView.setCanLoadNofity("已经到底啦");
                    }
                } else {
                    xlistView.notifyMoreFinish(false);
                    xlistView.setCanLoadNofity("已经到底啦");
                }
            }
        });
    }

    /**
     * Parses the whole reply into Bean_PartyList with Gson. It is protected, so a subclass can
     * replace the parsing.
     */
    protected Bean_PartyList getPartyList(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, Bean_PartyList.class);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getPartyList();
    }

    @Override
    public void onLoadMore() {
        // The index advances before the request is sent and is rolled back if the request
        // fails.
        pageIndex++;
        getPartyList();
    }


    private void initView() {
        // The list and adapter are created only once, so items survive a rebuilt view. The
        // RecyclerView itself is looked up and configured again on every new view.
        if (partyList == null) {
            partyList = new ArrayList<>();
            cityListAdapter = new NewCityPartyListAdapter(partyList, this);
        }
        xlistView = (LoadMoreRecyclerView) view.findViewById(R.id.list_city_party);
        xlistView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        xlistView.setHasFixedSize(true);
        xlistView.setItemAnimator(new DefaultItemAnimator());
        xlistView.setAdapter(cityListAdapter);
        xlistView.setLoadMoreListener(this);
        cityListAdapter.setOnItemClickLitener(new NewCityPartyListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ThemePartyDetial.class);
                // position indexes partyList directly, so it must match the adapter's order; the
                // detail screen gets the party id and the isCity flag.
                intent.putExtra("id", partyList.get(position).id);
                intent.putExtra("isCity", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.city_party_fragment, null, false);
        return view;
    }


    /**
     * Must be called before the view is created, because the first load in onActivityCreated sends
     * type and date.
     */
    public void setType(String type, String date) {
        this.type = type;
        this.date = date;
    }

    /**
     * Only stores the values; nothing is fetched until the fragment's view is created again.
     */
    public void setIsRefresh(String date, boolean isRefresh) {
        this.date = date;
        this.isRefresh = isRefresh;
    }


    /**
     * Resets to page 1 and switches the date at once. The request waits for a one-tick 100 ms
     * timer, whose onTick does nothing, and is then sent with the date held at that moment.
     */
    public void getData(String date) {
        pageIndex = 1;
        this.date = date;
        // reload the first page after a short delay
        new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getPartyList();
            }
        }.start();
    }
}
