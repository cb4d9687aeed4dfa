/*
 * Lets a user who arrived through a third-party login finish registering with a phone number, an
 * SMS code and a password. The send-code link fetches an SMS code and starts a 60-second
 * countdown. The submit button checks the inputs locally, then posts the code for verification.
 * Only on success does it post the registration. That post stores the returned token and user data
 * in AppPrefrence and hands off to RegistSec. The loading popup set through setLoading is shown
 * before each request and stopped in each callback's onAfter.
 */
package com.cysazo.yexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.RegistSec;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity, openId, platform and imgurl arrive through the constructor rather than
 * arguments, and are later sent with the registration or forwarded to RegistSec.
 */
@SuppressLint("ValidFragment")
public class ThirdRegistFragment extends Fragment implements View.OnClickListener{
	private View view;
	private String openId;
	private EditText et_input_telnumber;
	private TextView tv_send_code;
	private EditText et_input_code;
	private EditText et_input_password;
	private EditText et_input_password_sec;
	private EditText et_input_recommend;
	private Button btn_login;
	private CheckBox rb_agree;
	private String inputPhoneNumber;
	private String inputCode;
	private String inputPwd;
	private String inputPwdSec;
	private String inputRecommend="";
	private LoadingPop loading;
	private TextView tv_read_protocol;
	private Dialog dialog;
	private Activity act;
	private String platform;
	private String imgurl;
	private CountDownTimer timer;
	/**
	 * Must be called before the user can tap send-code or submit, because onClick calls setNotify
	 * and start on loading without a null check.
	 */
	public void setLoading(LoadingPop loading){
		this.loading=loading;
	}
	private LoadingPop getLoading(){
		return loading;
	}
	public ThirdRegistFragment(Activity act,String openId,String platform,String imgurl){
		this.act=act;
		this.openId=openId;
		this.platform=platform;
		this.imgurl=imgurl;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.third_regist, null);
		et_input_telnumber = (EditText) view.findViewById(R.id.et_input_telnumber);
		tv_send_code = (TextView) view.findViewById(R.id.tv_send_code);
		et_input_code = (EditText) view.findViewById(R.id.et_input_code);
		et_input_password = (EditText) view.findViewById(R.id.et_input_password);
		et_input_password_sec = (EditText) view.findViewById(R.id.et_input_password_sec);
		et_input_recommend = (EditText) view.findViewById(R.id.et_input_recommend);
		tv_read_protocol = (TextView) view.findViewById(R.id.tv_read_protocol);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		rb_agree = (CheckBox) view.findViewById(R.id.rb_agree);
		tv_send_code.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		
		// One dialog is created per view and reused for every protocol display; showProtocolDialog
		// replaces its content each time.
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题

		tv_read_protocol.setOnClickListener(this);
		rb_agree.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// These values are kept in fields because verifyCode and regist read them later from
			// their callbacks, so the registration sends what was typed at this click.
			inputPhoneNumber = et_input_telnumber.getText().toString().trim();
			inputCode = et_input_code.getText().toString().trim();
			inputPwd = et_input_password.getText().toString().trim();
			inputPwdSec = et_input_password_sec.getText().toString().trim();
			inputRecommend=et_input_recommend.getText().toString().trim();
			// Checks run in order and the first failure shows its toast and leaves the switch, so
			// no request is sent and the popup is never started.
			if (TextUtils.isEmpty(inputPhoneNumber)) {
				Tools.toastMsg(act, "手机号码不能为空");
				break;
			}
			if (TextUtils.isEmpty(inputCode)) {
				Tools.toastMsg(act, "验证码不能为空");
				break;
			}
			if (TextUtils.isEmpty(inputPwd)) {
				Tools.toastMsg(act, "密码不能为空");
				break;
			}
			if (TextUtils.isEmpty(inputPwdSec)) {
				Tools.toastMsg(act, "确认密码不能为空");
				break;
			}
			if (!TextUtils.equals(inputPwd, inputPwdSec)) {
				Tools.toastMsg(act, "两次输入的密码不一致，请重新输入");
				break;
			}
			// Returning here has the same effect as break, since nothing follows the switch.
			if (!rb_agree.isChecked()) {
				Tools.toastMsg(act, "请同意用户注册协议");
				return;
			}
			loading.setNotify("提交信息中...");
			loading.start();
			verifyCode();
			break;
		// This id belongs to the close icon inside the protocol layout; showProtocolDialog
		// registers this fragment as its listener.
		case R.id.iv_dialog_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_send_code:
			// The field is read directly instead of using inputPhoneNumber, so a code can be
			// requested before the form is submitted.
			String strTelNumber = et_input_telnumber.getText().toString().trim();
			if (TextUtils.isEmpty(strTelNumber)) {
				Tools.toastMsg(act, "请输入手机号码！");
				break;
			}
			loading.setNotify("获取验证码中...");
			loading.start();
			getVerifyCode(strTelNumber);
			break;
		case R.id.rb_agree:
			// The drawable is swapped by hand so the box's look follows its checked state after
			// each tap.
			if (rb_agree.isChecked()) {
				rb_agree.setButtonDrawable(R.drawable.icon_sex_select);
			}else{
				rb_agree.setButtonDrawable(R.drawable.icon_sex_unselect);
			}
			break;
		case R.id.tv_read_protocol:
			showProtocolDialog();
			break;
		default:
			break;
		}
	}
	private void showProtocolDialog(){
		// A new WebView is inflated on each open, so the agreement page is reloaded every time.
		View view = View.inflate(getActivity(), R.layout.protocol, null);
		WebView webView = (WebView) view.findViewById(R.id.mWebView);
		ImageView iv_dialog_cancel = (ImageView) view.findViewById(R.id.iv_dialog_cancel);
		webView.loadUrl("https://api.service.example/content/articles/RegAgreement");
		dialog.setContentView(view);
		Tools.setDialogParams(getActivity(), dialog, 0.8f);
		iv_dialog_cancel.setOnClickListener(this);
		dialog.show();
	}
	/**
	 * First of two chained requests: the phone and code are sent with type "reg", and regist runs
	 * only if the server reports status true.
	 */
	private void verifyCode(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("phone", inputPhoneNumber);
		params.put("code",inputCode);
		params.put("type","reg");
		PostTools.postData("https://api.service.example/api/account/?action=verifycode", params, new PostCallBack(){
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				// An empty response is ignored, and a malformed one only prints its stack trace,
				// so the user gets no toast in either case.
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject obj = new JSONObject(response);
						boolean status = obj.getBoolean("status");
						String msg = obj.getString("msg");
						if (status) {
							// The popup is started again before the registration request goes out.
							loading.start();
							regist();
						}else{
							Tools.toastMsg(act, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			@Override
			public void onAfter() {
				super.onAfter();
				// isShowing guards stop, so a popup that is already stopped is left alone.
				if(loading!=null && loading.isShowing()){
					loading.stop();
				}
			}
		});
	}
	/**
	 * Second request of the chain, reached only from a successful verifyCode response.
	 */
	protected void regist() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("siteid", AppPrefrence.getCityId(act));
		params.put("type", "reg");
		params.put("code", inputCode);
		params.put("password", Tools.getRSAPwd(inputPwd));
		params.put("phone", inputPhoneNumber);
		params.put("referrer", inputRecommend);
		params.put("openid", openId);
		// HashMap.put replaces the earlier "reg" value, so the request carries the platform string
		// under "type".
		params.put("type", platform);
		params.put("longitude", AppPrefrence.getLng(act));
		params.put("latitude", AppPrefrence.getLat(act));
		PostTools.postData("https://api.service.example/api/account/?action=oauthregister", params, new PostCallBack(){
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				// the response carries the session token, so it is not logged
				Tools.debug("第三方注册信息---");
				if(!TextUtils.isEmpty(response)){
					// When status is true, msg.data must be present, because its id and site_id
					// are read without a null check.
					Bean_RegistInfo msg = new Gson().fromJson(response, Bean_RegistInfo.class);
					if(msg.status){
						Tools.toastMsg(act, msg.msg);
						AppPrefrence.setToken(act, msg.token);
						AppPrefrence.setUserPhone(act, inputPhoneNumber);
						AppPrefrence.setUserId(act, msg.data.id);
						// The numeric site_id is turned into a string by concatenation, because
						// the preference stores strings.
						AppPrefrence.setCityId(act, ""+msg.data.site_id);
						// The host activity is finished after RegistSec starts, so pressing back
						// does not return to this form.
						startActivity(new Intent(act, RegistSec.class).putExtra("imgurl", imgurl));
						act.finish();
					}else{
						Tools.toastMsg(act, msg.msg);
					}
				}
			}
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			@Override
			public void onAfter() {
				super.onAfter();
				if(loading!=null && loading.isShowing()){
					loading.stop();
				}
			}
		});
	}
	/**
	 * Sends the phone with type "reg" and any stored token; the countdown starts only when the
	 * server reports success.
	 */
	private void getVerifyCode(String phone){
		Map<String,String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "reg");
		params.put("token", AppPrefrence.getToken(act));
		PostTools.postData("https://api.service.example/api/account/?action=getcode", params, new PostCallBack(){
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("获取手机验证码---"+response);
				if(!TextUtils.isEmpty(response)){
					Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
					if(!info.status){
						Tools.toastMsg(act, info.msg);
					}else{
						countTime();
					}
				}
			}
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}
			@Override
			public void onAfter() {
				super.onAfter();
				if(loading!=null && loading.isShowing()){
					loading.stop();
				}
			}
		});
	}
	private void countTime(){
		timer = new CountDownTimer(60000,1000){
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds are shown with integer division; for example, 42500 ms left gives
				// 42500/1000 = 42, shown as "42秒重新获取". The link stays unclickable until onFinish.
				tv_send_code.setText(millisUntilFinished/1000 + "秒重新获取");
				tv_send_code.setClickable(false);
			}
			@Override
			public void onFinish() {
				tv_send_code.setText("重新获取验证码");
				tv_send_code.setClickable(true);
			}
		};
		timer.start();
	}

	@Override
	public void onDestroy() {
		// Cancelling stops later ticks from writing to tv_send_code after the fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
