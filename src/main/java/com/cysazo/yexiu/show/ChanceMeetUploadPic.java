/*
 * Lets the user pick a photo and write a signature, then posts both as a card and closes on
 * success. Tapping the take-photo view opens SelectPhoto, and onActivityResult stores the returned
 * paths in photoList and shows the first one. Commit checks the signature first, then the photo.
 * It starts the loading popup, encodes the first photo to a string on a worker thread, and the
 * handler then posts the card on the thread that created it. signString and photoString are
 * written before the post and read when the request parameters are built.
 */
package com.cysazo.yexiu.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.takephoto.ImageLoader;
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

public class ChanceMeetUploadPic extends BaseActivity {
	private RadiusImageView imgBigPhoto, imgUserPhoto;
	private EditText edtSign;
	private FrameLayout flContent;
	private TextView txtFollowCount, txtUserInfo, txtUserName, txtDistance;
	/**
	 * Paths returned by SelectPhoto; only index 0 is shown and uploaded, and the delete dialog
	 * clears the whole list.
	 */
	private List<String> photoList;
	private String photoString, signString;
	private LoadingPop loadingPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_meet_upload);
		initView();
	}

	private void initView() {
		initTitle("邂逅廊", "", -1);
		photoList = new ArrayList<String>();
		edtSign = (EditText) findViewById(R.id.edt_user_sign);
		edtSign.setHintTextColor(getResources().getColor(R.color.white));
		edtSign.getBackground().setAlpha(150);
		// The card is the screen width minus a 30dp margin on each side, with height 1.2 times
		// that; a 1080px screen at density 3 gives 1080 - 2*90 = 900 wide and 1080 high.
		int wide = Tools.getScreenWide(this) - Tools.dip2px(this, 30) * 2;
		imgBigPhoto = (RadiusImageView) findViewById(R.id.img_user_big_photo);
		imgBigPhoto.setType(1);
		imgBigPhoto.setBorderRadius(5);
		imgUserPhoto = (RadiusImageView) findViewById(R.id.img_user_photo);
		imgUserPhoto.setType(0);
		flContent = (FrameLayout) findViewById(R.id.fl_content);
		LinearLayout.LayoutParams contentPara = (LinearLayout.LayoutParams) flContent.getLayoutParams();
		contentPara.width = wide;
		contentPara.height = (int) (wide * 1.2);
		contentPara.gravity = Gravity.CENTER;
		flContent.setLayoutParams(contentPara);
		txtFollowCount = (TextView) findViewById(R.id.txt_follow_count);
		txtFollowCount.setText(AppPrefrence.getFocusMe(this) + "人关注");
		txtUserInfo = (TextView) findViewById(R.id.txt_user_info);
		txtUserInfo.setText(AppPrefrence.getAge(this) + "  " + AppPrefrence.getConstellation(this));
		txtUserName = (TextView) findViewById(R.id.txt_user_name);
		txtUserName.setText(AppPrefrence.getNick(this));
		// The stored photo value is a relative path appended to the image host.
		ImageTools.LoadCircleImage(this, "http://img.meetapp.example" + AppPrefrence.getPhoto(this), imgUserPhoto);
		if (AppPrefrence.getIsVip(this)) {
			((ImageView) findViewById(R.id.img_vip)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) findViewById(R.id.img_vip)).setVisibility(View.GONE);
		}
		if (TextUtils.equals(AppPrefrence.getSex(this), "女")) {
			((ImageView) findViewById(R.id.img_sex)).setEnabled(false);
		} else {
			((ImageView) findViewById(R.id.img_sex)).setEnabled(true);
		}
		// The popup needs an anchor view; the follow-count text view is used for that.
		loadingPop = new LoadingPop(this, txtFollowCount);
		loadingPop.isReapt(true);
		loadingPop.setNotify("提交数据中...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The popup is told about resume and pause only while it is showing, so a finished upload
		// is not disturbed.
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}

	public void onPause() {
		super.onPause();
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}

	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.img_take_photo:
			// Request code 0; onActivityResult does not check the code, so any OK result carrying
			// "imgs" replaces the selection.
			startActivityForResult(new Intent(this, SelectPhoto.class), 0);
			break;
		case R.id.img_user_big_photo:
			CheckCoverBigPhoto();
			break;
		case R.id.btn_commit:
			signString = edtSign.getText().toString();
			// The signature is checked before the photo, so with both missing only the signature
			// hint appears.
			if (TextUtils.isEmpty(signString)) {
				Tools.notifySnak(edtSign, "完善自己的个性签名,以便更好的展示自己~");
			} else if (photoList == null || photoList.size() == 0) {
				Tools.notifySnak(edtSign, "上传自己的美照才能结识更多的朋友哦~");
			} else {
				// The popup is started only if it is not already showing, so a second tap does not
				// start it again.
				if (loadingPop != null && !loadingPop.isShowing()) {
					loadingPop.start();
				}
				convertPhoto();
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
				// Encoding the picture is done off the main thread; message 0 hands control back
				// to the handler to send the request.
				photoString = Tools.convertIconToString(photoList.get(0));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	// Posts the card once the photo has been encoded on the background thread
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is not inspected; every message sent to this handler triggers one upload
			// with the current signString and photoString.
			Map<String, String> params = new HashMap<>();
			params.put("user_id", AppPrefrence.getUserId(ChanceMeetUploadPic.this));
			params.put("siteid", AppPrefrence.getCityId(ChanceMeetUploadPic.this) );
			params.put("say", signString);
			params.put("picture", photoString);
			PostTools.postData("https://api.meetapp.example/api/cardwall?action=addcard", params, new PostCallBack() {
				@Override
				public void onResponse(String response) {
					super.onResponse(response);
					// An empty response shows no result popup; onAfter still stops the loading
					// popup.
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getBoolean("status")) {
								new PostResultPop(ChanceMeetUploadPic.this, edtSign, R.drawable.icon_right, "名片上传成功", "").showPop();
								// The 2000 ms delay keeps the success popup visible before the
								// activity closes.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										finish();
									}
								}, 2000);
							} else {
								new PostResultPop(ChanceMeetUploadPic.this, edtSign, R.drawable.icon_error, object.getString("msg"), "").showPop();
							}
						} catch (Exception e) {
							// Invalid JSON or a missing "status" or "msg" key falls through to the
							// generic failure popup.
							new PostResultPop(ChanceMeetUploadPic.this, edtSign, R.drawable.icon_error, "名片上传失败", "").showPop();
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
					if (loadingPop != null && loadingPop.isShowing()) {
						loadingPop.stop();
					}
				}
			});
		};
	};

	private void CheckCoverBigPhoto() {
		// The viewer gets the shared photoList and starts at index 0.
		final CheckBigPhoto checkBigPhoto = new CheckBigPhoto(photoList, this, 0, true);
		checkBigPhoto.setDeletePic(new CheckBigPhoto.DeletePic() {

			@Override
			public void deletePosition(int pos) {
				// Deleting any position clears the whole list and hides the preview, so commit
				// asks for a photo again.
				checkBigPhoto.dismiss();
				photoList.clear();
				imgBigPhoto.setImageBitmap(null);
				imgBigPhoto.setVisibility(View.GONE);
			}
		});
		checkBigPhoto.showAtLocation(imgBigPhoto, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries pictures replaces photoList. Cancelling or an empty pick
		// keeps the earlier selection.
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			ArrayList<String> imgs = data.getStringArrayListExtra("imgs");
			if (imgs == null || imgs.isEmpty()) {
				return;
			}
			photoList = imgs;
			// Only the first returned path is previewed, matching what convertPhoto uploads.
			ImageLoader.getInstance().loadImage(photoList.get(0), imgBigPhoto);
			imgBigPhoto.setVisibility(View.VISIBLE);
		}
	}
}
