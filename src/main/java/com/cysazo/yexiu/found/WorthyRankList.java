/*
 * Hosts three ranking tabs in a ViewPager: a monthly WorthyFragment with type "1", a yearly one
 * with type "2", and a WorthyTotalFragment. The titles and the fragments are kept in two parallel
 * lists in the same order and passed together to FragmentAdapter. The right title-bar icon opens a
 * rules article in WebViewActivity.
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

public class WorthyRankList extends BaseFragmentActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    private WorthyFragment worthyMonth;
    private WorthyFragment worthyYear;
    private WorthyTotalFragment worthyTotal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charm_rank_list);
        initFragments();
        initView();

    }

    /**
     * Titles and fragments are added in matching order, so the tab at each index shows the title
     * at that index; setType is called right after construction, before the pager attaches the
     * fragment.
     */
    private void initFragments() {
        fragmentList = new ArrayList<>();
        titleList = new ArrayList<>();
        titleList.add("月土豪榜");
        titleList.add("年土豪榜");
        titleList.add("土豪总榜");
        worthyMonth = new WorthyFragment();
        worthyMonth.setType("1");
        fragmentList.add(worthyMonth);
        worthyYear = new WorthyFragment();
        worthyYear.setType("2");
        fragmentList.add(worthyYear);
        worthyTotal = new WorthyTotalFragment();
        fragmentList.add(worthyTotal);
    }

    private void initView() {
        initTitle("土豪榜", "", R.drawable.icon_charm_rank_limit);
        // The adapter is built from the child fragment manager's host and both lists, so
        // initFragments must run before this.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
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

    /**
     * The base handler runs first; only the right image is handled here, and it opens the rules
     * article with its title and address passed as extras.
     */
    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            case R.id.img_right:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "土豪榜规则");
                intent.putExtra("url", "https://api.rank-app.example/content/articles/thrank");
                startActivity(intent);
                break;
        }
    }
}
