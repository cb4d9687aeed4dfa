/*
 * Shows account-security settings with two switches, one for a gesture password and one for a
 * payment password, each revealing its own panel of links when on, plus links to change the phone
 * or login password. initView reads both switch states from AppPrefrence, and onResume calls it
 * each time so changes made in launched screens appear. The gesture state is stored locally only.
 * The payment state is sent to the server and stored locally only when the reply has status true.
 * A successful return from the set-payment-password screen (request 11) also re-runs initView.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Info;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.SlideSwitch;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class AccountSafe extends BaseActivity implements View.OnClickListener {

	/**
	 * These views are filled by ViewUtils.inject in onCreate and are null before that.
	 */
	@ViewInject(R.id.ll_show_guest)
	private LinearLayout ll_show_guest;
	@ViewInject(R.id.ll_show_pay)
	private LinearLayout ll_show_pay;
	@ViewInject(R.id.slip_btn1)
	private SlideSwitch slip_btn1;
	@ViewInject(R.id.slip_btn2)
	private SlideSwitch slip_btn2;
	@ViewInject(R.id.tv_update_guest)
	private TextView tv_update_guest;
	@ViewInject(R.id.tv_find_guest)
	private TextView tv_find_guest;
	@ViewInject(R.id.tv_update_pay)
	private TextView tv_update_pay;
	@ViewInject(R.id.tv_find_pay)
	private TextView tv_find_pay;
	@ViewInject(R.id.tv_update_phone)
	private TextView tv_update_phone;
	@ViewInject(R.id.tv_update_password)
	private TextView tv_update_password;

	/**
	 * 手势开关监听事件
	 */
	private SlideSwitch.SlideListener guestPwdSlideListener = new SlideSwitch.SlideListener() {
		// Turning on only takes effect when a gesture password is already stored. Otherwise a
		// toast is shown and both the stored state and the panel are left as they were.
		@Override
		public void open() {
			if (AppPrefrence.getGuestPwd(AccountSafe.this)) {
				ll_show_guest.setVisibility(View.VISIBLE);
				AppPrefrence.setGuestPwdSlideState(AccountSafe.this, true);
			} else {
				Tools.toastMsg(AccountSafe.this, "你还未设置手势密码，请先设置");
			}
		}

		@Override
		public void close() {
			// Turning off needs no check; it clears the stored state and hides the panel.
			AppPrefrence.setGuestPwdSlideState(AccountSafe.this, false);
			ll_show_guest.setVisibility(View.GONE);
		}
	};

	/**
	 * 支付密码开关监听事件
	 */
	private SlideSwitch.SlideListener payPwdSlideListener = new SlideSwitch.SlideListener() {

		// With a payment password set, the panel is shown at once, while the stored state waits
		// for the server reply in setPaySlideState. Without one, the set-password screen opens
		// with request code 11.
		@Override
		public void open() {
			if (AppPrefrence.getPayPwd(AccountSafe.this)) {
				ll_show_pay.setVisibility(View.VISIBLE);
				setPaySlideState("1");
			} else {
				Tools.toastMsg(AccountSafe.this, "您还未设置支付密码，请先设置");
				Intent intent = new Intent(AccountSafe.this,
						UpdatePassword.class);
				intent.putExtra("updatePayPwd", "设置支付密码");
				startActivityForResult(intent, 11);
			}
		}

		@Override
		public void close() {
			// The panel hides at once, but the stored state changes only if the server accepts
			// "0". If it does not, the next initView shows the switch as on again.
			setPaySlideState("0");
			ll_show_pay.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that carries no intent is ignored, even when it is RESULT_OK.
		if(data!=null){
			data.getBooleanExtra("hasSet", false);
			// Only request 11, the set-payment-password screen, triggers the refresh, so the pay
			// switch picks up the newly stored state.
			if(resultCode==RESULT_OK&&requestCode==11){
				initView();
			}
		}
	}

	/**
	 * 设置支付密码按钮状态
	 * 
	 * @param slideState
	 */
	protected void setPaySlideState(final String slideState) {
		// 1打开 0关闭
		Map<String, String> params = new HashMap<String, String>();
		// The token from preferences identifies the user; isPayPassword carries "1" or "0"
		// unchanged.
		params.put("token", AppPrefrence.getToken(AccountSafe.this));
		params.put("isPayPassword", slideState);
		PostTools.postData("https://api.shop.example/api/Member/?action=ispaypassword", params,
				new PostCallBack() {

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("设置支付密码按钮状态---" + response);
						// An empty reply changes nothing. Otherwise the body is read as Bean_Info,
						// and only status true writes the requested state to preferences.
						if (!TextUtils.isEmpty(response)) {
							Gson gson = new Gson();
							Bean_Info info = gson.fromJson(response,
									Bean_Info.class);
							if (info.status) {
								if ("1".equals(slideState)) {
									AppPrefrence.setPayPwdSlideState(
											AccountSafe.this, true);
								} else {
									AppPrefrence.setPayPwdSlideState(
											AccountSafe.this, false);
								}
							}
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_safe);
		initTitle("账户安全", "", -1);
		// Injection must come before any view access. initView is left to onResume, which runs
		// after onCreate.
		ViewUtils.inject(this);
	}

	private void initView() {
		// 初始化开关按钮
		if (AppPrefrence.getGuestPwdSlideState(this)) {
			slip_btn1.setState(true);
			ll_show_guest.setVisibility(View.VISIBLE);
		} else {
			slip_btn1.setState(false);
			ll_show_guest.setVisibility(View.GONE);
		}
		if (AppPrefrence.getPayPwdSlideState(this)) {
			slip_btn2.setState(true);
			ll_show_pay.setVisibility(View.VISIBLE);
		} else {
			slip_btn2.setState(false);
			ll_show_pay.setVisibility(View.GONE);
		}
		// 开关按钮监听事件
		slip_btn1.setSlideListener(guestPwdSlideListener);
		slip_btn2.setSlideListener(payPwdSlideListener);
		//监听事件
		tv_update_phone.setOnClickListener(this);
		tv_update_password.setOnClickListener(this);
		tv_update_guest.setOnClickListener(this);
		tv_find_guest.setOnClickListener(this);
		tv_update_pay.setOnClickListener(this);
		tv_find_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update_phone:
			// Changing the phone starts VerifyOldPhone without extras, while the forgotten-gesture
			// case uses the same screen with a "title" extra.
			Intent intent = new Intent(this, VerifyOldPhone.class);
			startActivity(intent);
			break;
		case R.id.tv_update_password:
			// The same UpdatePassword screen serves setting, changing the login password and
			// changing the pay password, chosen by the "updatePayPwd" extra.
			Intent intent2 = new Intent(this, UpdatePassword.class);
			intent2.putExtra("updatePayPwd", "修改密码");
			startActivity(intent2);
			break;
		case R.id.tv_find_guest:
			Intent intent1 = new Intent(this, VerifyOldPhone.class);
			intent1.putExtra("title", "忘记手势密码");
			startActivity(intent1);
			break;
		case R.id.tv_update_pay:
			Intent intent3 = new Intent(this, UpdatePassword.class);
			intent3.putExtra("updatePayPwd", "修改支付密码");
			startActivity(intent3);
			break;
		case R.id.tv_find_pay:
			// The forgotten-pay-password case goes to UpdatePhone and uses the key "update"
			// instead of "updatePayPwd".
			Intent intent4 = new Intent(this, UpdatePhone.class);
			intent4.putExtra("update", "忘记支付密码");
			startActivity(intent4);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the switches each time the screen returns to the front.
		initView();
	}
}
