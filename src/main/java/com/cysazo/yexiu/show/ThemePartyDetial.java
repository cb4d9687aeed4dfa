/*
 * Shows one party's details and lets the user comment, sign up and pay, collect or share the
 * party, and open its location on a map. onCreate reads the party id from the intent and sends
 * three independent POST requests: detail, the first 100 joiners and the first 5 comments. Their
 * callbacks fill the views in whatever order they finish. The detail callback also sets the bottom
 * button's label, and the click handler later reads that label back to choose between commenting,
 * paying and opening the ticket screen. A loading popup covers the hidden content from the first
 * window focus until the detail request ends, and a touch listener stretches the header image on
 * pull-down and animates it back on release.
 */
package com.cysazo.yexiu.show;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.CommentListAdapter;
import com.cysazo.yexiu.adapter.JoinDetialAdapter;
import com.cysazo.yexiu.bean.Bean_CommentList;
import com.cysazo.yexiu.bean.Bean_JoinPerson;
import com.cysazo.yexiu.bean.Bean_ThemePartyDetial;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PayPopupWindow;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.dialog.ReChargPop;
import com.cysazo.yexiu.dialog.SelectMapPop;
import com.cysazo.yexiu.dialog.ShareSelectPage;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.MyXiuDou;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.search.SellerDtail;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.LinearLayoutForListView;
import com.cysazo.yexiu.view.ListViewNestification;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Toolbar menu clicks arrive in onMenuItemClick, and the payment popup reports back through
 * OnSuccess, which starts the sign-up request.
 */
public class ThemePartyDetial extends BaseActivity implements
		Toolbar.OnMenuItemClickListener, PayPopupWindow.OnPasswordDoneListener {

	private Toolbar toolbar;
	private MenuItem imgMenuCollect;
	private FlushImageView imgTopPic;
	private TextView txtPartyName;
	private TextView txtPartyStatue;
	private TextView txtPartyTime;
	private TextView txtPartyAdd;
	private RadiusImageView imgPublishPhoto;
	private TextView txtPublishName;
	private TextView txtManPrice;
	private TextView txtWomanPrice;
	private TextView txtJoinPerson;
	private TextView txtCommentCount;
	private TextView txtPartyIntro;
	private LinearLayout llComment;
	private LinearLayout llJoin;
	private LinearLayoutForListView llJosinPersonContent;
	private Button btnBottom;
	private TextView txtApplyPerson;
	private TextView txtApplyTime;
	private TextView txtTotalPerson;
	private ListViewNestification commentListView;
	private CommentListAdapter commentAdapter;
	private List<Bean_CommentList.CommentList> commentList;

	/**
	 * Replaced in onCreate by the "id" extra, which is null when the extra is absent; sent as pid
	 * in every request and passed to the comment, joiner, detail-page and share screens.
	 */
	private String id = "";
	/**
	 * Read from the "isCity" extra with a default of false.
	 */
	private boolean isCity = false;
	/**
	 * Set to true only in setPartyData, when the logged-in user is the publisher and the party is
	 * running; the btn_bottom branch then opens ThemePartyQuery.
	 */
	private boolean isScan = false;
	// 评论窗口
	private PopupWindow popupWindow;
	private LinearLayout llReplay;
	private TextView send;
	private RadiusImageView imgPhotoBar;
	private EditText replayContent;
	/**
	 * Holds the comment text between the send handlers and publishComment, which posts whatever
	 * this field holds when it is called.
	 */
	private String content;
	/**
	 * Root content frame; it stays INVISIBLE until setPartyData fills it, and it also anchors the
	 * loading popup.
	 */
	private FrameLayout parent;
	/**
	 * Started once on first window focus and again by payParty; stopped by the onAfter of the
	 * detail and sign-up requests.
	 */
	private LoadingPop loadingPop;
	// 网络数据
	private Bean_ThemePartyDetial bean_ThemePartyDetial;
	private Bean_CommentList bean_CommentList;
	private Bean_JoinPerson bean_JoinPerson;
	private List<Bean_JoinPerson.JoinPerson> joinPersonList;
	// 地图弹窗
	private SelectMapPop selectMapPop;
	// 滑动控件
	private NestedScrollView scrollView;
	/**
	 * The header image's own layout params, sized in initView to the screen width and a height of
	 * width/1.77.
	 */
	private LinearLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before the requests, because every callback writes into the views and
		// lists it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_party_detial_new);
		initView();
		id = getIntent().getStringExtra("id");
		isCity = getIntent().getBooleanExtra("isCity", false);
		getDetialData();
		getJoinPerson();
		getComment();
	}

	/**
	 * Requests page 1 with size 100, so at most 100 joiners appear here; the ll_join_person click
	 * opens JoinPersonalWhite for the full list.
	 */
	private void getJoinPerson() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", id);
		params.put("user_id", AppPrefrence.getUserId(this));
		params.put("pageIndex", "1");
		params.put("pageSize", "100");
		PostTools.postData("https://api.partyapp.example/api/Party/?action=Joinerlist", params,
				new PostCallBack() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Tools.dip2px(ThemePartyDetial.this, 40),
								Tools.dip2px(ThemePartyDetial.this, 40));
						params.leftMargin = Tools.dip2px(ThemePartyDetial.this,
								15);
						Tools.debug(response);
						// The list and the child views are cleared before the response is checked,
						// so an empty, unparsable or status-false answer leaves the section empty.
						// llJoin is only made visible when at least one joiner comes back.
						joinPersonList.clear();
						llJosinPersonContent.removeAllViews();
						if (!TextUtils.isEmpty(response)) {
							bean_JoinPerson = getJoinPerson(response);
							if (bean_JoinPerson != null) {
								if (bean_JoinPerson.status
										&& bean_JoinPerson.data != null
										&& bean_JoinPerson.data.size() > 0) {
									llJoin.setVisibility(View.VISIBLE);
									// joinPersonList must hold the same items in the same order as
									// the adapter, because the item click handler in initView
									// indexes it by position.
									joinPersonList.addAll(bean_JoinPerson.data);
									llJosinPersonContent
											.setAdapter(new JoinDetialAdapter(
													bean_JoinPerson.data,
													ThemePartyDetial.this));
								}
							}
						}
					}
				});
	}

	protected Bean_JoinPerson getJoinPerson(String response) {
		return new Gson().fromJson(response, Bean_JoinPerson.class);
	}

	// 获取评论列表
	private void getComment() {
		// Only page 1 with five comments is loaded here; the ll_comment click opens AllCommentList
		// with the same id for the rest.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", id);
		params.put("user_id", AppPrefrence.getUserId(this));
		params.put("pageIndex", "1");
		params.put("pageSize", "5");
		PostTools.postData("https://api.partyapp.example/api/Party/?action=CommentList", params,
				new PostCallBack() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug(response);
						// The comment list is cleared before the response is checked, and the
						// adapter is notified at once, so a failure leaves the list empty.
						commentList.clear();
						commentAdapter.notifyDataSetChanged();
						if (!TextUtils.isEmpty(response)) {
							bean_CommentList = getComment(response);
							if (bean_CommentList != null) {
								if (bean_CommentList.status
										&& bean_CommentList.data != null
										&& bean_CommentList.data.size() > 0) {
									llComment.setVisibility(View.VISIBLE);
									commentList.addAll(bean_CommentList.data);
									commentAdapter.notifyDataSetChanged();
									// Runs after every successful reload, including the one
									// publishComment triggers, so the view returns to the top.
									scrollView.smoothScrollTo(0, 0);
								}

							}
						}
					}
				});
	}

	protected Bean_CommentList getComment(String response) {
		return new Gson().fromJson(response, Bean_CommentList.class);
	}

	/**
	 * Only a status-true response reaches setPartyData. A false status shows a retry toast, and an
	 * empty body or one Gson maps to null leaves the content frame invisible.
	 */
	private void getDetialData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", id);
		params.put("user_id", AppPrefrence.getUserId(this));
		PostTools.postData("https://api.partyapp.example/api/Party/?action=partydetail", params,
				new PostCallBack() {

					@Override
					public String parseNetworkResponse(Response response)
							throws Exception {
						return super.parseNetworkResponse(response);
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("partyDetial" + response);
						if (!TextUtils.isEmpty(response)) {
							bean_ThemePartyDetial = getThemeParty(response);
							if (bean_ThemePartyDetial != null) {
								if (bean_ThemePartyDetial.status) {
									setPartyData();
								} else {
									Tools.toastMsg(ThemePartyDetial.this,
											"数据获取失败,请重试");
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
						// Stops the loading popup started in onWindowFocusChanged if it is still
						// showing.
						if (loadingPop != null && loadingPop.isShowing()) {
							loadingPop.stop();
						}
					}
				});
	}

	// 将数据填充到view中
	@SuppressLint("ResourceAsColor")
	protected void setPartyData() {
		// Reached only from a status-true detail response. count and commentcount are numbers
		// turned into text with + "", which the zero checks below compare with "0".
		txtApplyPerson.setText(bean_ThemePartyDetial.data.count + "");
		txtApplyTime.setText(bean_ThemePartyDetial.data.enrollstart + "--"
				+ bean_ThemePartyDetial.data.enrollend);
		txtCommentCount.setText(bean_ThemePartyDetial.data.commentcount + "人");
		txtJoinPerson.setText(bean_ThemePartyDetial.data.count + "人");
		txtManPrice.setText(bean_ThemePartyDetial.data.price);
		txtPartyAdd.setText(bean_ThemePartyDetial.data.address);
		txtPartyIntro.setText(bean_ThemePartyDetial.data.content);
		txtPartyName.setText(bean_ThemePartyDetial.data.title);
		txtPartyStatue.setText(bean_ThemePartyDetial.data.status);
		txtPartyTime.setText(bean_ThemePartyDetial.data.partystart + "--"
				+ bean_ThemePartyDetial.data.partyend);
		// A party without a user is shown with the platform label and the bundled logo; otherwise
		// the avatar path is appended to the image host.
		if (bean_ThemePartyDetial.data.user == null) {
			txtPublishName.setText("平台");
			imgPublishPhoto.setImageResource(R.drawable.icon_system_logo);
		} else {
			txtPublishName.setText(bean_ThemePartyDetial.data.user.nick_name);
			ImageTools.LoadCircleImage(this,
					"http://img.partyapp.example" + bean_ThemePartyDetial.data.user.avatar,
					imgPublishPhoto);
		}
		txtTotalPerson.setText(bean_ThemePartyDetial.data.user_count);
		txtWomanPrice.setText(bean_ThemePartyDetial.data.girlprice);

		// count + "" equals "0" only when count is zero, so the joiner section opens for any other
		// value.
		if (!TextUtils.equals(bean_ThemePartyDetial.data.count + "", "0")) {
			llJoin.setVisibility(View.VISIBLE);
			llJosinPersonContent.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.equals(bean_ThemePartyDetial.data.commentcount + "", "0")) {
			llComment.setVisibility(View.VISIBLE);
		}

		// The label is chosen in order: the sign-up state by the join flag, then the
		// publisher-while-running case, then the status text. A true iscancomment then overrides
		// all of these. For example, status "报名中" with isjoin false and iscancomment true ends as
		// "评论", green and clickable. yeClick reads this label back, so changing any label string
		// changes behaviour.
		if (TextUtils.equals("报名中", bean_ThemePartyDetial.data.status)) {
			if (!bean_ThemePartyDetial.data.isjoin) {
				btnBottom.setText("报名");
				btnBottom.setClickable(true);
				btnBottom.setBackgroundColor(getResources().getColor(
						R.color.green));
			} else {
				btnBottom.setText("已报名");
				btnBottom.setClickable(false);
				btnBottom.setBackgroundColor(getResources().getColor(
						R.color.bottomBg));
			}
		} else {
			// Both conditions must hold: the stored user id equals the publisher id and the status
			// is "活动进行中". Only in that case is isScan set.
			if (bean_ThemePartyDetial.data.user != null && TextUtils.equals(AppPrefrence.getUserId(this),
					bean_ThemePartyDetial.data.user.id)&&TextUtils.equals("活动进行中",bean_ThemePartyDetial.data.status)) {// 判断是不是主办方
				btnBottom.setText("入场券");
				btnBottom.setClickable(true);
				btnBottom.setBackgroundColor(getResources().getColor(R.color.green));
				isScan = true;
			} else {
				btnBottom.setText(bean_ThemePartyDetial.data.status);
				btnBottom.setClickable(false);
				btnBottom.setBackgroundColor(getResources().getColor(
						R.color.bottomBg));
			}
		}
		if (bean_ThemePartyDetial.data.iscancomment) {
			btnBottom.setText("评论");
			btnBottom.setClickable(true);
			btnBottom.setBackgroundColor(getResources()
					.getColor(R.color.green));
		}
		// imgMenuCollect is null until onCreateOptionsMenu has run; in that case the menu callback
		// applies the collect state itself.
		if (imgMenuCollect != null) {
			setCollect();
		}
		ImageTools.LoadImage(this, "http://img.partyapp.example" + bean_ThemePartyDetial.data.detail_img,
				imgTopPic);
		// The content is revealed only after every field is filled, so the empty layout is never
		// shown.
		parent.setVisibility(View.VISIBLE);
	}

	protected Bean_ThemePartyDetial getThemeParty(String response) {
		return new Gson().fromJson(response, Bean_ThemePartyDetial.class);
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		commentList = new ArrayList<Bean_CommentList.CommentList>();
		joinPersonList = new ArrayList<Bean_JoinPerson.JoinPerson>();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.gray_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.setOnMenuItemClickListener(this);
		commentList = new ArrayList<Bean_CommentList.CommentList>();
		imgTopPic = (FlushImageView) findViewById(R.id.img_top_photo);
		// Example: a screen 1080 px wide gives 1080/1.77 = 610.17, which is cast to 610 px high.
		params = (LinearLayout.LayoutParams) imgTopPic
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = (int) (Tools.getScreenWide(this) / 1.77);
		imgTopPic.setLayoutParams(params);
		
		imgPublishPhoto = (RadiusImageView) findViewById(R.id.img_publish_photo);
		imgPublishPhoto.setType(0);
		txtApplyPerson = (TextView) findViewById(R.id.txt_apply_person);
		txtApplyTime = (TextView) findViewById(R.id.txt_apply_time);
		txtCommentCount = (TextView) findViewById(R.id.txt_comment_person);
		txtManPrice = (TextView) findViewById(R.id.txt_man_price);
		txtPartyAdd = (TextView) findViewById(R.id.txt_party_address);
		txtJoinPerson = (TextView) findViewById(R.id.txt_join_person);
		txtPartyIntro = (TextView) findViewById(R.id.txt_party_intro);
		txtPartyName = (TextView) findViewById(R.id.txt_party_name);
		txtPartyStatue = (TextView) findViewById(R.id.txt_party_statue);
		txtPartyTime = (TextView) findViewById(R.id.txt_party_time);
		txtPublishName = (TextView) findViewById(R.id.txt_publish_name);
		txtTotalPerson = (TextView) findViewById(R.id.txt_total_person);
		txtWomanPrice = (TextView) findViewById(R.id.txt_woman_price);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);
		llComment.setVisibility(View.GONE);
		llJoin = (LinearLayout) findViewById(R.id.ll_join_person);
		llJoin.setVisibility(View.GONE);
		llJosinPersonContent=(LinearLayoutForListView) findViewById(R.id.ll_join_person_content);
		llJosinPersonContent.setVisibility(View.GONE);
		llJosinPersonContent.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			
			@Override
			public void onItemClicked(View v, Object obj, int position) {
				startActivity(new Intent(ThemePartyDetial.this, PersonalPage.class)
				.putExtra("user_id", joinPersonList.get(position).user.id));
			}
		});
		btnBottom = (Button) findViewById(R.id.btn_bottom);

		commentAdapter = new CommentListAdapter(commentList, this);
		commentListView = (ListViewNestification) findViewById(R.id.list_comment);
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		scrollView = (NestedScrollView) findViewById(R.id.scrollview);
		// Pull-to-zoom on the header. While the scroll view is at the top, a downward drag widens
		// the image by 60% of the finger travel and keeps a 16:9 ratio; release animates it back.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			// This is the header's own params object, so changing it and calling setLayoutParams
			// resizes the header directly.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgTopPic.getLayoutParams();
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					// Before scaling starts, a move while the view is scrolled down is left to the
					// scroll view. At the top, each move re-anchors mFirstPosition, so the first
					// move gives distance 0 and switches scaling on.
					if (!mScaling) {
						if(scrollView.getScrollY()!=0){
							break;
						}else{
							mFirstPosition = event.getY();
						}
					}
					// Example: anchor at y=300 and finger at y=400 give 100*0.6 = 60. On a 1080 px
					// screen the width becomes 1140 and the height 1140*9/16 = 641.25, cast to
					// 641.
					int distance = (int) ((event.getY() - mFirstPosition) * 0.6);
					if (distance >= 0) {
						mScaling = true;
						lp.width = Tools.getScreenWide(ThemePartyDetial.this) + distance;
						lp.height = (int) ((Tools.getScreenWide(ThemePartyDetial.this) + distance) * 9 / 16f);
						
						imgTopPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imgTopPic.setLayoutParams(lp);
						// Returning true consumes the move, so the scroll view does not scroll
						// while the header grows.
						return true;
					}
					// A negative distance, from dragging above the anchor, falls through and
					// returns false, so normal scrolling resumes; mScaling stays true until
					// ACTION_UP.
					break;
				}
				case MotionEvent.ACTION_UP: {
					// Every release resets scaling and runs the restore animation, even when no
					// zoom happened.
					mScaling = false;
					replyImage();
					break;
				}
				default:
					break;
				}
				return false;
			}

		});

		parent = (FrameLayout) findViewById(R.id.parent);
		parent.setVisibility(View.INVISIBLE);
		loadingPop = new LoadingPop(this, parent);
		loadingPop.isReapt(true);
	}
	/**
	 * Animates the header from its current size back to screen width by width*9/16 over 200 ms,
	 * blending by the animated value cVal. Example from 1140x641 on a 1080 px screen: at cVal 0.5
	 * the width is 1140-60*0.5 = 1110 and the height is 641-(641-607.5)*0.5 = 624.25, cast to 624.
	 */
	@SuppressLint("NewApi")
	public void replyImage() {
		 final LinearLayout.LayoutParams paramsTemp=(LinearLayout.LayoutParams) imgTopPic.getLayoutParams();
		 // Start sizes are captured once before the animation, so each frame blends from the same
		 // origin rather than from the previous frame.
		 final float w=imgTopPic.getLayoutParams().width;
		 final float h=imgTopPic.getLayoutParams().height;
		 final float newW=Tools.getScreenWide(this);
		 final float newH=Tools.getScreenWide(this)*9/16f;
		ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
	    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            float cVal = (Float) animation.getAnimatedValue();
	            paramsTemp.width = (int)(w - (w -newW) * cVal);
	            paramsTemp.height = (int)(h - (h-newH) * cVal);
	            imgTopPic.setLayoutParams(paramsTemp);
	        }
	    });
	    anim.start();
	}
	@Override
	public void yeClick(View v) {
		// Overrides BaseActivity's yeClick. The super call runs first, then the view id picks the
		// action.
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.txt_send:
			content = edtCommentBar.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				publishComment();
				closeInput();
			}
			break;
		case R.id.txt_party_address:
			// A linked store (store_id > 0) opens its seller page. Otherwise the address opens in
			// a map app, chosen by which of two map packages are installed.
			if (bean_ThemePartyDetial != null
					&& bean_ThemePartyDetial.data.store_id > 0) {
				startActivity(new Intent(ThemePartyDetial.this,
						SellerDtail.class).putExtra("shopid",
						bean_ThemePartyDetial.data.store_id));
			} else {
				if (Tools.isInstallPackage("com.autonavi.minimap")
						&& Tools.isInstallPackage("com.baidu.BaiduMap")) {
					// The map popup is built once and reused, so it keeps the coordinates and
					// address it was created with.
					if (selectMapPop == null) {
						selectMapPop = new SelectMapPop(ThemePartyDetial.this,
								btnBottom, bean_ThemePartyDetial.data.longitude,
								bean_ThemePartyDetial.data.latitude,
								bean_ThemePartyDetial.data.address,
								bean_ThemePartyDetial.data.address);
					}
					selectMapPop.showPop();
				} else if (!Tools.isInstallPackage("com.autonavi.minimap")
						&& !Tools.isInstallPackage("com.baidu.BaiduMap")) {
					Tools.toastMsg(ThemePartyDetial.this, "您的手机暂未安装地图");
				} else {
					// Exactly one of the two packages is installed at this point, so one of these
					// branches runs.
					if (Tools.isInstallPackage("com.autonavi.minimap")) {
						Tools.openGaode(bean_ThemePartyDetial.data.longitude,
								bean_ThemePartyDetial.data.latitude,
								bean_ThemePartyDetial.data.address,
								bean_ThemePartyDetial.data.address,
								ThemePartyDetial.this);
					} else if (Tools.isInstallPackage("com.baidu.BaiduMap")) {
						Tools.openBaidu(bean_ThemePartyDetial.data.longitude,
								bean_ThemePartyDetial.data.latitude,
								bean_ThemePartyDetial.data.address,
								bean_ThemePartyDetial.data.address,
								ThemePartyDetial.this);
					}
				}
			}
			break;
		case R.id.ll_comment:
			Intent commentIntent = new Intent(ThemePartyDetial.this,
					AllCommentList.class);
			commentIntent.putExtra("id", id);
			startActivity(commentIntent);
			break;
		case R.id.ll_join_person:
			Intent joinIntent = new Intent(ThemePartyDetial.this,
					JoinPersonalWhite.class);
			joinIntent.putExtra("id", id);
			startActivity(joinIntent);
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_party_detial:
			Intent detialIntent = new Intent(ThemePartyDetial.this,
					WebViewActivity.class);
			detialIntent.putExtra("title", "活动详情");
			detialIntent.putExtra("url", "https://api.partyapp.example/content/partydetail/" + id);
			startActivity(detialIntent);
			break;
		case R.id.img_publish_photo:
			if(bean_ThemePartyDetial.data.user!=null){
				startActivity(new Intent(ThemePartyDetial.this, PersonalPage.class)
				.putExtra("user_id", bean_ThemePartyDetial.data.user.id));
			}
			break;
		case R.id.btn_bottom:
			// Login is checked first. For a logged-in user, the action depends on the button's
			// current label, which setPartyData sets and payParty changes to "评论".
			if (!AppPrefrence.getIsLogin(this)) {
				Tools.notifySnak(txtApplyPerson, "未登录不能进行报名", "去登录",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(ThemePartyDetial.this,
										Login.class));
							}
						});
			} else {
				if (TextUtils.equals(btnBottom.getText().toString(), "评论")) {
					showComent();
				} else if (TextUtils.equals(btnBottom.getText().toString(), "报名")) {
					String price;
					// A stored sex of "男" selects price; any other value, including an unset one,
					// selects girlprice.
					if (TextUtils.equals(AppPrefrence.getSex(this), "男")) {
						price = bean_ThemePartyDetial.data.price;
					} else {
						price = bean_ThemePartyDetial.data.girlprice;
					}
					PayPopupWindow payPopupWindow = new PayPopupWindow(
							ThemePartyDetial.this, price, txtApplyPerson);
					// The popup reports back through this activity's OnSuccess, which starts the
					// sign-up request.
					payPopupWindow.setOnPasswordDoneListener(this);
					payPopupWindow.showPop();

				} else {
					// isScan is only true for the publisher of a running party, so other labels
					// such as "已报名" do nothing here.
					if(isScan){
						startActivity(new Intent(this,ThemePartyQuery.class)
						.putExtra("name",bean_ThemePartyDetial.data.title));
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * Inflates a fresh comment popup and binds its fields. showComent calls this on every open, so
	 * replayContent, send and popupWindow refer to the latest popup.
	 */
	protected void initComent() {
		View replayView = LayoutInflater.from(this).inflate(
				R.layout.theme_party_detial_comment, null);
		// The final true makes the popup focusable, so its EditText can take keyboard input.
		popupWindow = new PopupWindow(replayView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		popupWindow.setOutsideTouchable(true);

		llReplay = (LinearLayout) replayView.findViewById(R.id.ll_comment_bar);
		replayContent = (EditText) replayView.findViewById(R.id.edt_comment);
		send = (TextView) replayView.findViewById(R.id.txt_send);
		imgPhotoBar = (RadiusImageView) replayView
				.findViewById(R.id.img_comment_photo);
		imgPhotoBar.setType(0);
		ImageTools.LoadCircleImage(this,
				"http://img.partyapp.example" + AppPrefrence.getPhoto(this), imgPhotoBar);
	}

	/**
	 * The second setSoftInputMode call replaces the first, leaving ADJUST_RESIZE. toggleSoftInput
	 * then brings up the keyboard for the focused field.
	 */
	protected void showComent() {
		initComent();
		replayContent.setFocusable(true);
		replayContent.requestFocus();
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(llReplay, Gravity.BOTTOM, 0, 0);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 取消输入法弹窗
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Tools.closeInput(replayContent, ThemePartyDetial.this);
			}
		});

		// Empty text shows a toast and keeps the popup open. Otherwise the text is posted, the
		// field is cleared and the popup is dismissed, and the dismiss listener then hides the
		// keyboard.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = replayContent.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					publishComment();
					replayContent.setText("");
					popupWindow.dismiss();
				} else {
					Toast.makeText(ThemePartyDetial.this, "评论内容不能为空~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 评论
	private void publishComment() {
		// Posts content for this party. On status true it reloads the first comment page, shows a
		// success popup and bumps the local commentcount, so the label updates without a new
		// detail request. A false status shows the server's msg, and a JSON error shows a generic
		// failure popup.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", id);
		params.put("user_id", AppPrefrence.getUserId(ThemePartyDetial.this));
		params.put("content", content);
		PostTools.postData("https://api.partyapp.example/api/Party/?action=createcomment", params,
				new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("comment" + response);
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject object = new JSONObject(response);
								if (object.getBoolean("status")) {
									getComment();
									new PostResultPop(ThemePartyDetial.this,
											txtApplyPerson,
											R.drawable.icon_right, "评论发表成功!", "")
											.showPop();
									// This is a local increment; for example, 3 becomes 4 and the
									// label reads "4人".
									bean_ThemePartyDetial.data.commentcount++;
									if (bean_ThemePartyDetial.data.commentcount > 0) {
										llComment.setVisibility(View.VISIBLE);
									}
									txtCommentCount
											.setText(bean_ThemePartyDetial.data.commentcount
													+ "人");
								} else {
									new PostResultPop(ThemePartyDetial.this,
											txtApplyPerson,
											R.drawable.icon_error,
											object.getString("msg"), "")
											.showPop();
								}
							}
						} catch (Exception e) {
							new PostResultPop(ThemePartyDetial.this,
									txtApplyPerson, R.drawable.icon_error,
									"评论发表失败", "").showPop();
						}
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}
				});
	}

	private void closeInput() {
		imm.hideSoftInputFromWindow(edtCommentBar.getWindowToken(), 0);
	}

	private void openInput() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	InputMethodManager imm;
	private EditText edtCommentBar;// 输入评论框

	// 控制loading弹窗
	private boolean isShow = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isShow makes this one-shot, so only the first focus gain starts the loading popup; later
		// focus changes leave it alone.
		if (hasFocus && isShow) {
			loadingPop.start();
			isShow = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls are passed on to the loading popup only while it is showing.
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

	// 初始触摸位置
	private float mFirstPosition = 0;
	// 是否正在放大
	private Boolean mScaling = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_theme_party_detial, menu);
		imgMenuCollect = menu.findItem(R.id.star_collect);
		// The collect state is applied here only if a successful detail response is already in
		// place; otherwise setPartyData applies it later.
		if (bean_ThemePartyDetial != null && bean_ThemePartyDetial.status) {
			setCollect();
		}
		return true;
	}

	// The detail's answer and the menu come in either order; whichever is last sets the state.
	private void setCollect() {
		// An iscollect above zero shows the filled icon and checks the item; onMenuItemClick reads
		// the checked flag to choose between collect and cancel.
		if (bean_ThemePartyDetial.data.iscollect > 0) {
			imgMenuCollect.setIcon(R.drawable.store_selected);
			imgMenuCollect.setChecked(true);
		} else {
			imgMenuCollect.setChecked(false);
			imgMenuCollect.setIcon(R.drawable.store_unselected);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The not-logged-in path returns true after showing the snackbar; every other path returns
		// false.
		switch (item.getItemId()) {
		case R.id.star_collect:
			if (!AppPrefrence.getIsLogin(this)) {
				Tools.notifySnak(txtApplyPerson, "未登录不能进行收藏", "去登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ThemePartyDetial.this,
								Login.class));
					}
				});
				return true;
			}
			// The checked flag, set by setCollect or by the last collect or cancel response, picks
			// the request; for example, checked true sends cancelcollects.
			if (imgMenuCollect.isChecked()) {
				cancleParty();
			} else {
				collectParty();
			}

			break;
		case R.id.star_share:
			// Share uses the detail's title, content and image path, so it needs the detail
			// response to have arrived.
			new ShareSelectPage(ThemePartyDetial.this,
					bean_ThemePartyDetial.data.title, "https://api.partyapp.example/content/party/" + id,
					bean_ThemePartyDetial.data.content,
					bean_ThemePartyDetial.data.detail_img).showPop();
			break;
		}
		return false;
	}

	private void collectParty() {
		// Posts the intent id as kvalue with type "5" and typeclass "4". Only a status-true answer
		// checks the item and shows the filled icon, and the server's msg is shown in a popup
		// either way.
		Map<String, String> params = new HashMap<String, String>();
		params.put("kvalue", id);
		params.put("user_id", AppPrefrence.getUserId(ThemePartyDetial.this));
		params.put("type", "5");
		params.put("typeclass", "4");
		PostTools.postData("https://api.partyapp.example/api/Party/?action=partyoperate", params,
				new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("collect" + response);
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject object = new JSONObject(response);
								if (object.getBoolean("status")) {
									imgMenuCollect.setChecked(true);
									imgMenuCollect
											.setIcon(R.drawable.store_selected);
									new PostResultPop(ThemePartyDetial.this,
											btnBottom, R.drawable.icon_right,
											object.getString("msg"), "")
											.showPop();
								} else {
									new PostResultPop(ThemePartyDetial.this,
											btnBottom, R.drawable.icon_error,
											object.getString("msg"), "")
											.showPop();
								}
							}
						} catch (Exception e) {
							new PostResultPop(ThemePartyDetial.this,
									btnBottom, R.drawable.icon_error,
									"收藏失败", "").showPop();
						}
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}
				});
	}

	// 取消收藏
	private void cancleParty() {
		Map<String, String> params = new HashMap<String, String>();
		// Cancels using the detail's data.id rather than the intent id, with typeclass "4" and no
		// type. Success unchecks the item and restores the empty icon.
		params.put("kvalue", bean_ThemePartyDetial.data.id);
		params.put("user_id", AppPrefrence.getUserId(ThemePartyDetial.this));
		params.put("typeclass", "4");
		PostTools.postData("https://api.partyapp.example/api/Party/?action=cancelcollects", params,
				new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("collect" + response);
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject object = new JSONObject(response);
								if (object.getBoolean("status")) {
									imgMenuCollect
											.setIcon(R.drawable.store_unselected);
									imgMenuCollect.setChecked(false);
									new PostResultPop(ThemePartyDetial.this,
											btnBottom, R.drawable.icon_right,
											"取消收藏成功", "").showPop();
								} else {
									new PostResultPop(ThemePartyDetial.this,
											btnBottom, R.drawable.icon_error,
											object.getString("msg"), "")
											.showPop();
								}
							}
						} catch (Exception e) {
							new PostResultPop(ThemePartyDetial.this,
									btnBottom, R.drawable.icon_error,
									"取消收藏失败", "").showPop();
						}
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}
				});
	}

	@Override
	public void OnPasswordDone(String pwd) {
	}

	@Override
	public void OnSuccess() {
		// Success callback from the pay popup; it starts the sign-up request.
		Tools.debug("onSuccess");
		payParty();// 报名
	}

	@Override
	public void OnFailer(String type) {
	}

	// 报名
	private void payParty() {
		// Shows the loading popup with a paying notice, then posts signup. On success it opens
		// PayResultActivity, switches the button to the comment label, bumps the joiner count and
		// reloads the joiner list. A "余额不足" msg offers a recharge dialog that leads to MyXiuDou;
		// any other msg shows a failure popup.
		if (loadingPop != null) {
			loadingPop.setNotify("支付中...");
			loadingPop.start();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", id);
		params.put("user_id", AppPrefrence.getUserId(ThemePartyDetial.this));
		PostTools.postData("https://api.partyapp.example/api/Party/?action=signup", params,
				new PostCallBack() {
					@Override
					public void onAfter() {
						super.onAfter();
						// The popup is stopped in both onError and onAfter; the isShowing check
						// means only a popup that is still up gets stopped.
						if (loadingPop != null && loadingPop.isShowing()) {
							loadingPop.stop();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						if (loadingPop != null && loadingPop.isShowing()) {
							loadingPop.stop();
						}
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject object = new JSONObject(response);
								if (object.getBoolean("status")) {
									String code = object.getJSONObject("data")
											.getString("code");
									String title = object.getJSONObject("data")
											.getString("title");
									Bundle bundle = new Bundle();
									bundle.putString("code", code);
									bundle.putString("title", title);
									bundle.putString("type", "party");
									// The code, the title, type "party" and count "1" are packed
									// into one Bundle sent under the "msg" extra.
									bundle.putString("count", "1");
									startActivity(new Intent(
											ThemePartyDetial.this,
											PayResultActivity.class).putExtra(
											"msg", bundle));
									// After this label change, the next btn_bottom click opens the
									// comment popup; the green background set for "报名" stays.
									btnBottom.setText("评论");
									btnBottom.setClickable(true);
									bean_ThemePartyDetial.data.count++;
									// 显示参与人
									txtJoinPerson.setText(bean_ThemePartyDetial.data.count
											+ "人");
									if (bean_ThemePartyDetial.data.count > 0) {
										llJosinPersonContent
												.setVisibility(View.VISIBLE);
									}
									// 获取参与者列表
									getJoinPerson();
								} else {
									String error = object.getString("msg");
									if (TextUtils.equals("余额不足", error)) {
										ReChargPop reChargPop = new ReChargPop(
												ThemePartyDetial.this, "提示",
												"余额不足,快快来充值吧~", "取消", "去充值");
										reChargPop
												.setOnDialogClickListener(new ReChargPop.OnDialogClickListener() {
													@Override
													public void OnPositive() {
														startActivity(new Intent(
																ThemePartyDetial.this,
																MyXiuDou.class));
													}

													@Override
													public void OnNegative() {
													}
												});
										reChargPop.showPop();
									} else {
										new PostResultPop(
												ThemePartyDetial.this,
												txtApplyPerson,
												R.drawable.icon_error, "报名失败",
												error).showPop();
									}
								}
							}
						} catch (Exception e) {
						}
					}
				});
	}
}
