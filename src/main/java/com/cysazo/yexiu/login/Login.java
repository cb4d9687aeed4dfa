/*
 * Logs a user in either with a typed username and password or through QQ, WeChat or Sina
 * authorization, and on success stores the profile locally and signs in to the chat server. The
 * third-party path runs as a chain of callbacks: onClick sets platform and starts authorization,
 * the auth listener asks for the user's platform info, and the info listener fills openId, imgUrl
 * and platformStr and then calls checkPhone. checkPhone asks the server whether that openid is
 * already bound. If it is not, the user goes to ThirdLogin; if it is, the user is logged in
 * through setLoginInfo. The password path runs getInputContent, then login, then setLoginInfo.
 */
package com.cysazo.yexiu.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.bean.Bean_Sina;
import com.cysazo.yexiu.chat.DemoHelper;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class Login extends Activity implements View.OnClickListener {
	/**
	 * Every view field is filled by ViewUtils.inject in onCreate and is null before that call.
	 */
	@ViewInject(R.id.et_input_username)
	private EditText et_input_username;
	@ViewInject(R.id.et_input_password)
	private EditText et_input_password;
	@ViewInject(R.id.tv_forget_password)
	private TextView tv_forget_password;

	@ViewInject(R.id.btn_login)
	private Button btn_login;

	@ViewInject(R.id.tv_regist)
	private TextView tv_regist;
	@ViewInject(R.id.iv_qq)
	private ImageView iv_qq;
	@ViewInject(R.id.iv_chat)
	private ImageView iv_chat;
	@ViewInject(R.id.iv_sina)
	private ImageView iv_sina;

	/**
	 * Trimmed input saved by getInputContent; login reads both, and its callback later stores
	 * strPassword in plain form.
	 */
	private String strPassword;
	private String strUsername;
	/**
	 * One loading popup serves both login paths; each request's onAfter hides it.
	 */
	private LoadingPop loading;
	/**
	 * Chosen in onClick before authorization starts; the listeners read it as Login.this.platform
	 * because their own platform parameter hides this field.
	 */
	private SHARE_MEDIA platform;
	private Activity act;
	/**
	 * openId, imgUrl and platformStr are written by the info listener and read by checkPhone when
	 * it builds the request and the ThirdLogin intent.
	 */
	private String openId;
	private String imgUrl;
	private UMShareAPI mShareApi;
	private UMAuthListener umAuthListener;
	private UMAuthListener umGetInfoAuthListener;
	private UMAuthListener umdelAuthListener;
	private String platformStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Must run before the listener calls below, because the view fields are null until
		// injection.
		ViewUtils.inject(this);
		act = this;
		mShareApi = UMShareAPI.get(act);
		
		initUmListener();
		tv_forget_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);

		iv_qq.setOnClickListener(this);
		iv_chat.setOnClickListener(this);
		iv_sina.setOnClickListener(this);

		// The popup is anchored to the login button; checkPhone later replaces this notice text
		// with its own.
		loading = new LoadingPop(act, btn_login);
		loading.setNotify("登录中...");
		loading.isReapt(false);
	}

	/**
	 * Builds three listeners that chain together: umAuthListener leads to getUserInfo, which fires
	 * umGetInfoAuthListener, which ends in checkPhone; umdelAuthListener only logs.
	 */
	private void initUmListener() {
		// 解除授权监听
		umdelAuthListener = new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				Tools.debug("解除授权成功");
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
			}
		};

		// 获取信息监听
		umGetInfoAuthListener = new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

				Tools.debug("lallalal获取用户信息---arg2--" + data.toString());
				// The three checks are independent ifs, so for any other platform openId and
				// imgUrl keep whatever values they had before.
				if (Login.this.platform == SHARE_MEDIA.QQ) {
					platformStr = "QQ";
					openId = data.get("openid");
					imgUrl = data.get("profile_image_url");
				}
				if (Login.this.platform == SHARE_MEDIA.WEIXIN) {
					platformStr = "WEIXIN";
					openId = data.get("openid");
					imgUrl = data.get("headimgurl");

				}
				if (Login.this.platform == SHARE_MEDIA.SINA) {
					platformStr = "SINA";
					// The profile is taken from the map's text form: for a map whose only entry is
					// result holding JSON, "{result={...}}" becomes "{{...}}" after the replace,
					// and trimming the first and last characters leaves "{...}" for Gson.
					String newArg = data.toString().replace("result=", "");
					newArg = newArg.substring(1, newArg.length() - 1);
					Tools.debug("newArg----" + newArg);
					Bean_Sina sinaInfo = new Gson().fromJson(newArg, Bean_Sina.class);
					openId = sinaInfo.idstr;
					imgUrl = sinaInfo.avatar_hd;
				}
				checkPhone(openId);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
			}
		};

		// 授权监听
		umAuthListener = new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
				Toast.makeText(getApplicationContext(), "授权完成", Toast.LENGTH_SHORT).show();
				// A null map skips both the info request and the deauthorization.
				if (map != null) {
					getUserInfo(map);
					// Deauthorization is requested straight after the info request is issued,
					// without waiting for the info callback.
					mShareApi.deleteOauth(act, Login.this.platform, umdelAuthListener);
				}

			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * Sends the openid and platform name together with the stored coordinates. The request map
	 * uses the id parameter, but the ThirdLogin intent reads the openId field.
	 */
	protected void checkPhone(String id) {
		loading.setNotify("提交信息中...");
		loading.start();
		Map<String, String> params = new HashMap<>();
		params.put("longitude", AppPrefrence.getLng(act));
		params.put("latitude", AppPrefrence.getLat(act));
		params.put("openid", id);
		params.put("type", platformStr);
		PostCallBack callBack = new PostCallBack() {

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("是否使用过该方式登录---" + response);
				// A missing avatar is replaced with an empty string before it is passed on as an
				// intent extra.
				if(imgUrl == null){
					imgUrl = "";
				}
				// An empty response does nothing here; the loader is still hidden in onAfter.
				if (!TextUtils.isEmpty(response)) {
					Bean_RegistInfo info = new Gson().fromJson(response, Bean_RegistInfo.class);
					// 1.未注册过.去绑定手机号
					if (!info.status) {
						Intent intent = new Intent(act, ThirdLogin.class);
						intent.putExtra("openid", openId);
						intent.putExtra("platform",platformStr);
						intent.putExtra("imgurl",imgUrl);
						startActivityForResult(intent, 11);
						finish();
					} else {
						// 2.已注册过,直接登录
						setLoginInfo(info);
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
				// Runs after both success and error, so the popup is hidden whatever the outcome.
				if (loading != null) {
					if (loading.isShowing()) {
						loading.stop();
					}
				}
			}
		};
		PostTools.postData("https://api.app.example/api/account/?action=oauthlogin", params, callBack);
	}

	/**
	 * The auth map is only logged; the info request relies on the platform field rather than the
	 * map.
	 */
	protected void getUserInfo(Map<String, String> map) {
		Tools.debug("获取用户信息之前的接口---"+map);
		mShareApi.getPlatformInfo(act, platform, umGetInfoAuthListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_password:
			Intent intent = new Intent(this, FindPwd.class);
			startActivity(intent);
			break;

		case R.id.btn_login:
			getInputContent();
			break;

		// Unlike the forgot-password link, going to registration closes this screen.
		case R.id.tv_regist:
			startActivity(new Intent(this, RegistFirst.class));
			finish();
			break;

		// qq登录
		case R.id.iv_qq:
			// Only QQ checks that its client is installed; WeChat and Sina start authorization
			// directly.
			if (mShareApi.isInstall(this, SHARE_MEDIA.QQ)) {
				platform = SHARE_MEDIA.QQ;
				mShareApi.doOauthVerify(act, platform, umAuthListener);
			} else {
				Tools.toastMsg(act, "请先安装QQ客户端");
			}
			break;
		case R.id.iv_chat:
			platform = SHARE_MEDIA.WEIXIN;
			mShareApi.doOauthVerify(act, platform, umAuthListener);

			break;
		case R.id.iv_sina:
			platform = SHARE_MEDIA.SINA;
			mShareApi.doOauthVerify(act, platform, umAuthListener);
			break;

		}
	}

	/**
	 * 校验输入内容后登录
	 */
	private void getInputContent() {

		strUsername = et_input_username.getText().toString().trim();
		strPassword = et_input_password.getText().toString().trim();
		// Username is checked before password, so at most one prompt is shown per tap.
		if (TextUtils.isEmpty(strUsername)) {
			Tools.toastMsg(this, "请输入用户名或手机号");
		} else {
			if (TextUtils.isEmpty(strPassword)) {
				Tools.toastMsg(this, "请输入密码");
			} else {

				// The loader starts only once both fields are non-empty, and login's onAfter stops
				// it.
				loading.start();
				// 登录
				login();
			}
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", strUsername);
		// Only the encrypted form from Tools.getRSAPwd is sent to the server.
		params.put("password", Tools.getRSAPwd(strPassword));
		params.put("longitude", AppPrefrence.getLng(act));
		params.put("latitude", AppPrefrence.getLat(act));
		PostCallBack callBack = new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("登录---" + response);
				if (!TextUtils.isEmpty(response)) {
					Bean_RegistInfo info = new Gson().fromJson(response, Bean_RegistInfo.class);
					if (info.status) {
						// 未选择性别时必须先完善资料
						if (TextUtils.isEmpty(info.data.sex)) {
							startActivity(new Intent(Login.this, RegistSec.class).putExtra("tips", "请先完善资料"));
							finish();
						} else {
							Tools.hideSoftKeyboard(act);
							// 保存登录信息
							setLoginInfo(info);
							AppPrefrence.setUserPwd(act, strPassword);
							finish();
						}

					} else {
						// Status false shows the server's own message and leaves the screen open.
						Tools.toastMsg(act, info.msg);
					}
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				if (loading != null) {
					if (loading.isShowing()) {
						loading.stop();
					}
				}
			}
		};
		PostTools.postData("https://api.app.example/api/account/?action=login", params, callBack);
	}

	/**
	 * Copies the response into AppPrefrence: id is written as both user id and YeXiu number,
	 * is_auto as both auto-pay and pay-password slide state, and address as province followed by
	 * city. It also marks the user as logged in and sets CommonUntilities.UID, and only then
	 * starts the chat login.
	 */
	private void setLoginInfo(Bean_RegistInfo info) {
		AppPrefrence.setUserId(act, info.data.id);
		AppPrefrence.setBirthday(act, info.data.birthday);
		AppPrefrence.setUserName(act, info.data.user_name);
		AppPrefrence.setXiuDou(act, info.data.amount);
		AppPrefrence.setNick(act, info.data.nick_name);
		AppPrefrence.setPhoto(act, info.data.headUrl);
		AppPrefrence.setStoreName(act, info.data.store_name);
		AppPrefrence.setStoreId(act, info.data.store_id);
		AppPrefrence.setRealName(act, info.data.real_name);
		AppPrefrence.setHobby(act, info.data.hobby);
		AppPrefrence.setJob(act, info.data.job);
		AppPrefrence.setFocusMe(act, info.data.countMy);
		AppPrefrence.setMyFocus(act, info.data.myCount);
		AppPrefrence.setIsVip(act, info.data.is_vip);
		AppPrefrence.setAutoPay(act, info.data.is_auto);
		AppPrefrence.setExpirationTime(act, info.data.expiration_time);
		AppPrefrence.setGrade(act, info.data.grade);
		AppPrefrence.setGroupId(act, info.data.groupid + "");
		AppPrefrence.setAge(act, info.data.age);
		AppPrefrence.setUserDiscount(act, info.data.userdiscount);
		AppPrefrence.setIsReferrer(act, info.data.is_referrer);
		AppPrefrence.setYeXiuNumber(act, info.data.id);
		AppPrefrence.setPayPwd(act, info.data.is_pay);
		AppPrefrence.setPayPwdSlideState(act, info.data.is_auto);
		AppPrefrence.setToken(act, info.token);
		AppPrefrence.setSex(act, info.data.sex);
		AppPrefrence.setManager(act, info.data.is_manager);
		AppPrefrence.setManagerUse(act, info.data.manageruse);
		AppPrefrence.setManagerChecked(act, info.data.managerinfo);
		AppPrefrence.setConstellation(act, info.data.constellation);
		AppPrefrence.setIsLogin(act, true);
		AppPrefrence.setAddress(act, info.data.provice + info.data.city);
		AppPrefrence.setUserPhone(act, info.data.mobile);
		AppPrefrence.setPushMsg(act, info.data.isMessagePush);
		AppPrefrence.setPushNearPerson(act, info.data.isOrderPush);
		CommonUntilities.UID = info.data.id;

		// 登录后,登录环信服务器
		EMClient.getInstance().login(info.data.id, Tools.get32MD5Str(info.data.id), new EMCallBack() {

			@Override
			public void onSuccess() {
				// Group and conversation loading, profile setup and finish are moved onto the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 加载群组或会话
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();
						DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(info.data.nick_name);
						// The avatar URL is headUrl with a fixed image host in front of it.
						DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar("http://img.app.example"+info.data.headUrl);
						Log.d("main", "登陆聊天服务器成功！");
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Log.d("main", "登陆聊天服务器失败！");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share SDK can receive the authorization result returned by the QQ,
		// WeChat or Sina app.
		mShareApi.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A child screen closes this one only by returning RESULT_OK with SUCCESS set to true.
			boolean isLogin = data.getBooleanExtra("SUCCESS", false);
			if (isLogin) {
				finish();
			}
		}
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

}
