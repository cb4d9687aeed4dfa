/*
 * Shows a third-party sign-in screen with two tabs, one to log in with an existing number and one
 * to register, both fed the openid, platform and image URL taken from the launching intent.
 * initView must run first because it sets the fragment manager, the two indicator bars and the
 * shared LoadingPop. initContent then swaps the content: it detaches whichever fragments exist,
 * adds the chosen one the first time or reattaches it later, and recolours the indicators.
 */
package com.cysazo.yexiu.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.fragment.ThirdLoginFragment;
import com.cysazo.yexiu.fragment.ThirdRegistFragment;

public class ThirdLogin extends BaseActivity{

	private FragmentManager fragmentM;
	private ThirdLoginFragment thirdLoginFragment;
	private ThirdRegistFragment thirdRegistFragment;
	private LinearLayout ll_hasNumber;
	private LinearLayout ll_noNumber;
	private ImageView iv1_bottom_color;
	private ImageView iv2_bottom_color;
	private String openId;
	private String platformStr;
	private LoadingPop  loading;
	private String imgUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initContent builds the fragments anew from the intent, so the saved ones are not
		// restored: they have no empty constructor.
		super.onCreate(null);
		setContentView(R.layout.third_login_page);
		openId = getIntent().getStringExtra("openid");
		platformStr = getIntent().getStringExtra("platform");
		imgUrl = getIntent().getStringExtra("imgurl");
		initView();
		// Opens the "existing number" tab first, after initView has filled in fragmentM and the
		// indicator views that initContent reads.
		initContent(0);
	}

	/**
	 * Receives the tapped view and maps the two tab ids to positions 0 and 1; any other id does
	 * nothing.
	 */
	public void mClick(View v) {
		switch (v.getId()) {
		case R.id.ll_hasNumber:
			// "已有号码登陆"
			initContent(0);
			break;
		case R.id.ll_noNumber:
			initContent(1);
			break;
		}
	}
	
	/**
	 * 显示相应页面
	 * @param pos 页面所在位置
	 */
	private void initContent(int pos){
		FragmentTransaction transaction = fragmentM.beginTransaction();
		// Detaching both first means only the chosen fragment is attached after commit. A detached
		// fragment keeps its instance, and only its view is rebuilt when it is attached again.
		hide(transaction);
		switch (pos) {
		case 0:
			iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.green));
			iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));
			// Each fragment is created once, so the intent values and the shared loading popup are
			// handed over only at creation; later taps reattach that same instance.
			if(thirdLoginFragment==null){
				thirdLoginFragment = new ThirdLoginFragment(this, openId, platformStr,imgUrl);
				thirdLoginFragment.setLoading(loading);
				transaction.add(R.id.fl_content, thirdLoginFragment);
			}else{
				transaction.attach(thirdLoginFragment);
			}
			break;
		case 1:
			iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));
			iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.green));
			if(thirdRegistFragment==null){
				thirdRegistFragment = new ThirdRegistFragment(this, openId, platformStr,imgUrl);
				thirdRegistFragment.setLoading(loading);
				transaction.add(R.id.fl_content, thirdRegistFragment);
			}else{
				transaction.attach(thirdRegistFragment);
			}
			break;
		}
		// The transaction is committed once, after both the detach and the add or attach steps are
		// queued, so the swap happens as one change.
		transaction.commit();
	}
	
	/**
	 * 将所有页面都隐藏
	 * @param transaction
	 */
	private void hide(FragmentTransaction transaction){
		// The null checks cover a tab that has not been opened yet and so has nothing to detach.
		if(thirdLoginFragment!=null){
			transaction.detach(thirdLoginFragment);
		}
		if(thirdRegistFragment!= null){
			transaction.detach(thirdRegistFragment);
		}
	}
	
	private void initView() {
		fragmentM = getSupportFragmentManager();
		ll_hasNumber = (LinearLayout) findViewById(R.id.ll_hasNumber);
		ll_noNumber = (LinearLayout) findViewById(R.id.ll_noNumber);

		iv1_bottom_color = (ImageView) findViewById(R.id.iv1_bottom_color);
		iv2_bottom_color = (ImageView) findViewById(R.id.iv2_bottom_color);
		// One popup serves both fragments through setLoading in initContent.
		loading=new LoadingPop(this, ll_hasNumber);
		loading.isReapt(true);
	}
}
