/*
 * Shows party lists of three kinds in a tab and pager layout, and lets the user open a month
 * calendar whose list of dates comes from the server. onCreate sets the current month and year,
 * builds the toolbar, the shared loading popup and the pager, then asks for that month's dates.
 * When the calendar pages to another month, it reports back here; that updates currentMonth and
 * currentYear and fetches again. Picking a date that has a host opens CityPartyByDate with that
 * date and the whole date list. All three fragments share one LoadingPop, which this activity
 * pauses and resumes along with its own lifecycle.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FragmentAdapter;
import com.cysazo.yexiu.dialog.DatePickerDialog;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.OpenMember;
import com.cysazo.yexiu.search.SearchMain;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityParty extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private ImageView imgDate;
    private View topView;
    private PopupWindow topPopupWindow;
    private boolean isShow = false;
    private ImageView imgSearch;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragmentList;
    private List<String> titleList;

    private CityPartyFragment newPartyFragment;
    private CityPartyFragment nearbyPartyFragment;
    private CityPartyFragment hotPartyFragment;
    private DatePickerDialog datePicker;

    /**
     * Dates returned by getDate for the month held in currentMonth and currentYear. The same list
     * is passed to the date picker when it is created, and is sent to CityPartyByDate as an extra.
     */
    private List<String> dateList;
    /**
     * Formats the selected start date into the "date" extra that CityPartyByDate shows and
     * compares against dateList entries.
     */
    private SimpleDateFormat format;
    /**
     * Starts as the month number from 1 to 12, written without a leading zero. After that it is
     * replaced by whatever month string the calendar reports.
     */
    private String currentMonth;
    private String currentYear;
    /**
     * One popup shared by the three fragments and by this activity's lifecycle hooks.
     */
    private LoadingPop loadingPop;
    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_party_new);
        initNewView();
        initFragment();


        // Needs currentMonth, currentYear and dateList, so it must run after initNewView.
        getDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadingPop is created in initNewView during onCreate, so it is never null by the time
        // this runs.
        if (loadingPop.isShowing()) {
            loadingPop.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingPop.isShowing()) {
            loadingPop.onPause();
        }
    }

    /**
     * Posts the month and year held at call time. They are copied into finals so the response can
     * be checked against whatever month is current when it arrives.
     */
    private void getDate() {
        Map<String, String> params = new HashMap<>();
        final String requestMonth = currentMonth;
        final String requestYear = currentYear;
        params.put("Month", requestMonth);
        params.put("Year", requestYear);
        PostTools.postData("https://api.app.example/api/Party/?action=datelist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // Example: the user pages from month 3 to month 4 before the month-3 reply
                // returns. currentMonth is then "4", the captured requestMonth is "3", and the
                // reply is ignored.
                if (!requestMonth.equals(currentMonth) || !requestYear.equals(currentYear)) {
                    return;
                }
                // A reply for a month no longer shown is dropped. The list is emptied on every other
                // response. An empty reply, a reply that fails to parse, or a status of false
                // therefore leaves no dates. A parse error part way through keeps the dates added
                // before it.
                dateList.clear();
                Tools.debug("datelist" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null) {
                            if (object.getBoolean("status")) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        dateList.add(jsonArray.getJSONObject(i).getString("date"));
                                    }
                                    // The picker is updated only if it has already been opened
                                    // once; otherwise it receives dateList when it is first built.
                                    // An empty or missing array skips this call, so the picker is
                                    // not told that the list was cleared.
                                    if (datePicker != null)
                                        datePicker.setDateList(dateList);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });
    }

    /**
     * Builds the top menu popup lazily. The view and the window are each created only while still
     * null, so repeated calls reuse them. The window is focusable and closes on an outside touch.
     */
    private void initPopView() {
        if (topView == null) {
            topView = LayoutInflater.from(this).inflate(R.layout.city_party_top_menu, null);
            imgDate = (ImageView) topView.findViewById(R.id.img_select_date);
            imgSearch = (ImageView) topView.findViewById(R.id.img_search);
        }
        if (topPopupWindow == null) {
            topPopupWindow = new PopupWindow(topView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            topPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background)));
            topPopupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Must run before initFragment and getDate, because it creates dateList, the date format, the
     * month and year strings and loadingPop, which both of those read.
     */
    private void initNewView() {
        if (dateList == null)
            dateList = new ArrayList<>();
        format = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so January (0) becomes "1" and December (11) becomes "12".
        currentMonth = month + 1 + "";
        int year = calendar.get(Calendar.YEAR);
        currentYear = year + "";

        toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.icon_back_gray);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.setOnMenuItemClickListener(this);
        // The popup is anchored to the toolbar and is created before initFragment, which hands it
        // to every page.
        loadingPop = new LoadingPop(this, toolBar);
        loadingPop.isReapt(true);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Creates the three CityPartyFragment pages in tab order with type codes "1", "2" and "3".
     * Their titles are added in the same order, so the first tab shows the type "1" list.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        titleList = new ArrayList<>();
        newPartyFragment = new CityPartyFragment();
        newPartyFragment.setType("1");
        newPartyFragment.setLoadingPop(loadingPop);
        fragmentList.add(newPartyFragment);
        nearbyPartyFragment = new CityPartyFragment();
        nearbyPartyFragment.setType("2");
        nearbyPartyFragment.setLoadingPop(loadingPop);
        fragmentList.add(nearbyPartyFragment);
        hotPartyFragment = new CityPartyFragment();
        hotPartyFragment.setType("3");
        hotPartyFragment.setLoadingPop(loadingPop);
        fragmentList.add(hotPartyFragment);
        titleList.add("最新");
        titleList.add("附近");
        titleList.add("爆棚");
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    private void initView() {
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        initTitle("同城聚", "", -1);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            case R.id.img_search:
                startActivity(new Intent(this, SearchMain.class).putExtra("type", 2));
                break;
            case R.id.btn_publish:
                // Publishing is gated twice. A logged-out user gets a snackbar that leads to
                // Login. A user with grade 1 gets one that leads to OpenMember. Any other grade
                // opens PublishParty.
                if (!AppPrefrence.getIsLogin(this)) {
                    Tools.notifySnak(tabLayout, "未登录不能发布活动",
                            "去登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(CityParty.this, Login.class));
                                }
                            });
                } else {
                    if (AppPrefrence.getGrade(this) == 1) {
                        Tools.notifySnak(tabLayout, "用户等级不够",
                                "去升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(CityParty.this, OpenMember.class));
                                    }
                                });
                    } else {
                        startActivity(new Intent(this, PublishParty.class));
                    }
                }
                break;
            case R.id.fl_back:
                finish();
                break;
            case R.id.img_date:
                // The picker is built once and then reused, so it keeps its month and list between
                // openings; the listener is set again on every open.
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(this, dateList, tabLayout);
                }
                datePicker.setOnCalendarListener(new DatePickerDialog.OnCalendarListener() {
                    @Override
                    public void onPreDate(String[] date) {
                        // The array is read as year at index 0 and month at index 1, then the list
                        // for the new month is fetched.
                        currentMonth = date[1];
                        currentYear = date[0];
                        getDate();
                    }

                    @Override
                    public void onNextDate(String[] date) {
                        currentMonth = date[1];
                        currentYear = date[0];
                        getDate();
                    }

                    @Override
                    public void onDateSelect(Date selectedStartDate, Date selectedEndDate, Date downDate, boolean isHasHost) {
                        Tools.debug(selectedStartDate + "--" + selectedEndDate + "--" + downDate);
                        // Only a date that has a host opens the by-date screen. The cast succeeds
                        // because initNewView creates dateList as an ArrayList.
                        if (isHasHost) {
                            startActivity(new Intent(CityParty.this, CityPartyByDate.class)
                                    .putExtra("date", format.format(selectedStartDate))
                                    .putStringArrayListExtra("dateList", (ArrayList<String>) dateList));
                        }
                    }
                });
                datePicker.showPop();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_city_party, menu);
        return true;
    }

    /**
     * Only logs the click; returning false reports the item as not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Tools.debug("menu click");
        return false;
    }

    /**
     * Toolbar menu version of yeClick's date and search cases. theme_select_date opens the same
     * date picker setup, and theme_search opens SearchMain with type 2. It returns false for every
     * item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menu) {
        switch (menu.getItemId()) {
            case R.id.theme_select_date:
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(this, dateList, tabLayout);
                }
                datePicker.setOnCalendarListener(new DatePickerDialog.OnCalendarListener() {
                    @Override
                    public void onPreDate(String[] date) {
                        currentMonth = date[1];
                        currentYear = date[0];
                        getDate();
                    }

                    @Override
                    public void onNextDate(String[] date) {
                        currentMonth = date[1];
                        currentYear = date[0];
                        getDate();
                    }

                    @Override
                    public void onDateSelect(Date selectedStartDate, Date selectedEndDate, Date downDate, boolean isHasHost) {
                        Tools.debug(selectedStartDate + "--" + selectedEndDate + "--" + downDate);
                        if (isHasHost) {
                            startActivity(new Intent(CityParty.this, CityPartyByDate.class)
                                    .putExtra("date", format.format(selectedStartDate))
                                    .putStringArrayListExtra("dateList", (ArrayList<String>) dateList));
                        }
                    }
                });
                datePicker.showPop();
                break;
            case R.id.theme_search:
                startActivity(new Intent(CityParty.this, SearchMain.class).putExtra("type", 2));
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu displayed, without changing any item.
        return true;
    }
}
