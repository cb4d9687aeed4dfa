/*
 * Hosts the charm ranking as three swipeable tabs: two CharmOfMonth fragments, one set up for
 * months and one for years, plus a CharmOfTotal fragment. The fragment and title lists are built
 * first in matching order, then bound through FragmentAdapter to the ViewPager and TabLayout. The
 * right title icon opens the ranking rules in WebViewActivity.
 */
package com.cysazo.yexiu.found;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cysazo.yexiu.BaseFragmentActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 魅力榜
 */
public class CharmRankList extends BaseFragmentActivity {
    private FragmentAdapter fragmentAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    private CharmOfMonth charmMonth, charmYear;
    private CharmOfTotal charmTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charm_rank_list);
        initFragments();
        initView();
    }

    /**
     * 初始化fragments
     */
    private void initFragments() {
        fragmentList = new ArrayList<Fragment>();
        titleList = new ArrayList<String>();
        titleList.add("月魅力榜");
        titleList.add("年魅力榜");
        titleList.add("魅力总榜");
        charmMonth = new CharmOfMonth();
        // Type "1" makes this instance page through monthly groups; it is set before the fragment
        // is added so the arguments can hold it.
        charmMonth.setType("1");
        fragmentList.add(charmMonth);
        charmYear = new CharmOfMonth();
        // The same fragment class with type "2" shows yearly groups in a single unpaged list.
        charmYear.setType("2");
        fragmentList.add(charmYear);
        charmTotal = new CharmOfTotal();
        fragmentList.add(charmTotal);
    }

    /**
     * 初始化view
     */
    private void initView() {
        initTitle("魅力榜", "", R.drawable.icon_charm_rank_limit);
        // Titles and fragments are matched by index, so both lists must keep the same order.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        // Links tab selection with page swipes and builds the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            // The right title icon opens the rules page, passing the page title and address as the
            // title and url extras.
            case R.id.img_right:
                Intent intent = new Intent(CharmRankList.this, WebViewActivity.class);
                intent.putExtra("title", "魅力榜规则");
                intent.putExtra("url", "https://api.app.example/content/articles/mlrank");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
