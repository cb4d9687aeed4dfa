/*
 * Composes a circle post from text, up to nine photos and an optional location, then publishes it.
 * Photos come from SelectPhoto (request 0) and the location from SelectPoint (request 1), both
 * through onActivityResult. On publish, the photos are encoded to strings on a worker thread and
 * comma-joined, and commitHandler then sends the post on the main thread. Success shows a result
 * popup and, two seconds later, returns the content, address and photo paths with RESULT_OK.
 * Unpublished text with no photos is saved as a draft in onDestroy and restored in initView.
 */
package com.cysazo.yexiu.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SelectPhotoAdapter;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.PredicateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 
 * 发布嗅客圈
 *
 */
public class PublishCircle extends BaseActivity {

	private EditText edtContent;
	private CheckBox cbPoint;
	private PredicateLayout prePicContent;
	private List<String> partyPhotoList;
	/**
	 * The photo limit. It is passed to SelectPhoto and decides whether the add tile is shown.
	 */
	private int maxCount = 9;
	private String circleContent = "";
	private int hasCount = 0;
	/**
	 * Written by the worker thread in convertPhoto2String and read by commitHandler after the
	 * message is sent.
	 */
	private String photoContent = "";
	private String address = "";
	/**
	 * Set only after the server reports success; onDestroy uses it to decide whether to keep the
	 * draft.
	 */
	private boolean isPublish = false;
	private String point = "";
	/**
	 * The add-photo tile. It sits as the last child of prePicContent while there are fewer than
	 * maxCount photos.
	 */
	private View selectView;
	private int picWide;
	private LoadingPop loadingPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_circle_activity);
		initView();
		
	}

	@SuppressLint("NewApi")
	private void initView() {
		partyPhotoList = new ArrayList<String>();
		selectView = LayoutInflater.from(this)
				.inflate(R.layout.imageview, null);
		ImageView imgSelect = (ImageView) selectView
				.findViewById(R.id.img_select_photo);
		imgSelect.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgSelect.setBackgroundResource(R.drawable.icon_take_photo);
		initTitle("发布嗅客圈", "", -1);
		// Five tiles share the screen width minus six 10dp gaps. For example, a 1080px screen at
		// 3x density gives (1080 - 180) / 5 = 180px.
		picWide = (int) ((Tools.getScreenWide(this) - Tools.dip2px(this, 10) * 6) / 5.0f);
		((TextView) findViewById(R.id.txt_right)).setText("发布");
		edtContent = (EditText) findViewById(R.id.edt_publish);
		prePicContent = (PredicateLayout) findViewById(R.id.pred_photo);
		prePicContent.removeAllViews();
		prePicContent.addView(selectView);
		prePicContent
				.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {

					@Override
					public void OnItemClick(View v, int position) {
						// When the grid is full there is no add tile, so positions 0 to 8 open the
						// viewer. Otherwise the tile sits at index size; with 3 photos, position 3
						// opens SelectPhoto and positions 0 to 2 open the viewer.
						if (partyPhotoList.size() == maxCount) {
							if (position < maxCount) {
								CheckPartyBigPhoto(position);
							}
						} else {
							if (position == partyPhotoList.size()) {
								startActivityForResult(
										new Intent(PublishCircle.this,
												SelectPhoto.class).putExtra(
												"max", maxCount).putExtra(
												"count", partyPhotoList.size()),
										0);
							} else if (position <= partyPhotoList.size()) {
								CheckPartyBigPhoto(position);
							}
						}
					}
				});
		cbPoint = (CheckBox) findViewById(R.id.txt_select_point);
		cbPoint.setClickable(false);
		cbPoint.setChecked(false);
		// Restores the draft text saved by onDestroy.
		if (!TextUtils.isEmpty(AppPrefrence.getPublicCircle(this)))
			edtContent.setText(AppPrefrence.getPublicCircle(this));
		loadingPop = new LoadingPop(this, prePicContent);
		loadingPop.isReapt(true);

	}

	private void CheckPartyBigPhoto(int pos) {
		final CheckBigPhoto checkBigPhoto = new CheckBigPhoto(
				partyPhotoList, this, pos, true);
		checkBigPhoto.setDeletePic(new CheckBigPhoto.DeletePic() {

			@Override
			public void deletePosition(int pos) {
				// The viewer is closed when its last photo goes. Rebuilding the adapter drops the
				// add tile, so it is appended again; after a deletion the count is always below
				// maxCount.
				if (partyPhotoList.size() == 1) {
					checkBigPhoto.dismiss();
				}
				partyPhotoList.remove(pos);
				prePicContent.setAdapter(new SelectPhotoAdapter(partyPhotoList, PublishCircle.this));
				prePicContent.addView(selectView);
			}
		});
		checkBigPhoto.showAtLocation(edtContent, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Lifecycle calls are forwarded to the loading popup only while it is on screen.
		if (loadingPop.isShowing()) {
			loadingPop.onResume();
		}
	}

	public void onPause() {
		super.onPause();
		if (loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (partyPhotoList != null) {
			// The text draft is kept only when there are no photos and nothing was published;
			// otherwise the stored draft is cleared.
			if (partyPhotoList.size() == 0 && !isPublish) {
				circleContent = edtContent.getText().toString();
				AppPrefrence.setPublicCircle(this, circleContent);
			} else {
				AppPrefrence.setPublicCircle(this, "");
			}
		} else {
			circleContent = edtContent.getText().toString();
			AppPrefrence.setPublicCircle(this, circleContent);
		}

	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.fl_select_point:
			startActivityForResult(
					new Intent(this, SelectPoint.class).putExtra("address",
							address).putExtra("point", point), 1);
			break;
		case R.id.txt_right:
			circleContent = edtContent.getText().toString();
			// A post needs text or at least one photo.
			if (TextUtils.isEmpty(circleContent) && partyPhotoList.size() == 0) {
				Tools.notifySnak(edtContent, "发布内容不能为空");
				return;
			}
			if (!loadingPop.isShowing())
				loadingPop.start();
			// Both paths end by sending message 0 to commitHandler. With no photos, the picture
			// parameter is sent empty.
			if (partyPhotoList != null && partyPhotoList.size() > 0) {
				convertPhoto2String();
			} else {
				photoContent = "";
				commitHandler.sendEmptyMessage(0);
			}
			break;
		}
	}

	/**
	 * 图片转字符串
	 */
	private void convertPhoto2String() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				photoContent = "";
				for (int i = 0; i < partyPhotoList.size(); i++) {
					// For phone type "SM", the encoder is called with an extra argument of 90.
					if (TextUtils.equals(AppPrefrence.getPhoneType(PublishCircle.this), "SM")) {
						photoContent += ","
								+ Tools.convertIconToString(partyPhotoList
										.get(i), 90);
					} else {
						photoContent += ","
								+ Tools.convertIconToString(partyPhotoList
										.get(i));
					}
				}
				// Drops the leading comma; the caller only starts this thread when the list is
				// non-empty.
				photoContent = photoContent.substring(1);
				commitHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Created as a field while the activity is built, so the handler, and therefore the network
	 * call, runs on the main thread after encoding finishes.
	 */
	Handler commitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", AppPrefrence.getUserId(PublishCircle.this));
			params.put("detail", circleContent);
			params.put("picture", photoContent);
			params.put("longitude", AppPrefrence.getLng(PublishCircle.this));
			params.put("latitude", AppPrefrence.getLat(PublishCircle.this));
			params.put("Site_id", AppPrefrence.getCityId(PublishCircle.this));
			params.put("address", address);
			PostTools.postData("https://api.circle-app.example/api/circle"
					+ "?action=createcircle", params, new PostCallBack() {
				@Override
				public void onBefore(Request request) {
					super.onBefore(request);
				}

				@Override
				public void onResponse(String response) {
					super.onResponse(response);
					Tools.debug("create"+response);
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject object = new JSONObject(response);
							if (object != null) {
								// The server's "status" flag decides between success and showing
								// its "msg" text.
								if (object.getBoolean("status")) {
									new PostResultPop(PublishCircle.this, edtContent,
											R.drawable.icon_right, "发布成功", "")
											.showPop();
									isPublish = true;
									// The delay leaves the success popup on screen for 2000 ms
									// before the screen returns its data and closes.
									commitHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent();
											intent.putExtra("content",
													circleContent);
											intent.putExtra("address", address);
											intent.putStringArrayListExtra(
													"photo",
													(ArrayList<String>) partyPhotoList);
											setResult(RESULT_OK,
													intent);
											finish();
										}
									}, 2000);
								} else {
									new PostResultPop(PublishCircle.this, edtContent,
											R.drawable.icon_error, object
													.getString("msg"), "")
											.showPop();
								}
							}
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onAfter() {
					super.onAfter();
					// Runs after the request whatever its outcome, so the loading popup never
					// stays up.
					if (loadingPop.isShowing())
						loadingPop.stop();
				}
			});
		};

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent from either screen is ignored.
		if (data != null) {
			if (requestCode == 0 && resultCode == RESULT_OK) {
				partyPhotoList.addAll(data.getStringArrayListExtra("imgs"));
				prePicContent.setAdapter(new SelectPhotoAdapter(partyPhotoList, this));
				// The add tile is re-added only while there is room for more photos.
				if (partyPhotoList.size() < maxCount) {
					prePicContent.addView(selectView);
				}

			}
			if (resultCode == RESULT_OK && requestCode == 1) {
				boolean isShow = data.getBooleanExtra("isShow", false);
				boolean isChange = data.getBooleanExtra("isChange", false);
				cbPoint.setChecked(isShow);
				// Unchecking clears the address and point. A checked result replaces them only
				// when isChange is set, so otherwise the earlier choice stays.
				if (isShow) {
					if (isChange) {
						address = data.getStringExtra("name");
						point = data.getStringExtra("point");
						cbPoint.setText(address);
					}
				} else {
					address = "";
					point = "";
					cbPoint.setText("所在位置");
				}

			}
		}
	}

}
