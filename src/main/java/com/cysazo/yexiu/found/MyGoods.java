/*
 * Shows the user's gifts as five tabbed fragment pages (received, sent, own items, collected,
 * requested) in a ViewPager. initView builds the views and a single LoadingPop, and initFragment
 * then hands that same popup to every fragment, so the two must run in that order. When the "type"
 * extra is "send", the own-items fragment is put in send mode and opened first. The activity
 * forwards its resume and pause to the shared popup while it is showing.
 */
package com.cysazo.yexiu.found;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cysazo.yexiu.BaseFragmentActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FragmentAdapter;
import com.cysazo.yexiu.dialog.LoadingPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼物
 */
public class MyGoods extends BaseFragmentActivity{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private List<Fragment>fragments;
	private List<String>titles;
	private FragmentAdapter fragmentAdapter;
	private ReceiveGoodsFragment receFragment;//收到的礼品
	private SendGoodsFragment sendFragment;//送出的礼品
	private MyGoodsFragment myFragment;//我的礼品
	private CollectGoodsFragment collectFragment;//收藏礼品
	private AskForGoodsFragment askFragment;//索要礼品
	
	private LoadingPop loadingPop;
	/**
	 * Read from the intent; only the value "send" changes behaviour.
	 */
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_party);
		type = getIntent().getStringExtra("type");
		initView();
		initFragment();
	}
	private void initFragment() {
		fragments=new ArrayList<>();
		titles=new ArrayList<>();
		// Titles are listed in the same order as the fragments below, so each tab label lines up
		// with its page.
		titles.add("收到礼物");
		titles.add("送出礼物");
		titles.add("我的物品");
		titles.add("收藏礼物");
		titles.add("索要礼物");
		receFragment = new ReceiveGoodsFragment();
		receFragment.setLoadingPop(loadingPop);
		fragments.add(receFragment);
		sendFragment = new SendGoodsFragment();
		sendFragment.setLoadingPop(loadingPop);
		fragments.add(sendFragment);
		myFragment = new MyGoodsFragment();
		myFragment.setLoadingPop(loadingPop);
		if(TextUtils.equals(type, "send")){
			// Switches the own-items page into send mode before it is added.
			myFragment.setIsSend(true);
		}
		fragments.add(myFragment);
		collectFragment = new CollectGoodsFragment();
		collectFragment.setLoadingPop(loadingPop);
		fragments.add(collectFragment);
		
		//索要礼物
		askFragment = new AskForGoodsFragment();
		askFragment.setLoadingPop(loadingPop);
		fragments.add(askFragment);
		
		fragmentAdapter=new FragmentAdapter(getSupportFragmentManager(),fragments,titles);
		viewPager.setAdapter(fragmentAdapter);
		tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
		// Binding the TabLayout to the ViewPager keeps tab selection and swiping in step.
		tabLayout.setupWithViewPager(viewPager);
		if(TextUtils.equals(type, "send")){
			// Index 2 is the own-items fragment, the third one added.
			viewPager.setCurrentItem(2);
		}
	}
	private void initView() {
		initTitle("我的礼物", "", -1);
		((Button)findViewById(R.id.btn_publish)).setVisibility(View.GONE);
		tabLayout=(TabLayout) findViewById(R.id.tablayout);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setScrollbarFadingEnabled(true);
		// This later call sets the final tab mode, so the tabs scroll rather than being fixed.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		
		// Created here, before initFragment runs, so that every fragment receives a popup that is
		// not null.
		loadingPop = new LoadingPop(this, tabLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(loadingPop.isShowing()){
			loadingPop.onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(loadingPop.isShowing()){
			loadingPop.onPause();
		}
	}
	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		
	}
}
