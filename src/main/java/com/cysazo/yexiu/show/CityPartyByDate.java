/*
 * Shows the parties on one date in three tabs and lets the user step to the previous or next date
 * in a list supplied by the caller. onCreate reads the "date" and "dateList" extras that CityParty
 * puts and finds the date's index in the list. It then builds one CityPartyDateFragment per tab,
 * all sharing a LoadingPop. Each step changes the date: the fragment that is visible reloads at
 * once, and the other two are given the new date and a flag to reload when their view is next
 * created.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FragmentAdapter;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.search.SearchMain;

import java.util.ArrayList;
import java.util.List;

public class CityPartyByDate extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragmentList;
    private List<String> titleList;

    private CityPartyDateFragment newPartyFragment;
    private CityPartyDateFragment nearbyPartyFragment;
    private CityPartyDateFragment hotPartyFragment;

    private String date;
    private List<String> dateList;
    private LoadingPop loadingPop;
    private TextView txtTitle;
    /**
     * Index of date in dateList. It stays 0 when the date is not found, so stepping then starts
     * from the first entry.
     */
    private int pos = 0;
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_party_date);
        date = getIntent().getStringExtra("date");
        dateList = getIntent().getStringArrayListExtra("dateList");
        initNewView();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    private void initNewView() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        txtTitle = (TextView) findViewById(R.id.txt_date);
        // Anchored to the tab bar and created before initFragment, because every fragment receives
        // it there.
        loadingPop = new LoadingPop(this, tabLayout);
    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        titleList = new ArrayList<>();
        newPartyFragment = new CityPartyDateFragment();
        newPartyFragment.setType("1", date);
        newPartyFragment.setLoadingPop(loadingPop);
        fragmentList.add(newPartyFragment);
        nearbyPartyFragment = new CityPartyDateFragment();
        nearbyPartyFragment.setType("2", date);
        nearbyPartyFragment.setLoadingPop(loadingPop);
        fragmentList.add(nearbyPartyFragment);
        hotPartyFragment = new CityPartyDateFragment();
        hotPartyFragment.setType("3", date);
        hotPartyFragment.setLoadingPop(loadingPop);
        fragmentList.add(hotPartyFragment);
        titleList.add("最新");
        titleList.add("附近");
        titleList.add("爆棚");

        // position of the selected date in the list of dates with parties
        for (int i = 0; i < dateList.size(); i++) {
            if (TextUtils.equals(date, dateList.get(i))) {
                pos = i;
                break;
            }
        }
        // Built after the three fragments and titles are in place, so the adapter gets the full
        // tab set in order.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        txtTitle.setText(date);
    }


    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            case R.id.fl_pre:
                pos--;
                if (pos < 0) {
                    pos = 0;
                    isRefresh = false;
                } else {
                    isRefresh = true;
                }
                date = dateList.get(pos);
                break;
            case R.id.fl_next:
                pos++;
                if (pos > dateList.size() - 1) {
                    pos = dateList.size() - 1;
                    isRefresh = false;
                } else {
                    isRefresh = true;
                }
                date = dateList.get(pos);
                break;
            case R.id.fl_back:
                finish();
                break;
        }
        // The fragment on screen fetches the new date right away. The hidden ones only store the
        // date and flag, and load when their view is rebuilt.
        if (newPartyFragment.isVisible()) {
            newPartyFragment.getData(date);
            hotPartyFragment.setIsRefresh(date, true);
            nearbyPartyFragment.setIsRefresh(date, true);
        }
        if (hotPartyFragment.isVisible()) {
            hotPartyFragment.getData(date);
            newPartyFragment.setIsRefresh(date, true);
            nearbyPartyFragment.setIsRefresh(date, true);
        }
        if (nearbyPartyFragment.isVisible()) {
            nearbyPartyFragment.getData(date);
            newPartyFragment.setIsRefresh(date, true);
            hotPartyFragment.setIsRefresh(date, true);
        }
        // The title always shows the date the lists were last asked for.
        txtTitle.setText(date);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_city_party, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menu) {
        switch (menu.getItemId()) {
            case R.id.theme_search:
                startActivity(new Intent(CityPartyByDate.this, SearchMain.class).putExtra("type", 2));
                break;
        }
        return false;
    }
}
