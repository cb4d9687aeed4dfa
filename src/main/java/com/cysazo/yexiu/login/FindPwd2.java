/*
 * Runs the second step of password recovery: the user types the new password twice, and it is
 * posted together with the phone number and verification code handed over by FindPwd. Both fields
 * must be filled and must match before the request is sent. On success the stored login state and
 * profile values are reset and the screen finishes, so the user has to log in again. On failure
 * the server's message is shown. The spinner is stopped in onAfter whatever the outcome.
 */
package com.cysazo.yexiu.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class FindPwd2 extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_new_pwd)
	private TextView tv_new_pwd;
	@ViewInject(R.id.et_new_password)
	private EditText et_new_password;
	@ViewInject(R.id.tv_new_pwd2)
	private TextView tv_new_pwd2;
	@ViewInject(R.id.et_new_password2)
	private EditText et_new_password2;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout ll_bottom;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	private Activity act;
	private LoadingPop loading;
	private String code;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		ViewUtils.inject(this);
		initTitle("找回密码", "", -1);
		// The bottom area of the shared layout is hidden on this screen.
		ll_bottom.setVisibility(View.GONE);
		act = this;
		loading = new LoadingPop(act, btn_confirm);
		loading.isReapt(false);
		// Extras put by FindPwd; null if this screen is started without them.
		code = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			getInputContent();
			break;
		default:
			break;
		}
	}

	// 获取输入的值
	private void getInputContent() {
		String newPwd = et_new_password.getText().toString().trim();
		String newPwd2 = et_new_password2.getText().toString().trim();
		// Trimmed values are compared, so leading or trailing spaces never reach the server and
		// input made only of spaces counts as empty.
		if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd2)) {
			Tools.toastMsg(this, "请将内容填写完整");
		} else if (!newPwd.equals(newPwd2)) {
			Tools.toastMsg(this, "两次填写的密码不一致");
		} else {
			updateLoginPwd(newPwd);
		}

	}

	// 修改登录密码
	private void updateLoginPwd(String newPwd) {
		loading.setNotify("提交信息中...");
		loading.start();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", AppPrefrence.getToken(this));
		// The password is sent as the value returned by Tools.getRSAPwd, not as typed.
		map.put("password", Tools.getRSAPwd(newPwd));
		map.put("phone", phone);
		map.put("code", code);
		PostTools.postData("https://api.app.example/api/account/?action=findpwd", map,
				new PostCallBack() {

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("找回密码---" + response);
						Gson gson = new Gson();
						// Gson returns null for an empty body, which is ignored here; the spinner
						// is still stopped in onAfter.
						Bean_SimpleMsg info = gson.fromJson(
								response, Bean_SimpleMsg.class);
						if (info == null) {
							return;
						}
						if (info.status) {
							// Resets the session and profile preferences to the defaults listed
							// below, including an empty token, so the app is treated as logged
							// out.
							Tools.toastMsg(act, "找回密码成功,请重新登录");
							AppPrefrence.setIsLogin(act, false);
							AppPrefrence.setGuestPwd(act, false);
							AppPrefrence.setPayPwd(act, false);
							AppPrefrence.setToken(act, "");
							AppPrefrence.setUserId(act, "");
							AppPrefrence.setUserName(act, "");
							AppPrefrence.setUserPhone(act, "");
							AppPrefrence.setBirthday(act, "");
							AppPrefrence.setAddress(act, "");
							AppPrefrence.setAge(act, 0);
							AppPrefrence.setCityId(act, "");
							AppPrefrence.setFocusMe(act, 0);
							AppPrefrence.setMyFocus(act, 0);
							AppPrefrence.setHobby(act, "");
							AppPrefrence.setIsVip(act, false);
							AppPrefrence.setExpirationTime(act, "");
							AppPrefrence.setAutoPay(act, false);
							AppPrefrence.setAddress(act, "");
							AppPrefrence.setJob(act, "");
							AppPrefrence.setManager(act, false);
							AppPrefrence.setXiuDou(act, 0);
							AppPrefrence.setYeXiuNumber(act, "");
							AppPrefrence.setConstellation(act, "");
							AppPrefrence.setGrade(act, 1);
							AppPrefrence.setGroupId(act, "");
							AppPrefrence.setUserDiscount(act, 100);
							// FindPwd already finished itself, so closing this screen leaves
							// neither recovery step on the back stack.
							finish();
						}  else {
							// On failure the server's msg is shown, and the user can edit the
							// fields and submit again.
							Tools.toastMsg(act, info.msg);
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
}
