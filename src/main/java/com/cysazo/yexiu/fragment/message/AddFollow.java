/*
 * Switches the content area between a person search form and a search result list, both held as
 * fragments in fl_content. setChoice detaches whichever fragments exist and then shows one of
 * them, creating it on first use and re-attaching it later, so each fragment instance lives as
 * long as the activity. searchPerson moves to the result page and hands it the search criteria.
 * The back key on the result page returns to the search form instead of closing.
 */
package com.cysazo.yexiu.fragment.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.cysazo.yexiu.BaseFragmentActivity;
import com.cysazo.yexiu.R;

/**
 * 添加关注界面
 * 
 * 
 */
public class AddFollow extends BaseFragmentActivity {
	private SearchPerson searchPerson;
	private SearchPersonResult searchResult;
	private FragmentManager fm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_follow);
		initView();
		setChoice(0);
	}

	/**
	 * Index 0 shows the search form and 1 shows the results; any other index commits with both
	 * detached, leaving the area empty.
	 */
	public void setChoice(int index) {
		FragmentTransaction ft = fm.beginTransaction();
		clearFragment(ft);
		switch (index) {
		case 0:
			if (searchPerson == null) {
				searchPerson = new SearchPerson();
				ft.add(R.id.fl_content, searchPerson);
			} else {
				ft.attach(searchPerson);
			}
			break;
		case 1:
			if (searchResult == null) {
				searchResult = new SearchPersonResult();
				ft.add(R.id.fl_content, searchResult);
			} else {
				ft.attach(searchResult);
			}
			break;
		default:
			break;
		}

		ft.commit();
	}

	private void clearFragment(FragmentTransaction ft) {
		if (searchPerson != null) {
			ft.detach(searchPerson);
		}
		if (searchResult != null) {
			ft.detach(searchResult);
		}
	}

	private void initView() {
		initTitle("添加关注", "", -1);
		// fm must be set here before onCreate calls setChoice(0), which calls beginTransaction on
		// it.
		fm = getSupportFragmentManager();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void searchPerson(String age, String cityId, String sex, String cons,
			String keyWords) {
		setChoice(1);
		// searchResult is never null here, because setChoice(1) creates it when it is missing.
		searchResult.getSearch(age, cityId, sex, cons, keyWords);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Only the key-up event is handled; key-down still reaches super. On the result page,
		// false is returned without calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// 在搜索结果页时返回搜索页,否则关闭界面
			if (!searchPerson.isVisible()) {
				setChoice(0);
				return result;
			}
			finish();
		}
		result = super.dispatchKeyEvent(event);

		return result;
	}
}
