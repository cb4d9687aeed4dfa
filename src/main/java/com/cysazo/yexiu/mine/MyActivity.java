/*
 * Switches between two fragment tabs, JoinFragment and LaunchFragment, inside fl_content, with the
 * bar under the selected tab coloured black and the other white. Both fragments share one
 * LoadingPop anchored on the back icon; tab clicks start it and the fragments receive it through
 * setLoadPop. Each switch detaches whichever fragments exist and then attaches or adds the chosen
 * one in a single transaction, so at most one is attached. After a restart the fragments are
 * looked up by their tags and handed the new popup before the first tab is shown.
 */
package com.cysazo.yexiu.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.fragment.JoinFragment;
import com.cysazo.yexiu.fragment.LaunchFragment;

/**
 * 我的活动
 * 
 */
public class MyActivity extends FragmentActivity {

	private LinearLayout ll_join;// 报名的
	private LinearLayout ll_launch;// 我发起的
	/**
	 * LinearLayout中的底部色条
	 */
	private ImageView iv1_bottom_color, iv2_bottom_color;

	private JoinFragment joinFragment;
	private LaunchFragment launchFragment;

	private ImageView iv_back;

	private FragmentManager fragmentM;
	private FragmentTransaction transaction;

	private LoadingPop loading;// 加载的弹框
	private boolean isFirst = true;// 第一次请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		// initView must come first: it sets fragmentM and loading, which the restore below and
		// initContent both use.
		initView();
		if (savedInstanceState != null) {
			// Recovers fragments the system recreated, using the tags given in initContent;
			// without this the fields stay null and initContent would add a second copy.
			joinFragment = (JoinFragment) fragmentM.findFragmentByTag("join");
			launchFragment = (LaunchFragment) fragmentM.findFragmentByTag("launch");
			if (joinFragment != null) {
				// Hands each restored fragment the LoadingPop created in initView for this
				// activity instance.
				joinFragment.setLoadPop(loading);
			}
			if (launchFragment != null) {
				launchFragment.setLoadPop(loading);
			}
		}
		initContent(0);
	}

	/**
	 * Public handler taking a View, dispatched by view id; each tab click starts the popup only
	 * when it is not already showing, then switches content.
	 */
	public void mClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.ll_join:// 我报名的
			if (!loading.isShowing()) {
				loading.start();
			}
			initContent(0);
			break;
		case R.id.ll_launch:// 我发起的
			if (!loading.isShowing()) {
				loading.start();
			}
			initContent(1);
			break;

		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initContent(int pos) {

		// A local transaction shadows the field of the same name, so each call builds and commits
		// its own.
		FragmentTransaction transaction = fragmentM.beginTransaction();
		// Detaching first keeps only the chosen fragment attached; e.g. going from tab 0 to tab 1
		// detaches joinFragment, then adds launchFragment on first use or attaches it afterwards.
		hide(transaction);

		switch (pos) {
		case 0:// 我报名的

			iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.black));
			iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));

			if (joinFragment == null) {
				joinFragment = new JoinFragment(this);
				joinFragment.setLoadPop(loading);

				// The tag "join" is what onCreate looks up after a restart.
				transaction.add(R.id.fl_content, joinFragment, "join");
			} else {
				transaction.attach(joinFragment);
			}
			break;

		case 1:// 我发起的
			iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));
			iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.black));

			if (launchFragment == null) {
				launchFragment = new LaunchFragment(this);
				launchFragment.setLoadPop(loading);

				transaction.add(R.id.fl_content, launchFragment, "launch");
			} else {
				transaction.attach(launchFragment);
			}
			break;

		default:
			break;
		}
		// A pos other than 0 or 1 commits only the detaches, leaving the container empty while the
		// bars keep their colours.
		transaction.commit();
	}

	private void initView() {

		fragmentM = getSupportFragmentManager();

		ll_join = (LinearLayout) findViewById(R.id.ll_join);
		ll_launch = (LinearLayout) findViewById(R.id.ll_launch);

		iv1_bottom_color = (ImageView) findViewById(R.id.iv1_bottom_color);
		iv2_bottom_color = (ImageView) findViewById(R.id.iv2_bottom_color);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		loading = new LoadingPop(this, iv_back);
		loading.isReapt(true);
	}

	/**
	 * 回收Fragment
	 * 
	 * @param ft
	 */
	private void hide(FragmentTransaction ft) {
		if (joinFragment != null) {
			ft.detach(joinFragment);
		}
		if (launchFragment != null) {
			ft.detach(launchFragment);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume to the popup only while it is showing.
		if (loading != null) {
			if (loading.isShowing()) {
				loading.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loading != null) {
			if (loading.isShowing()) {
				loading.onPause();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// isFirst makes the popup start just once, the first time the window gains focus;
			// later focus changes do nothing.
			if (isFirst) {
				loading.start();
				isFirst = false;
			}
		}
	}
}
