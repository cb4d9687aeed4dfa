/*
 * Shows one footprint post with its author, text, photos, like count and replies, loaded from the
 * commentdetail endpoint by the intent extra "footprintid". getFootPrintDetail keeps the parsed
 * response in info, and fillData copies info.data into bean and binds the views; liking and
 * replying act on bean and are skipped while it is null. Likes and replies are posted to their own
 * endpoints, and on success update the counters and list in place and put "operate", "likeCount"
 * and "addNumber" into one shared result intent set with setResult. Reply input lives in a
 * PopupWindow rebuilt each time showCommentView runs.
 */
package com.cysazo.yexiu.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FootCommentAdapter;
import com.cysazo.yexiu.bean.Bean_Comment;
import com.cysazo.yexiu.bean.Bean_Comment.Bean_Reply;
import com.cysazo.yexiu.bean.Bean_Comment.Data;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.PredicateLayout.OnItemClickListener;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintDetail extends BaseActivity implements OnClickListener{

	private PopupWindow popupWindow;
	private LinearLayout ll_comment;
	private FootCommentAdapter adapter;
	/**
	 * Reply rows, taken from info.data.replylist and shared with the adapter; commitComment
	 * inserts a sent reply at index 0.
	 */
	private List<Bean_Reply> list;
	
	@ViewInject(R.id.foot_print_photo)
	private ImageView foot_print_photo;
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	
	@ViewInject(R.id.iv_vip)
	private ImageView iv_vip;
	
	@ViewInject(R.id.iv_sex)
	private ImageView iv_sex;
	
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	
	@ViewInject(R.id.tv_like_number)
	private TextView tv_like_number;
	
	@ViewInject(R.id.tv_message_number)
	private TextView tv_message_number;
	
	@ViewInject(R.id.ll_photo)
	private PredicateLayout ll_photo;
	
	@ViewInject(R.id.iv_click_like)
	private ImageView iv_click_like;
	
	@ViewInject(R.id.iv_leave_message)
	private ImageView iv_leave_message;
	
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	
	/**
	 * Full picture URLs in display order, passed to CheckBigPhoto so a tapped position indexes
	 * straight into it.
	 */
	private List<String> photos;
	
	private Activity act;
	private LoadingPop loading;
	private Bean_Comment info;
	
	/**
	 * Null until the detail response has been bound in fillData.
	 */
	private Data bean;
	private TextView tv_send;
	private RadiusImageView iv_commentator_photo;
	private EditText et_comment_content;
	
	@ViewInject(R.id.commentator_lv)
	private ListView commentator_lv;
	/**
	 * Replies sent from this screen, returned as "addNumber"; two successful replies give 2.
	 */
	private int messageNumber = 0;
	private boolean requesting = false;
	/**
	 * One result intent reused by likes and replies, so extras from both accumulate; setResult is
	 * called again after each change.
	 */
	private Intent intent = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_print_detail);
		// Must run before LoadingPop is built, because commentator_lv is filled by this injection
		// and anchors the popup.
		ViewUtils.inject(this);
		act = FootPrintDetail.this;
		loading = new LoadingPop(act, commentator_lv);
		loading.isReapt(false);
		initTitle("留下脚印","",-1);
		// A missing extra gives -1, which is still sent as the comment id.
		int id = getIntent().getIntExtra("footprintid", -1);
		getFootPrintDetail(id);
		allClick();
	}

	private void allClick() {
		iv_click_like.setOnClickListener(this);
		iv_leave_message.setOnClickListener(this);
	}

	private void getFootPrintDetail(int id) {
		requesting = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("commentid",id+"");
		params.put("user_id",AppPrefrence.getUserId(act));
		PostTools.postData("https://api.app.example/api/Store?action=commentdetail", params, new PostCallBack() {

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("获取脚印的详情----"+response);
				// An empty response leaves the screen unbound and bean null.
				if (!TextUtils.isEmpty(response)) {
					info = new Gson().fromJson(response,
							Bean_Comment.class);
					if (info.status) {
						// replylist may be null; fillData replaces null with an empty list before
						// building the adapter.
						list = info.data.replylist;
			        	fillData();
					} else {
						Tools.notifySnak(iv_click_like, "获取数据失败，请稍后重试");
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
				requesting = false;
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}

		});
	}

	private void fillData() {
		photos = new ArrayList<String>();
		bean = info.data;
		Tools.debug("啦啦====http://img.app.example"+bean.avatar);
        Glide.with(this).load("http://img.app.example"+bean.avatar).error(null).into(foot_print_photo);
		tv_name.setText(bean.username);
		if ("男".equals(bean.sex)) {
			iv_sex.setImageResource(R.drawable.man_flag);
		}else{
			iv_sex.setImageResource(R.drawable.woman_flag);
		}
		if (bean.is_vip) {
			tv_name.setTextColor(act.getResources().getColor(R.color.red));
			iv_vip.setVisibility(View.VISIBLE);
		}else{
			tv_name.setTextColor(act.getResources().getColor(R.color.black));
			iv_vip.setVisibility(View.GONE);
		}
		if (bean.is_like) {
			iv_click_like.setImageResource(R.drawable.click_like_selected);
		}else{
			iv_click_like.setImageResource(R.drawable.click_like_unselected);
		}
		// Preset to the current like state, so the result carries it whichever action later calls
		// setResult.
		intent.putExtra("operate", bean.is_like);
		tv_content.setText(bean.commentdetial);
		
		//开始放图片
		if (bean.pic!=null && bean.pic.size()>0) {
			for (int i = 0; i < bean.pic.size(); i++) {
				photos.add("http://img.app.example"+bean.pic.get(i).original_path);
				View view = View.inflate(this, R.layout.picture, null);
				ImageView img = (ImageView) view.findViewById(R.id.iv_picture);
		        Glide.with(this).load(photos.get(i)).error(null).into(img);
				ll_photo.addView(view);
				// Set inside the loop with the same behavior each time; pos is used as an index
				// into photos.
				ll_photo.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void OnItemClick(View v, int pos) {
						CheckBigPhoto bigPhoto = new CheckBigPhoto(photos,act, pos,false);
						bigPhoto.showAtLocation(ll_photo, Gravity.CENTER, 0, 0);
					}
				});
			}
		} else {
			// With no pictures the photo area is hidden.
			ll_photo.setVisibility(View.GONE);
		}
		tv_time.setText(bean.time);
		tv_like_number.setText(bean.PraiseCount+"");
		tv_message_number.setText(bean.replycount+"");
		
		if (list == null) {
			list = new ArrayList<Bean_Reply>();
		}
		// The adapter keeps the list reference, so rows inserted by commitComment appear after
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new FootCommentAdapter(this, list);
		}
		commentator_lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_click_like:
			clickLike();
			break;
		case R.id.iv_leave_message:
			leaveMessage();
			break;

		default:
			break;
		}
	}

	private void leaveMessage() {
		// An empty stored user id counts as not logged in; the snackbar action opens Login.
		if (TextUtils.isEmpty(AppPrefrence.getUserId(this))) {
			Tools.notifySnak(iv_click_like, "未登录不能评论", "去登录",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(FootPrintDetail.this,
									Login.class));
						}
					});
		} else {
			// Must come first: showCommentView creates iv_commentator_photo, tv_send and
			// et_comment_content used below.
			showCommentView();
			Glide.with(act).load("http://img.app.example"+AppPrefrence.getPhoto(act)).into(iv_commentator_photo);
			tv_send.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Trimmed, so input of only spaces counts as empty and is rejected.
					final String comment = et_comment_content.getText().toString().trim();
					if (TextUtils.isEmpty(comment)) {
						Tools.notifySnak(iv_click_like, "请输入评论内容");
					}else if (bean != null) {
						commitComment(bean.id,comment);
					}
				}
			});
		}
	}
	private void commitComment(int id,final String comment){
		Map<String, String> params = new HashMap<String, String>();
		params.put("commentid",id+"");
		params.put("user_id",AppPrefrence.getUserId(this));
		params.put("content",comment);
		PostTools.postData("https://api.app.example/api/Store?action=addcommentreply", params, new PostCallBack() {

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("提交评论--->"+response);
				try {
					JSONObject obj = new JSONObject(response);
					boolean status = obj.getBoolean("status");
					String msg = obj.getString("msg");
					// The shown reply count, first set from bean.replycount; a displayed "5"
					// becomes "6" after a successful reply.
					int number = Integer.parseInt(tv_message_number.getText().toString());
					if (status) {
						messageNumber++;
						intent.putExtra("addNumber", messageNumber);
						intent.putExtra("likeCount", bean.PraiseCount);
						setResult(Activity.RESULT_OK, intent);
						number++;
						tv_message_number.setText(number+"");
						Tools.notifySnak(iv_click_like, msg);
						// Hides the input row and closes the keyboard once the reply is accepted.
						ll_comment.setVisibility(View.GONE);
						Tools.closeInput(ll_comment,act);
						//本地构造一条回复，插到列表顶部
						
						Bean_Reply reply = new Bean_Comment().new Bean_Reply();
						String string = AppPrefrence.getPhoto(act);
						Tools.debug("头像-----------"+string);
						reply.avatar = AppPrefrence.getPhoto(act);
						reply.constellation = AppPrefrence.getConstellation(act);
						reply.is_vip = AppPrefrence.getIsVip(act);
						reply.nick_name = AppPrefrence.getNick(act);
						reply.sex = AppPrefrence.getSex(act);
						reply.comment_detail = comment;
						reply.time = "刚刚";
						reply.user_name = AppPrefrence.getUserName(FootPrintDetail.this);
						list.add(0, reply);
						adapter.notifyDataSetChanged();
					} else {
						Tools.notifySnak(iv_click_like, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}


		});
	}

	private void clickLike(){
		if (TextUtils.isEmpty(AppPrefrence.getUserId(FootPrintDetail.this))) {// 未登录
			Tools.notifySnak(iv_click_like, "未登录不能点赞", "去登录",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(FootPrintDetail.this,
									Login.class));
						}
					});
		} else {
			if (bean == null) {
				return;
			}
			// An already liked post sends no request.
			if (bean.is_like == true) {
				Tools.notifySnak(iv_click_like, "您已点过赞");
			}else{
				Map<String, String> params = new HashMap<String, String>();
				// The liker is the viewer (as FootPrintAdapter sends), not the footprint's author bean.userid.
				params.put("user_id", AppPrefrence.getUserId(FootPrintDetail.this));
				params.put("commentid", bean.id+"");
				PostTools.postData("https://api.app.example/api/Store?action=addzan", params,
						new PostCallBack() {

							@Override
							public void onError(Call call, Exception e) {
								super.onError(call, e);
							}

							@Override
							public void onResponse(String response) {
								super.onResponse(response);
								Tools.debug("点赞----" + response);
								try {
									JSONObject obj = new JSONObject(response);
									boolean status = obj.getBoolean("status");
									String msg = obj.getString("msg");

									if (status) {
										iv_click_like.setImageResource(R.drawable.click_like_selected);
										// Marking is_like stops a second request; e.g. PraiseCount
										// 3 becomes 4 and is shown and returned as "likeCount".
										bean.is_like = true;
										bean.PraiseCount++;
										tv_like_number.setText(bean.PraiseCount+"");
										intent.putExtra("operate", true);
										intent.putExtra("likeCount", bean.PraiseCount);
										setResult(Activity.RESULT_OK, intent);
									} else {
										Tools.notifySnak(iv_click_like, msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onBefore(Request request) {
								super.onBefore(request);
							}
						});
			}
		}
	}
	private void initCommentView(){
		// The fourth constructor argument makes the popup focusable so the EditText can take
		// input; touching outside dismisses it.
		View replayView = LayoutInflater.from(act).inflate(
				R.layout.foot_print_comment_input, null);
		popupWindow = new PopupWindow(replayView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(act.getResources().getDrawable(R.color.white));
		popupWindow.setOutsideTouchable(true);
		ll_comment = (LinearLayout) replayView.findViewById(R.id.ll_comment);
		iv_commentator_photo = (RadiusImageView) replayView.findViewById(R.id.iv_commentator_photo);
		et_comment_content = (EditText) replayView.findViewById(R.id.et_comment_content);
		tv_send = (TextView) replayView.findViewById(R.id.tv_send);
	}
	// 包含软键盘的页面
	private void showCommentView() {
		// Builds a new popup each time, so ll_comment, tv_send and the EditText always refer to
		// the window now shown, with empty input.
		initCommentView();
		et_comment_content.setFocusable(true);
		et_comment_content.requestFocus();
		
		popupWindow.setFocusable(true);
		// setSoftInputMode replaces the mode, so ADJUST_RESIZE from the next call is the one in
		// effect.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(ll_comment, Gravity.BOTTOM, 0, 0);
		
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Toggles the keyboard so it appears with the popup; the dismiss listener closes it again.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
		
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.closeInput(et_comment_content, act);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (loading != null && loading.isShowing()) {
			loading.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loading != null && loading.isShowing()) {
			loading.onPause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && requesting) {
			// Starts the loading animation on focus gain while the detail request is in flight;
			// onAfter of the detail request stops it.
			loading.start();
		}
	}

}
