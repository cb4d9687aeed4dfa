/*
 * Switches between MyBillFragment and MerchantBillFragment in fl_content, colouring the bar under
 * the selected tab textLight and the other white. Both fragments share one LoadingPop anchored on
 * the back frame and receive it through setLoadPop when first created. Each switch detaches every
 * existing fragment, then attaches or adds the chosen one in one transaction. The popup is started
 * once on first window focus and is passed onResume and onPause while it is showing.
 */
package com.cysazo.yexiu.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.fragment.MerchantBillFragment;
import com.cysazo.yexiu.fragment.MyBillFragment;

/**
 * 我的账单
 */
public class MyBill extends BaseActivity {

	private LinearLayout ll_mybill;// 我的账单
	private LinearLayout ll_merchantbill;// 商家账单
	/**
	 * LinearLayout中的底部色条
	 */
	private ImageView iv1_bottom_color, iv2_bottom_color;

	/**
	 * 我的账单和商家账单的Fragment
	 */
	private MyBillFragment myBillFragment;
	private MerchantBillFragment merchantBillFragment;

	private FrameLayout fl_back;

	private FragmentManager fragmentM;
	private FragmentTransaction transaction;

	private LoadingPop loading;// 加载的弹框
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bill);
		// initView sets fragmentM and loading, which initContent needs, so it must run first.
		initView();
		// Opens on the personal bill tab.
		initContent(0);
	}

	/**
	 * Unlike MyActivity, tab clicks here do not start the popup; only the first focus gain does.
	 */
	public void mClick(View v) {
		switch (v.getId()) {
		case R.id.fl_back:
			finish();
			break;

		case R.id.ll_mybill:// 我的账单
			initContent(0);
			break;

		case R.id.ll_merchantbill:// 商家账单
			initContent(1);
			break;

		default:
			break;
		}
	}

	private void initContent(int pos) {

		// A local transaction, committed at the end of this call.
		FragmentTransaction transaction = fragmentM.beginTransaction();
		hide(transaction);

		switch (pos) {
		case 0:// 我的账单

			iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.textLight));
			iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));

			if (myBillFragment == null) {
				myBillFragment = new MyBillFragment(this);
				myBillFragment.setLoadPop(loading);

				// Added without a tag; later visits reuse the field and attach it instead.
				transaction.add(R.id.fl_content, myBillFragment);
			} else {
				transaction.attach(myBillFragment);
			}
			break;

		case 1:// 商家账单
			iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));
			iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.textLight));

			if (merchantBillFragment == null) {
				merchantBillFragment = new MerchantBillFragment(this);
				merchantBillFragment.setLoadPop(loading);

				transaction.add(R.id.fl_content, merchantBillFragment);
			} else {
				transaction.attach(merchantBillFragment);
			}
			break;

		default:
			break;
		}
		// A pos other than 0 or 1 commits only the detaches, leaving fl_content empty.
		transaction.commit();
	}

	/**
	 * 回收Fragment
	 * 
	 * @param ft
	 */
	private void hide(FragmentTransaction ft) {
		// Detach rather than remove keeps the fragment instance in the manager so attach can show
		// it again; e.g. going from tab 1 back to tab 0 detaches merchantBillFragment and attaches
		// myBillFragment.
		if (myBillFragment != null) {
			ft.detach(myBillFragment);
		}
		if (merchantBillFragment != null) {
			ft.detach(merchantBillFragment);
		}

	}

	private void initView() {

		fragmentM = getSupportFragmentManager();

		ll_mybill = (LinearLayout) findViewById(R.id.ll_mybill);
		ll_merchantbill = (LinearLayout) findViewById(R.id.ll_merchantbill);

		iv1_bottom_color = (ImageView) findViewById(R.id.iv1_bottom_color);
		iv2_bottom_color = (ImageView) findViewById(R.id.iv2_bottom_color);

		fl_back = (FrameLayout) findViewById(R.id.fl_back);
		// The popup is anchored to fl_back, so that view must be found first.
		loading = new LoadingPop(this, fl_back);
		loading.isReapt(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
			// Starts the popup only on the first focus gain; isFirst stays false afterwards.
			if (isFirst) {
				loading.start();
				isFirst = false;
			}
		}
	}
}
