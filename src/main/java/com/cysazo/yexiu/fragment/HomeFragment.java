/*
 * Builds a home screen with a banner carousel, a three-item category grid, a four-item feature
 * grid and a party list, filled from three POST requests keyed to the current city. On first
 * attach the lists are created, cached copies are read from YexiuDbManager when no view exists
 * yet, and the three requests are sent. Each response refills its shared list, writes it back to
 * the cache and notifies the matching adapter. The lists must exist before initView wraps them in
 * adapters, and the fragment lifecycle runs onAttach ahead of onCreateView. A city change, from
 * the located-city prompt or from SelectCity's result, resets paging, clears the party list and
 * repeats all three requests.
 */
package com.cysazo.yexiu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.Home;
import com.cysazo.yexiu.NetwordError;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.HomeClassAdapter;
import com.cysazo.yexiu.adapter.HomeListAdapter;
import com.cysazo.yexiu.adapter.HomePartyClassAdapter;
import com.cysazo.yexiu.bean.Bean_HomeGridClass;
import com.cysazo.yexiu.bean.Bean_HomeListClass;
import com.cysazo.yexiu.bean.Bean_SliderPic;
import com.cysazo.yexiu.bean.HomeClass;
import com.cysazo.yexiu.dialog.ReChargPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.show.ChanceToMeet;
import com.cysazo.yexiu.show.CityParty;
import com.cysazo.yexiu.show.HighStrategy;
import com.cysazo.yexiu.show.SelectCity;
import com.cysazo.yexiu.show.StarShow;
import com.cysazo.yexiu.show.ThemeParty;
import com.cysazo.yexiu.show.ThemePartyDetial;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.untils.YexiuDbManager;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.GridViewNestification;
import com.cysazo.yexiu.view.ImageCycleView;
import com.cysazo.yexiu.view.ListViewNestification;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Each click handler here first checks connectivity and opens NetwordError when offline, so no
 * screen is opened without a network.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * view caches the inflated layout across onCreateView calls; bottom is the footer view
     * inflated in initView and attached to listParty only while the list holds more than one
     * party.
     */
    private View view, bottom;
    private TextView txtCity;
    private HomeClassAdapter homeClassAdapter;
    private HomeListAdapter homeListAdapter;
    private HomePartyClassAdapter homePartyClassAdapter;
    private List<HomeClass> classList, gridPartyList;
    private List<Bean_HomeListClass.PartyList> listPartyList;
    private List<Bean_SliderPic.SliderPic> picList;
    private Bean_HomeListClass bean_HomeListClass;
    private Bean_HomeGridClass homeGridClass;
    private Bean_SliderPic bean_SliderPic;
    /**
     * pageIndex is reset to 1 on every city change, and a response for page 1 replaces the party
     * list instead of appending to it.
     */
    private int pageIndex = 1;
    private int pageSize = 6;
    private GridView gridClass;
    private GridViewNestification gridParty;
    private ScrollView scrollView;
    private ImageCycleView topPicView;
    private ListViewNestification listParty;
    /**
     * Serves the banner: the carousel calls displayImage to load each picture and onImageClick
     * when one is tapped, with position indexing picList.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            if (!Tools.isNetworkConnected(getActivity())) {
                startActivity(new Intent(getActivity(), NetwordError.class));
            } else {
                // A banner with an empty link_url does nothing when tapped.
                String url = picList.get(position).link_url;
                if (!TextUtils.isEmpty(url)) {
                    // A link beginning with "com" is taken as a class name and launched as an
                    // activity by reflection with the banner's click value as the "id" extra; any
                    // other link opens in WebViewActivity.
                    if (TextUtils.equals("com", url.substring(0, 3))) {
                        try {
                            startActivity(new Intent(getActivity(), Class.forName(url)).putExtra("id", picList.get(position).click + ""));
                        } catch (ClassNotFoundException e) {
                            // An unknown class name only prints the stack trace, so the tap has no
                            // visible effect.
                            e.printStackTrace();
                        }
                    } else
                        startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title", "活动秀").putExtra("url", url));
                }
            }
        }

        @Override
        public void displayImage(String imageURL, FlushImageView imageView) {
            // Each picture is sized to screen width by width / 1.77, the same ratio initView uses
            // for the carousel height; on a 1080-pixel-wide screen that is 1080 / 1.77 = 610.17,
            // cast to 610.
            Glide.with(HomeFragment.this).load("http://img.nightshow.example" + imageURL).override(Tools.getScreenWide(getActivity()), (int) (Tools.getScreenWide(getActivity()) / 1.77)).into(imageView);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns the same hierarchy
        // and initView runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.home_fragment, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A city the user picked wins over the located city; the located one is shown only while
        // no city has been picked.
        if (TextUtils.isEmpty(AppPrefrence.getSelectCity(getContext())))
            txtCity.setText(AppPrefrence.getLocCity(getContext()));
        else
            txtCity.setText(AppPrefrence.getSelectCity(getContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // classList is still null only on the first attach, so list creation and the city prompt
        // happen once per fragment instance.
        if (classList == null) {
            classList = new ArrayList<>();
            gridPartyList = new ArrayList<>();
            listPartyList = new ArrayList<>();
            picList = new ArrayList<>();
            // The prompt appears only when both a picked and a located city are stored and they
            // differ; an empty value for either skips it.
            if (!TextUtils.isEmpty(AppPrefrence.getSelectCity(getContext())) && !TextUtils.isEmpty(AppPrefrence.getLocCity(getContext())) && !TextUtils.equals(AppPrefrence.getSelectCity(getContext()), AppPrefrence.getLocCity(getContext()))) {
                ReChargPop reChargPop = new ReChargPop(getContext(), "提示", "系统定位到您在" + AppPrefrence.getLocCity(getContext()) + ",需要切换至" + AppPrefrence.getLocCity(getContext()) + "吗?", "取消", "确定");
                reChargPop.showPop();
                reChargPop.setOnDialogClickListener(new ReChargPop.OnDialogClickListener() {
                    @Override
                    public void OnPositive() {
                        // Accepting adopts the located city's name and both of its ids, so later
                        // requests that read getCityId use the new site.
                        txtCity.setText(AppPrefrence.getLocCity(getContext()));
                        AppPrefrence.setSelectCity(getContext(), AppPrefrence.getLocCity(getContext()));
                        AppPrefrence.setCityId(getContext(), AppPrefrence.getLocCityId(getContext()));
                        AppPrefrence.setCId(getContext(), AppPrefrence.getLocCId(getContext()));
                        // Resetting the page and clearing the list before reloading makes the
                        // page-1 response replace the list instead of appending to stale parties.
                        pageIndex = 1;
                        listPartyList.clear();
                        homeListAdapter.notifyDataSetChanged();
                        getHomeClass();
                        getSliderImg();
                        getPartyList();
                        ((Home) (getActivity())).refreshSite();
                    }
                    @Override
                    public void OnNegative() {

                    }
                });
            }
        }
        // Data is requested only while the party list is empty, so re-attaching with parties
        // already loaded sends no requests.
        if (listPartyList == null || listPartyList.size() == 0) {
            // The cache is read only before the view exists, because initData replaces the list
            // fields and the adapters built in initView must wrap the replaced lists.
            if (view == null)
                initData();
            getHomeClass();
            getPartyList();
            getSliderImg();
        }
    }


    /**
     * 获取首页活动列表
     */

    private void getPartyList() {
        Map<String, String> params = new HashMap<>();

        // The site id comes from the stored city id, so a city switch changes which parties come
        // back.
        params.put("Site_id", AppPrefrence.getCityId(getContext()));
        params.put("pageIndex", pageIndex + "");

        PostTools.postData("https://api.nightshow.example/api/Index/?action=topparty", params, new PostCallBack() {

            @Override
            public void onResponse(String response) {

                super.onResponse(response);
                Tools.debug("party" + response);
                // An empty or failed response, or one with no entries, leaves the current list as
                // it is, yet it is still cached and the adapter still notified.
                if (!TextUtils.isEmpty(response)) {
                    bean_HomeListClass = getHomeList(response);
                    if (bean_HomeListClass != null && bean_HomeListClass.status) {
                        if (bean_HomeListClass.data != null && bean_HomeListClass.data.size() > 0) {
                            // For page 1 the old entries are dropped just before the new ones are
                            // added, so a failed reload never leaves the list empty.
                            if (pageIndex == 1)
                                listPartyList.clear();
                            listPartyList.addAll(bean_HomeListClass.data);
                        }
                    }
                }

                YexiuDbManager.getInstance().saveHomePartyList(listPartyList);
                homeListAdapter.notifyDataSetChanged();

                // The footer view is shown only when more than one party is listed, once: each
                // reload (a city switch) comes here again.
                if (listPartyList.size() > 1 && listParty.getFooterViewsCount() == 0)
                    listParty.addFooterView(bottom);
                else if (listPartyList.size() <= 1)
                    listParty.removeFooterView(bottom);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                Tools.debug("error" + e.toString());
            }
        });
    }

    protected Bean_HomeListClass getHomeList(String response) {
        Bean_HomeListClass bean = new Gson().fromJson(response, Bean_HomeListClass.class);
        return bean;
    }

    private void getSliderImg() {
        Map<String, String> params = new HashMap<>();
        params.put("siteid", AppPrefrence.getCityId(getContext()));
        PostTools.postData("https://api.nightshow.example/api/Index/?action=getsliderimgs", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("slider:" + response);
                // Unlike the party list, the banner list is cleared before parsing, so an empty or
                // failed response empties the carousel and stores an empty list in the cache.
                picList.clear();
                if (!TextUtils.isEmpty(response)) {
                    bean_SliderPic = getSliderPic(response);
                    if (bean_SliderPic != null && bean_SliderPic.status) {
                        if (bean_SliderPic.data != null && bean_SliderPic.data.size() > 0) {
                            picList.addAll(bean_SliderPic.data);
                        }
                    }
                }
                YexiuDbManager.getInstance().saveBannerList(picList);
                // The listener is passed again with each refresh so the carousel uses it for the
                // new pictures.
                topPicView.setImageResources(picList, mAdCycleViewListener);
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

    protected Bean_SliderPic getSliderPic(String data) {
        Bean_SliderPic bean = new Gson().fromJson(data, Bean_SliderPic.class);
        return bean;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getHomeClass() {

        // The category request carries no parameters, so its result does not depend on the city.
        PostTools.postData("https://api.nightshow.example/api/Index/?action=indexpart", new HashMap<String, String>(), new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("homeClass" + response);
                if (!TextUtils.isEmpty(response)) {
                    homeGridClass = getHomeGridClass(response);
                    if (homeGridClass != null && homeGridClass.status) {
                        // setClassData reads entries 0 through 6, so the response has to carry at
                        // least seven of them.
                        if (homeGridClass.data.size() > 0) {
                            setClassData();
                        }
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
     * Splits one response into the two grids: the first three entries feed the category grid and
     * the next four the feature grid, each list cached separately.
     */
    protected void setClassData() {
        classList.clear();
        gridPartyList.clear();
        for (int i = 0; i < 3; i++) {
            classList.add(homeGridClass.data.get(i));
        }
        YexiuDbManager.getInstance().savePartyList(classList);
        for (int i = 3; i < 7; i++) {
            gridPartyList.add(homeGridClass.data.get(i));
        }
        YexiuDbManager.getInstance().saveGridList(gridPartyList);
        homeClassAdapter.notifyDataSetChanged();
        homePartyClassAdapter.notifyDataSetChanged();
        // The feature grid is made visible here, once it holds server data.
        gridParty.setVisibility(View.VISIBLE);
    }

    protected Bean_HomeGridClass getHomeGridClass(String data) {
        Bean_HomeGridClass bean = new Gson().fromJson(data, Bean_HomeGridClass.class);
        return bean;
    }

    /**
     * Loads the cached lists before the view is built; when a grid cache comes back empty,
     * built-in titles are used in the order the click handlers expect.
     */
    private void initData() {
        gridPartyList = YexiuDbManager.getInstance().getHomeGridType();
        classList = YexiuDbManager.getInstance().getHomeType();
        if (classList == null || classList.size() <= 0) {
            // Index order matters: position 0 opens ThemeParty, 1 CityParty and 2 StarShow in the
            // category grid's click handler.
            for (int i = 0; i < 3; i++) {
                String title = null, content = null;
                switch (i) {
                    case 0:
                        title = "主题party";
                        content = "";
                        break;
                    case 1:
                        title = "同城聚";
                        content = "";
                        break;
                    case 2:
                        title = "星约";
                        content = "";
                        break;
                }
                classList.add(new HomeClass(title, content));
            }
        }
        if (gridPartyList == null || gridPartyList.size() <= 0) {
            // Position 0 of this grid is the login-gated entry; positions 1 to 3 open
            // HighStrategy.
            for (int i = 0; i < 4; i++) {
                String title = null, content = null;
                switch (i) {
                    case 0:
                        title = "邂逅廊";
                        content = "上传最美照片,结识大咖";
                        break;
                    case 1:
                        title = "活动嗅";
                        content = "最in最潮party,不容错过";
                        break;
                    case 2:
                        title = "嗨攻略";
                        content = "教你玩儿转最嗨夜生活";
                        break;
                    case 3:
                        title = "夜咖秀";
                        content = "夜咖,你的秀,酷酷哒~";
                        break;
                }
                gridPartyList.add(new HomeClass(title, content));
            }
        }
        // The party list is taken from the cache as a whole, while banner pictures are appended to
        // the picList created in onAttach.
        listPartyList = YexiuDbManager.getInstance().getHomePartyList();
        if (YexiuDbManager.getInstance().getBannerList() != null && YexiuDbManager.getInstance().getBannerList().size() > 0) {
            picList.addAll(YexiuDbManager.getInstance().getBannerList());
        }
    }


    private void initView() {
        txtCity = (TextView) view.findViewById(R.id.txt_city);
        // Alpha 180 of 255 makes the city label's background partly transparent.
        txtCity.getBackground().setAlpha(180);
        txtCity.setOnClickListener(this);
        homeClassAdapter = new HomeClassAdapter(classList, getActivity());
        homePartyClassAdapter = new HomePartyClassAdapter(gridPartyList, getActivity());
        homeListAdapter = new HomeListAdapter(listPartyList, this);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        // Returning false leaves every touch unconsumed, so the scroll view still scrolls
        // normally.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // The carousel height is screen width / 1.77, matching the size the pictures are loaded
        // at.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Tools.getScreenWide(getActivity()) / 1.77));
        topPicView = (ImageCycleView) view.findViewById(R.id.top_pic);
        topPicView.setLayoutParams(params);
        // Cached pictures are shown straight away; the slider response replaces them later.
        if (picList != null && picList.size() > 0)
            topPicView.setImageResources(picList, mAdCycleViewListener);
        gridClass = (GridView) view.findViewById(R.id.gird_class);
        gridClass.setAdapter(homeClassAdapter);

        gridClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!Tools.isNetworkConnected(getActivity())) {
                    startActivity(new Intent(getActivity(), NetwordError.class));
                } else
                    switch (position) {
                        case 0:
                            startActivity(new Intent(getActivity(), ThemeParty.class));
                            break;
                        case 1:
                            startActivity(new Intent(getActivity(), CityParty.class));
                            break;
                        case 2:
                            startActivity(new Intent(getActivity(), StarShow.class));
                            break;
                    }
            }
        });
        gridParty = (GridViewNestification) view.findViewById(R.id.grid_party);
        gridParty.setAdapter(homePartyClassAdapter);
        gridParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!Tools.isNetworkConnected(getActivity())) {
                    startActivity(new Intent(getActivity(), NetwordError.class));
                } else
                    if (position == 0) {
                        if (AppPrefrence.getIsLogin(getActivity()))
                            startActivity(new Intent(getActivity(), ChanceToMeet.class));
                        else {
                            Tools.notifySnak(gridClass, "登录查看邂逅廊", "去登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(getActivity(), Login.class));
                                }
                            });
                        }
                    } else {
                        // The "type" extra is position + 2, so positions 1, 2 and 3 pass 3, 4 and
                        // 5 together with the entry's title and id.
                        startActivity(new Intent(getActivity(), HighStrategy.class)
                                .putExtra("title", gridPartyList.get(position).title)
                                .putExtra("id", gridPartyList.get(position).id)
                                .putExtra("type", position + 2));
                    }
            }
        });

        listParty = (ListViewNestification) view.findViewById(R.id.list_party);
        listParty.setAdapter(homeListAdapter);
        listParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!Tools.isNetworkConnected(getActivity()))
                    startActivity(new Intent(getActivity(), NetwordError.class));
                else if (listPartyList != null && position < listPartyList.size())
                    switch (listPartyList.get(position).type) {
                        // Type 1 opens an article page with sharing enabled, type 2 opens the
                        // theme party detail, and any other type does nothing.
                        case 1:
                            startActivity(new Intent(getContext(), WebViewActivity.class)
                                    .putExtra("url", "https://api.nightshow.example/content/articledetail/" + listPartyList.get(position).id)
                                    .putExtra("content", "")
                                    .putExtra("isShare", true)
                                    .putExtra("shareUrl", "https://api.nightshow.example/content/articleshare/" + listPartyList.get(position).id)
                                    .putExtra("title", "资讯详情"));
                            break;
                        case 2:
                            startActivity(new Intent(getContext(), ThemePartyDetial.class).putExtra("id", listPartyList.get(position).id));
                            break;
                    }
            }
        });
        // Inflated with no parent, so it can be added to and removed from listParty as the list
        // size changes.
        bottom = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_view, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any successful result that carries data is read as a
        // city choice.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String city = data.getStringExtra("city");
            // A reload happens only when the returned city differs from the label; the label is
            // set either way.
            if (!TextUtils.equals(city, txtCity.getText().toString())) {
                pageIndex = 1;
                listPartyList.clear();
                homeListAdapter.notifyDataSetChanged();

                getHomeClass();
                getSliderImg();
                getPartyList();
                ((Home) getActivity()).refreshSite();
            }
            txtCity.setText(city);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page is reported to the analytics agent as ending on pause and starting again on
        // resume, under the same page name.
        MobclickAgent.onPageEnd("主页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("主页");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_city:
                if (!Tools.isNetworkConnected(getActivity())) {
                    startActivity(new Intent(getActivity(), NetwordError.class));
                } else
                    startActivityForResult(new Intent(getActivity(), SelectCity.class), 0);
                break;
        }
    }
}
