/*
 * Settings screen that shows the installed version, keeps two server-backed push switches, opens
 * related screens, logs the user out and checks for a newer build. Each network action starts the
 * one shared loading popup and stops it in onAfter; logout and the version check swap its notify
 * text first. The two switches post "1" or "0" and write the matching preference only when the
 * server reports success, and onCreate reads those preferences back into the switches. Logout
 * clears the stored profile on success, and the version check compares the server's version string
 * with the installed one to offer a download through DownLoadService.
 */
package com.cysazo.yexiu.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.bean.Bean_Info;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.service.DownLoadService;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.SlideSwitch;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <li>功能：设置页面</>
 * </p>
 */
public class Setting extends BaseActivity implements View.OnClickListener {
	/**
	 * Same object as this; used by callbacks and by calls that need an Activity or Context.
	 */
	private Activity act;
	/**
	 * One popup anchored to btn_logout serves every request here, so each callback's onAfter stops
	 * it only if it is still showing.
	 */
	private LoadingPop loading;
	@ViewInject(R.id.ll_about_us)
	private LinearLayout ll_about_us;
	@ViewInject(R.id.ll_tucao)
	private LinearLayout ll_tucao;
	@ViewInject(R.id.ll_update)
	private LinearLayout ll_update;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	/**
	 * Filled from the version check's "msg" field and handed to DownLoadService as versionOnServer
	 * when the user accepts the download.
	 */
	private String newVersion;
	@ViewInject(R.id.ll_msg_notify)
	private LinearLayout ll_msg_notify;
	@ViewInject(R.id.btn_logout)
	private Button btn_logout;
	@ViewInject(R.id.ll_evaluate_us)
	private LinearLayout ll_evaluate_us;
	@ViewInject(R.id.slip_btn1)
	private SlideSwitch slip_btn1;
	@ViewInject(R.id.slip_btn2)
	private SlideSwitch slip_btn2;
	@ViewInject(R.id.ll_account_safe)
	private LinearLayout ll_account_safe;
	/**
	 * Drives slip_btn1: opening posts "1" and closing posts "0" to the message push setting.
	 */
	private SlideSwitch.SlideListener msgPushSlideListener = new SlideSwitch.SlideListener() {
		@Override
		public void open() {
			setMsgPush("1");
		}

		@Override
		public void close() {
			setMsgPush("0");
		}
	};

	/**
	 * Same pattern for slip_btn2 and the nearby-people push setting.
	 */
	private SlideSwitch.SlideListener nearPersonSlideListener = new SlideSwitch.SlideListener() {
		@Override
		public void open() {
			setNearPerson("1");
		}

		@Override
		public void close() {
			setNearPerson("0");
		}
	};
	/**
	 * Installed versionName, set in getVersion and compared with the server value in
	 * getServerVersion; it stays null if the package lookup fails.
	 */
	private String version = null;
	/**
	 * Sent to DownLoadService as the download source URL.
	 */
	private String download_link = "https://www.app.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ViewUtils.inject(this);
		initTitle("设置", "", -1);
		act = this;
		loading = new LoadingPop(act, btn_logout);
		loading.isReapt(true);
		loading.setNotify("提交信息中...");
		getVersion();
		// Switch states come from saved preferences, and this runs before clickListener attaches
		// the slide listeners.
		initSlideState();
		clickListener();
	}

	private void getVersion() {
		try {
			version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			// For example, versionName 1.2.0 is shown as V1.2.0.
			tv_version.setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts isNearbyPush with the user token; state is "1" to enable and "0" to disable.
	 */
	protected void setNearPerson(final String state) {
		loading.start();

		Map<String, String> params = new HashMap<>();
		params.put("isNearbyPush", state);
		params.put("token", AppPrefrence.getToken(this));
		PostTools.postData("https://api.app.example/api/Member/?action=setnearbypush", params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("接收附近的人推送---" + response);
				if (!TextUtils.isEmpty(response)) {
					Bean_Info info = new Gson().fromJson(response, Bean_Info.class);
					// The preference changes only when status is true; after a failure or an empty
					// body it keeps its previous value. Any state other than "0" is stored as
					// enabled.
					if (info.status) {
						if ("0".equals(state)) {
							AppPrefrence.setPushNearPerson(Setting.this, false);
						} else {
							AppPrefrence.setPushNearPerson(Setting.this, true);
						}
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
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}
		});
	}

	/**
	 * Message push counterpart of setNearPerson: it posts isMessagePush and saves through
	 * setPushMsg under the same rules.
	 */
	protected void setMsgPush(final String state) {
		loading.start();

		Map<String, String> params = new HashMap<>();
		params.put("isMessagePush", state);
		params.put("token", AppPrefrence.getToken(this));
		PostTools.postData("https://api.app.example/api/Member/?action=setmessagepush", params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("接收平台消息推送---" + response);
				if (!TextUtils.isEmpty(response)) {
					Bean_Info info = new Gson().fromJson(response, Bean_Info.class);
					if (info.status) {
						if ("0".equals(state)) {
							AppPrefrence.setPushMsg(Setting.this, false);
						} else {
							AppPrefrence.setPushMsg(Setting.this, true);
						}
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
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}
		});
	}

	private void clickListener() {
		slip_btn1.setSlideListener(msgPushSlideListener);
		slip_btn2.setSlideListener(nearPersonSlideListener);
		ll_account_safe.setOnClickListener(this);
		ll_tucao.setOnClickListener(this);
		ll_evaluate_us.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		ll_msg_notify.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	/**
	 * Reads the two push flags that setMsgPush and setNearPerson save, and that logout resets to
	 * true.
	 */
	private void initSlideState() {
		slip_btn1.setState(AppPrefrence.isPushMsg(this));
		slip_btn2.setState(AppPrefrence.isPushNearPerson(this));
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("发现新版本，请点击确定下载");
		// Cancelling and the negative button only dismiss the dialog; only the positive button
		// starts the download.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downAPK(Setting.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void downAPK(Context context) {
		// The download service starts only when external storage is mounted; otherwise a toast
		// says there is no SD card and nothing is downloaded.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(context, DownLoadService.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", download_link);
			bundle.putString("versionOnServer", newVersion);
			bundle.putString("downloadFileLength", "100");
			intent.putExtras(bundle);
			context.startService(intent);
		} else {
			Toast.makeText(context, "您手机没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			// logout() only sends the request. The chat client logout and the push unregistration
			// below run right away, whether or not the user was logged in and whether or not the
			// server call later succeeds.
			logout();
			EMClient.getInstance().logout(true);
			XGPushManager.unregisterPush(this);
			break;
		case R.id.ll_msg_notify:
			startActivity(new Intent(this, MessageSetting.class));
			break;
		case R.id.ll_account_safe:
			startActivity(new Intent(this, AccountSafe.class));
			break;
		case R.id.ll_update:
			getServerVersion();
			break;
		case R.id.ll_tucao:
			startActivity(new Intent(this, TuCao.class));
			break;
		case R.id.ll_evaluate_us:
			// This row only shows a toast; no market screen is opened.
			Tools.toastMsg(act, "跳转到应用市场进行评价");
			break;
		case R.id.ll_about_us:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "关于夜嗅");
			intent.putExtra("url", "https://api.app.example/content/articles/about");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void logout() {
		// A logged-out user gets a toast and no request is sent.
		if (!AppPrefrence.getIsLogin(this)) {
			Tools.toastMsg(this, "您还未登录");
		} else {
			loading.setNotify("退出登录中...");
			loading.start();

			Map<String, String> params = new HashMap<>();
			params.put("token", AppPrefrence.getToken(this));
			PostTools.postData("https://api.app.example/api/account/?action=logout", params, new PostCallBack() {
				@Override
				public void onError(Call call, Exception e) {
					super.onError(call, e);
				}

				@Override
				public void onResponse(String response) {
					super.onResponse(response);
					Tools.debug("退出登录--" + response);
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject obj = new JSONObject(response);
							boolean status = obj.getBoolean("status");
							String msg = obj.getString("msg");
							// On a true status, every stored profile, login, password and
							// notification value is reset and the screen finishes. The server's
							// msg is shown as a toast whether status is true or false.
							if (status) {
								MobclickAgent.onProfileSignOff(); // 友盟退出登录统计
								AppPrefrence.setIsLogin(act, false);
								AppPrefrence.setGuestPwd(act, false);
								AppPrefrence.setPayPwd(act, false);
								AppPrefrence.setPayPwdSlideState(act, false);
								AppPrefrence.setToken(act, "");
								AppPrefrence.setPhoto(act, "");
								AppPrefrence.setUserId(act, "");
								AppPrefrence.setUserName(act, "");
								AppPrefrence.setUserPhone(act, "");
								AppPrefrence.setBirthday(act, "");
								AppPrefrence.setAddress(act, "");
								AppPrefrence.setAge(act, 0);
								AppPrefrence.setHobby(act, "");
								AppPrefrence.setIsVip(act, false);
								AppPrefrence.setExpirationTime(act, "");
								AppPrefrence.setAutoPay(act, false);
								AppPrefrence.setAddress(act, "");
								AppPrefrence.setJob(act, "");
								AppPrefrence.setManager(act, false);
								AppPrefrence.setIsReferrer(act, false);
								AppPrefrence.setXiuDou(act, 0);
								AppPrefrence.setYeXiuNumber(act, "");
								AppPrefrence.setConstellation(act, "");
								AppPrefrence.setGrade(act, 1);
								AppPrefrence.setGroupId(act, "");
								// Not every reset value is empty: grade returns to 1, discount to
								// 100, and both push flags to true, so the switches read as on at
								// the next visit.
								AppPrefrence.setUserDiscount(act, 100);
								AppPrefrence.setFocusMe(act, 0);
								AppPrefrence.setMyFocus(act, 0);
								AppPrefrence.setPushMsg(act, true);
								AppPrefrence.setGuesturePwd(act, "");
								AppPrefrence.setGuestPwdSlideState(act, false);
								AppPrefrence.setGuestPwd(act, false);
								AppPrefrence.setPushNearPerson(act, true);
								AppPrefrence.setSystemNotify(act, false);
								AppPrefrence.setSystemId(act, "");
								AppPrefrence.setPartyId(act, "");
								AppPrefrence.setPartyNotify(act, false);
								AppPrefrence.setGiftId(act, "");
								AppPrefrence.setGiftNotify(act, false);
								AppPrefrence.setPayPwd(act, false);
								AppPrefrence.setPayPwdSlideState(act, false);
								// Clears the in-memory user id in CommonUntilities along with the
								// stored one.
								CommonUntilities.UID = "";
								finish();
							}
							// A body missing status or msg throws JSONException, so no toast is
							// shown and the stored session stays as it was.
							Tools.toastMsg(act, msg);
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
					if (loading != null && loading.isShowing()) {
						loading.stop();
					}
				}
			});
		}
	}

	/**
	 * Sends the token and the platform "Android"; the response's msg field carries the server's
	 * version string.
	 */
	private void getServerVersion() {
		loading.setNotify("获取新版本中...");
		loading.start();
		Map<String, String> params = new HashMap<>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("type", "Android");
		PostTools.postData("https://api.app.example/api/account/?action=versions", params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("获取服务器端版本号--->" + response);
				try {
					if (!TextUtils.isEmpty(response)) {
						JSONObject obj = new JSONObject(response);
						newVersion = obj.getString("msg");
						boolean status = obj.getBoolean("status");
						if (status) {
							// This is plain string equality, so any difference, newer or older,
							// opens the download dialog: installed 1.0.2 against server 1.0.3
							// shows it. An equal string shows the "already latest" toast, and a
							// false status shows nothing.
							if (!version.equals(newVersion)) {
								showDownloadDialog();
							} else {
								Tools.toastMsg(Setting.this, "当前已经是最新版本");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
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
