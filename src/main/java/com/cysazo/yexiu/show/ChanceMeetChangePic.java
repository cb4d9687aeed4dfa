/*
 * Edits the user's card: its picture, its signature text and whether it is shown. Card JSON passed
 * in the "detial" extra fills the views. A new picture can be picked through SelectPhoto and comes
 * back in onActivityResult. Saving funnels every path through the handler, whose handleMessage
 * calls postData on the main thread. A server picture is posted at once; a local file is first
 * converted to a string on a worker thread. photoList, photoString, type and signString are shared
 * between the click handler, the worker and postData.
 */
package com.cysazo.yexiu.show;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CardDetial;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class ChanceMeetChangePic extends BaseActivity {

	private RadiusImageView imgBigPhoto;
	private RadiusImageView imgUserPhoto;
	private ImageView imgVip;
	private FrameLayout flContent;
	private Button btnHideShow;
	private TextView txtFollowCount;
	private TextView txtUserInfo;
	private TextView txtUserName;
	private TextView txtDistance;
	private EditText edtSign;

	private Bean_CardDetial bean_CardDetial;

	/**
	 * Taken from the edit box at save time and sent as "say".
	 */
	protected String signString = "";

	CheckBigPhoto checkBigPhoto;

	// 本地相册
	private List<String> photoList;
	/**
	 * Stays empty unless a local picture is converted, and is sent as "picture".
	 */
	private String photoString = "";

	/**
	 * "1" pairs with is_display 1 and "2" with the other state; the show/hide button toggles
	 * between them. It becomes "3" when a locally picked picture is being uploaded.
	 */
	private String type = "0";

	/**
	 * False while the card's server picture is shown, true after a local pick. It is passed to
	 * CheckBigPhoto.
	 */
	private boolean isGoods = false;

	private LoadingPop loadingPop;

	private ImageView imgSex;

	/**
	 * Created on the thread that builds the activity, so postData runs there even when
	 * convertPhoto's worker sends the message. It also schedules the delayed finish after a
	 * successful save.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			postData();
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_meet_change);
		initView();
		getUserDetial();
	}

	private void getUserDetial() {
		String detialString = getIntent().getStringExtra("detial");
		// A missing or empty extra leaves the values that initView filled from preferences.
		if (!TextUtils.isEmpty(detialString)) {
			bean_CardDetial = new Gson().fromJson(detialString,
					Bean_CardDetial.class);
			if (bean_CardDetial != null && bean_CardDetial.status) {
				if (bean_CardDetial.data != null) {
					imgBigPhoto.setVisibility(View.VISIBLE);
					isGoods = false;
					// Image paths in the card are relative and get the image host prefixed before
					// loading.
					ImageTools.LoadRoundImage(this, "http://img.app.example"
							+ bean_CardDetial.data.img_url, imgBigPhoto, 5);
					ImageTools.LoadCircleImage(
							this,
							"http://img.app.example"
									+ bean_CardDetial.data.avatar,
							imgUserPhoto);
					edtSign.setText(bean_CardDetial.data.say);
					txtFollowCount.setText(AppPrefrence.getFocusMe(this)
							+ "人关注");
					txtUserInfo.setText(AppPrefrence.getAge(this) + "  "
							+ bean_CardDetial.data.constellation);
					txtUserName.setText(bean_CardDetial.data.nick_name);
					// The server picture becomes photoList's first entry. Because it starts with
					// "http", saving without picking a new picture skips conversion.
					photoList.add("http://img.app.example"
							+ bean_CardDetial.data.img_url);
					if (AppPrefrence.getIsVip(this)) {
						imgVip.setVisibility(View.VISIBLE);
					} else {
						imgVip.setVisibility(View.GONE);
					}
					// Sets both the button label and type from the server state, so a save without
					// toggling keeps the current state.
					if (bean_CardDetial.data.is_display == 1) {
						btnHideShow.setText("隐藏名片");
						type = "1";
					} else {
						btnHideShow.setText("显示名片");
						type = "2";
					}
					if (TextUtils.equals(bean_CardDetial.data.sex, "女")) {
						imgSex.setEnabled(false);
					} else {
						imgSex.setEnabled(true);
					}
				}
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		initTitle("邂逅廊", "", -1);
		photoList = new ArrayList<String>();
		txtRight.setText("保存");
		imgVip = (ImageView) findViewById(R.id.img_vip);
		imgSex = (ImageView) findViewById(R.id.img_sex);
		edtSign = (EditText) findViewById(R.id.edt_user_sign);
		edtSign.setHintTextColor(getResources().getColor(R.color.white));
		edtSign.getBackground().setAlpha(150);

		// The frame takes the screen width minus a 30dp margin on each side, with height 1.2 times
		// the width. For example, on a 1080px screen where 30dp is 90px, the frame is 900 by 1080.
		int wide = Tools.getScreenWide(this) - Tools.dip2px(this, 30) * 2;

		imgBigPhoto = (RadiusImageView) findViewById(R.id.img_user_big_photo);
		imgBigPhoto.setType(1);
		imgBigPhoto.setBorderRadius(5);
		btnHideShow = (Button) findViewById(R.id.btn_show_hide);
		imgUserPhoto = (RadiusImageView) findViewById(R.id.img_user_photo);
		imgUserPhoto.setType(0);
		flContent = (FrameLayout) findViewById(R.id.fl_content);
		LinearLayout.LayoutParams contentPara = (LinearLayout.LayoutParams) flContent
				.getLayoutParams();
		contentPara.width = wide;
		contentPara.height = (int) (wide * 1.2);
		contentPara.gravity = Gravity.CENTER;
		flContent.setLayoutParams(contentPara);
		txtFollowCount = (TextView) findViewById(R.id.txt_follow_count);
		txtFollowCount.setText(AppPrefrence.getFocusMe(this) + "人关注");
		txtUserInfo = (TextView) findViewById(R.id.txt_user_info);
		txtUserInfo.setText(AppPrefrence.getAge(this) + "  "
				+ AppPrefrence.getConstellation(this));
		txtUserName = (TextView) findViewById(R.id.txt_user_name);
		txtUserName.setText(AppPrefrence.getUserName(this));
		ImageTools.LoadCircleImage(this, "http://img.app.example", imgUserPhoto);

		if (TextUtils.equals(AppPrefrence.getSex(this), "女")) {
			((ImageView) findViewById(R.id.img_sex)).setEnabled(false);
		} else {
			((ImageView) findViewById(R.id.img_sex)).setEnabled(true);
		}
		loadingPop = new LoadingPop(this, btnHideShow);
		loadingPop.setNotify("名片保存中...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.img_user_big_photo:// 点击大图
			CheckCoverBigPhoto();
			break;
		case R.id.btn_commit:// 修改背景图片
			intent = new Intent(this, SelectPhoto.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_show_hide:
			// The button's current label is the only record of the state, so toggling reads it
			// rather than type.
			if (TextUtils.equals(btnHideShow.getText().toString(), "显示名片")) {
				type = "1";
				btnHideShow.setText("隐藏名片");
			} else {
				type = "2";
				btnHideShow.setText("显示名片");
			}

			break;
		case R.id.txt_right:
			signString = edtSign.getText().toString();
			// An empty signature blocks saving, and the loading popup is not started.
			if (TextUtils.isEmpty(signString)) {
				Tools.debug("请填写个性签名");
			} else {
				loadingPop.start();
				if (photoList != null && photoList.size() > 0) {
					// An entry starting with "http" is the server picture, so only the signature
					// and type are posted, with photoString left empty.
					if (TextUtils.equals("http", photoList.get(0).substring(0,
							4))) {
						handler.sendEmptyMessage(0);
					} else {
						convertPhoto();
						// Setting type after starting the thread is still in time. postData runs
						// from a handler message on this same thread, which cannot be handled
						// until this click handler returns.
						type = "3";
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}

			break;
		default:
			break;
		}
	}

	private void convertPhoto() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. photoString is written here and read later by postData
				// once the message is handled.
				photoString = Tools.convertIconToString(photoList.get(0));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	protected void postData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", AppPrefrence.getUserId(this));
		params.put("siteid", AppPrefrence.getCityId(this));
		params.put("say", signString);
		params.put("picture", photoString);
		params.put("type", type);
		PostTools.postData("https://api.app.example/api/cardwall?action=editcard", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject object = new JSONObject(response);
						if (object.getBoolean("status")) {
							new PostResultPop(ChanceMeetChangePic.this,
									edtSign, R.drawable.icon_right, "名片更改成功",
									"").showPop();
							// A posted Runnable runs its own run() rather than handleMessage, so
							// this finishes the activity after 2 seconds without posting the card
							// again.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 2000);
						} else {
							new PostResultPop(ChanceMeetChangePic.this,
									edtSign, R.drawable.icon_error,
									object.getString("msg"), "").showPop();
						}
					} catch (Exception e) {
						new PostResultPop(ChanceMeetChangePic.this,
								edtSign, R.drawable.icon_error, "名片更改失败",
								"").showPop();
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
				// Stops the popup started when saving began.
				if (loadingPop != null && loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}
		});
	}

	private void CheckCoverBigPhoto() {
		// Built on first open with the list and isGoods of that moment, then reused until a new
		// picture is picked.
		if (checkBigPhoto == null) {
			checkBigPhoto = new CheckBigPhoto(photoList, this, 0, isGoods);
		}
		checkBigPhoto.showAtLocation(imgBigPhoto, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result counts only with RESULT_OK, non-null data and a non-empty "imgs" list.
		ArrayList<String> imgs = resultCode == RESULT_OK && data != null ? data
				.getStringArrayListExtra("imgs") : null;
		if (imgs != null && !imgs.isEmpty()) {
			photoList.clear();
			// The picker's list replaces photoList. Its first entry is a local path, so the next
			// save goes through convertPhoto with type "3".
			photoList = imgs;
			isGoods = true;
			// The popup is rebuilt on next open with the new list.
			checkBigPhoto = null;
			Glide.with(this).load(photoList.get(0)).into(imgBigPhoto);
			imgBigPhoto.setVisibility(View.VISIBLE);
		}
	}

}
