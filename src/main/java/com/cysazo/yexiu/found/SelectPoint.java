/*
 * Hosts two place-choosing fragments in one container and switches between them by hiding and
 * showing rather than replacing. onCreate reads the address, point and isHide extras, picks up any
 * fragments the manager restored and gives them the shared loading indicator, then shows the
 * selection fragment. The selection fragment calls setChoice(1) to open search, and Back while
 * search is showing returns to selection.
 */
package com.cysazo.yexiu.found;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.cysazo.yexiu.BaseFragmentActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;

public class SelectPoint extends BaseFragmentActivity {
	private String address;
	private String point;

	private SelectPointFragment selectFragment;
	private SearchPointFragment searchFragment;
	// 定义FragmentManager对象管理器
	private FragmentManager fm;
	private LoadingPop loadingPop;
	private boolean isHide = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address_fragment);
		initTitle("所在位置", "", -1);
		address = getIntent().getStringExtra("address");
		point = getIntent().getStringExtra("point");
		isHide = getIntent().getBooleanExtra("isHide", false);
		initFragment();
		setChoice(0);
	}

	private void initFragment() {
		// Both fragments share one indicator; each gets it when it is created or when it is found
		// again after recreation.
		loadingPop = new LoadingPop(this, txtBack);
		loadingPop.isReapt(true);
		fm = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the fragments; reuse them.
		selectFragment = (SelectPointFragment) fm.findFragmentByTag("selectPoint");
		if (selectFragment != null) {
			selectFragment.setLoadingPop(loadingPop);
		}
		searchFragment = (SearchPointFragment) fm.findFragmentByTag("searchPoint");
		if (searchFragment != null) {
			searchFragment.setLoadingPop(loadingPop);
		}
	}

	/**
	 * 0 shows the selection fragment and 1 the search fragment, hiding the other in the same
	 * transaction. The setters run before the commit executes, so a new fragment already has its
	 * address when its view is built.
	 */
	public void setChoice(int item) {
		// 开启Fragment事务
		FragmentTransaction transaction = fm.beginTransaction();
		hideAll(transaction);
		switch (item) {
		case 0:
			if (selectFragment == null) {
				selectFragment = new SelectPointFragment();
				selectFragment.setLoadingPop(loadingPop);
				// This tag must match the one looked up in initFragment so that a recreated
				// activity reuses this instance.
				transaction.add(R.id.ll_fragment_content, selectFragment, "selectPoint");
			} else {
				transaction.show(selectFragment);
			}
			selectFragment.setIsHide(isHide);
			selectFragment.setAddress(address, point);
			break;
		case 1:
			if (searchFragment == null) {
				searchFragment = new SearchPointFragment();
				searchFragment.setLoadingPop(loadingPop);
				transaction.add(R.id.ll_fragment_content, searchFragment, "searchPoint");
			} else {
				transaction.show(searchFragment);
			}
			searchFragment.setAddress(address);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void hideAll(FragmentTransaction transaction) {
		if (selectFragment != null) {
			transaction.hide(selectFragment);
		}
		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A hidden selection fragment means search is in front, so Back returns to selection
			// instead of closing the screen.
			if (selectFragment != null && selectFragment.isHidden()) {
				setChoice(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
