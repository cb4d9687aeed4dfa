/*
 * Runs the first step of password recovery: the user asks the server to send a verification code
 * for a phone number, enters that code, and the server checks it. Tapping the code row posts the
 * phone number and, on success, starts a 60-second countdown that keeps the row unclickable. The
 * confirm button checks that both fields are filled and posts the phone and code. When the server
 * accepts the code, both values are passed to FindPwd2 and this screen finishes. A single
 * LoadingPop serves both requests and is stopped in each request's onAfter.
 */
package com.cysazo.yexiu.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwd extends BaseActivity {

	@ViewInject(R.id.tv_current_phone)
	private TextView tv_current_phone;
	@ViewInject(R.id.et_new_phone)
	private EditText et_new_phone;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.ll_get_code)
	private LinearLayout ll_get_code;
	@ViewInject(R.id.tv_getCode)
	private TextView tv_getCode;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.ll_top_desc)
	private LinearLayout ll_top_desc;
	private Activity act;
	private LoadingPop loading;
	/**
	 * Read again from the phone field on each tap of the code row or of confirm; both requests use
	 * it.
	 */
	private String strPhone;
	private String strCode;
	/**
	 * Null until a code request succeeds; cancelled in onDestroy.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone);
		// Fills the @ViewInject fields, so it must run before any of them is used, including in
		// initView and in the LoadingPop created below.
		ViewUtils.inject(this);
		initTitle("找回密码", "", -1);
		act = this;
		initView();
		loading = new LoadingPop(act, btn_confirm);
		loading.isReapt(false);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strPhone = et_new_phone.getText().toString().trim();
				strCode = et_code.getText().toString().trim();
				// Both fields are trimmed, so input made only of spaces counts as empty and no
				// request is sent.
				if (TextUtils.isEmpty(strPhone)) {
					Tools.toastMsg(FindPwd.this, "请输入手机号");
				} else if (TextUtils.isEmpty(strCode)) {
					Tools.toastMsg(FindPwd.this, "请输入验证码");
				} else {
					commit();
				}
			}
		});
	}

	
	// 提交
	private void commit() {
		loading.setNotify("提交信息中...");
		loading.start();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", strPhone);
		map.put("code", strCode);
		map.put("type", "findpwd");
		PostTools.postData("https://api.app.example/api/account/?action=verifycode",
				map, new PostCallBack() {

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("找回密码验证验证码---" + response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject obj = new JSONObject(response);
								// getBoolean throws if status is missing or not a boolean; the
								// catch only prints the trace, so the user then sees no message
								// and stays on this screen.
								boolean status = obj.getBoolean("status");
								obj.getString("msg");
								if (status) {
									// FindPwd2 sends the phone and code again together with the
									// new password; finish removes this screen so Back does not
									// return to it.
									Intent intent = new Intent(FindPwd.this,
											FindPwd2.class);
									intent.putExtra("code", strCode);
									intent.putExtra("phone", strPhone);
									startActivity(intent);
									finish();
								} else {
									Tools.toastMsg(act, "验证码错误");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						// Runs after both success and error, so the spinner is stopped in every
						// case.
						if (loading != null && loading.isShowing()) {
							loading.stop();
						}
					}

				});
	}

	private void initView() {
		ll_get_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strPhone = et_new_phone.getText().toString().trim();
				getVerifyCode();
			}
		});
	}

	// 获取验证码
	protected void getVerifyCode() {
		loading.setNotify("获取验证码中...");
		loading.start();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", strPhone);
		map.put("type", "findpwd");
		PostTools.postData("https://api.app.example/api/account/?action=getcode",
				map, new PostCallBack() {

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("找回密码获取验证码---" + response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean status = obj.getBoolean("status");
								String msg = obj.getString("msg");
								if (status) {
									// The countdown starts only after the server accepts the
									// request.
									countTime();
								} else {
									// On failure the server's own msg text is shown.
									Tools.toastMsg(act, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						if (loading != null && loading.isShowing()) {
							loading.stop();
						}
					}

				});
	}

	// 计时器
	private void countTime() {
		// Counts 60 s in 1 s steps. The label shows whole seconds by integer division, so 59400 ms
		// left shows 59, and the row stays unclickable until onFinish.
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tv_getCode.setText(millisUntilFinished / 1000 + "秒重新获取");
				ll_get_code.setClickable(false);
			}

			@Override
			public void onFinish() {
				tv_getCode.setText("重新获取验证码");
				ll_get_code.setClickable(true);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise keep updating views of the destroyed screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
