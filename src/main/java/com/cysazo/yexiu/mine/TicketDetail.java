/*
 * Shows one entry ticket or privilege coupon with its store, time, count or privilege text and a
 * QR code, in a mode chosen by the integer "page" extra. Modes 0 and 1 render values passed in the
 * launching Intent straight away. Mode 2 hides the card, posts the "code" extra to the coupon
 * search endpoint, renders the returned coupon and lets the user redeem it through a second post.
 * Both paths end in fillData, which sets colours, texts and visibility from the status and type
 * strings. The click handlers read storeId, orderId, couponType and queryTicketBean, so they act
 * only after loading has set these fields.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_QueryTicket;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.search.SellerDtail;
import com.cysazo.yexiu.show.StarShowDetial;
import com.cysazo.yexiu.show.ThemePartyDetial;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 入场券详情
 * 
 */
public class TicketDetail extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.ll_right_detail)
	private LinearLayout ll_right_detail;
	@ViewInject(R.id.tv_right_content)
	private TextView tv_right_content;
	/**
	 * Set only by getIntentData in modes 0 and 1; onClick tries storeId first and falls back to
	 * orderId, so in mode 2 both stay null and tapping the store row does nothing.
	 */
	private String storeId, orderId;
	@ViewInject(R.id.tv_right_name)
	private TextView tv_right_name;
	@ViewInject(R.id.tv_right_time)
	private TextView tv_right_time;
	@ViewInject(R.id.tv_ticket_number)
	private TextView tv_ticket_number;
	@ViewInject(R.id.ll_ticket_bg)
	private LinearLayout ll_ticket_bg;
	@ViewInject(R.id.tv_right_count)
	private TextView tv_right_count;
	@ViewInject(R.id.iv_right_pic)
	private ImageView iv_right_pic;
	@ViewInject(R.id.iv_qr_image)
	private ImageView iv_qr_image;

	@ViewInject(R.id.btn_use_ticket)
	private Button btn_use_ticket;

	/**
	 * Loading popup anchored to the QR image with repeat turned off; the onAfter callbacks of both
	 * requests stop it only while it is showing.
	 */
	private LoadingPop loading;

	/**
	 * Raw "type" extra kept for onClick, where "1" opens StarShowDetial and "2" or "3" opens
	 * ThemePartyDetial when there is no storeId.
	 */
	private String couponType;

	/**
	 * Page mode from the "page" extra, defaulting to 0: 0 is an entry ticket, 1 a member
	 * privilege, 2 a query result; fillData also uses it to pick the card colours.
	 */
	private int title;

	@ViewInject(R.id.iv_arrow)
	private ImageView iv_arrow;

	private String queryCode;

	/**
	 * Set only when the search returns status true with non-null data; while null, the redeem
	 * button does nothing, and checkTicket reads its id.
	 */
	private Bean_QueryTicket.QueryTicket queryTicketBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_detail);
		ViewUtils.inject(this);

		// Created before initTitleContent runs, because the mode 2 request callbacks may call stop
		// on it.
		loading = new LoadingPop(this, iv_qr_image);
		loading.isReapt(false);
		// Must be read before initTitleContent, which switches on it, and before fillData, which
		// chooses the colours from it.
		title = getIntent().getIntExtra("page", 0);
		initTitleContent();
		ll_right_detail.setOnClickListener(this);
	}

	// 获取传过来的门票信息
	private void getIntentData() {
		String sex = getIntent().getStringExtra("sex");
		String storeName = getIntent().getStringExtra("storename");
		String useTime = getIntent().getStringExtra("usetime");
		String code = getIntent().getStringExtra("code");
		// Defaults to 1 when the launching Intent has no "amount" extra.
		int amount = getIntent().getIntExtra("amount", 1);
		couponType = getIntent().getStringExtra("type");
		storeId = getIntent().getStringExtra("store_id");
		orderId = getIntent().getStringExtra("orderId");
		String detail = getIntent().getStringExtra("detail");
		String statusText = getIntent().getStringExtra("status");
		Tools.debug("获取的ticket信息---" + sex + storeName + useTime + code);
		// fillData decides the final visibility of this view by coupon type, so this setting lasts
		// only until that call.
		tv_right_content.setVisibility(View.VISIBLE);
		fillData(sex, storeName, statusText, useTime, amount, code, detail, couponType);
	}

	// 填充券的详情数据
	private void fillData(String sex, String storeName, String useStatus,
			String useTime, int amount, String code, String rightContent,
			String type) {
		Tools.debug("特权详情--useStatus====-" + useStatus);
		// 按页面类型和性别设置券的背景和图标
		if (title == 0) {
			if ("女".equals(sex)) {
				ll_ticket_bg.setBackgroundResource(R.drawable.vip_ticket_red);
				iv_right_pic.setImageResource(R.drawable.ticket_girl_in);
			} else {
				ll_ticket_bg.setBackgroundResource(R.drawable.vip_ticket_blue);
				iv_right_pic.setImageResource(R.drawable.ticket_boy_in);
			}
		} else {
			ll_ticket_bg.setBackgroundResource(R.drawable.vip_ticket_green);
			iv_right_pic.setImageResource(R.drawable.no_sex_in);
		}
		tv_right_name.setText(storeName);
		// The text "no" hides the time row; any other value, null included, is shown after the
		// label.
		if ("no".equals(useTime)) {
			tv_right_time.setVisibility(View.GONE);
		} else {
			tv_right_time.setVisibility(View.VISIBLE);
			tv_right_time.setText("使用时间：" + useTime);
		}
		// Runs after the colour choice above, so a used or expired coupon always ends gray with a
		// disabled button; any other status keeps the earlier colours and the button as the layout
		// left it.
		if ("已使用".equals(useStatus)) {
			btn_use_ticket.setClickable(false);
			ll_ticket_bg.setBackgroundResource(R.drawable.vip_ticket_gray);
			iv_right_pic.setImageResource(R.drawable.ticket_use_in);
			btn_use_ticket.setText("已兑换");
			btn_use_ticket.setBackgroundColor(getResources().getColor(
					R.color.gray_light_main_menu));
		} else if ("已过期".equals(useStatus)) {
			btn_use_ticket.setClickable(false);
			ll_ticket_bg.setBackgroundResource(R.drawable.vip_ticket_gray);
			iv_right_pic.setImageResource(R.drawable.ticket_use_in);
			btn_use_ticket.setText("已过期");
			btn_use_ticket.setBackgroundColor(getResources().getColor(
					R.color.gray_light_main_menu));
		}
		// Only type "4" counts as a privilege coupon; for example the query path passes
		// coupon_type 4 as "4", which shows the privilege text and hides the count.
		if ("4".equals(type)) {
			tv_ticket_number.setText("特权券：" + code);
			tv_right_content.setVisibility(View.VISIBLE);
			tv_right_content.setText("会员特权:" + rightContent);
			tv_right_count.setVisibility(View.GONE);
		} else {
			tv_ticket_number.setText("入场券：" + code);
			tv_right_count.setVisibility(View.VISIBLE);
			tv_right_count.setText("" + amount);
			tv_right_content.setVisibility(View.GONE);
		}
		// Setting a background drawable can change a view's padding, so the padding is reset after
		// every background change above.
		ll_ticket_bg.setPadding(0, 0, 0, 0);
		// The QR bitmap is built at 200dp converted to pixels; with a null code the image view
		// keeps whatever it showed before.
		if (code != null) {
			iv_qr_image.setImageBitmap(Tools.genQrCode(code,
					Tools.dip2px(this, 200)));
		}
	}

	// 根据传过来的值加载不同的页面
	private void initTitleContent() {
		// Any page value other than 0, 1 or 2 sets no title and loads no data.
		switch (title) {
		case 0:
		case 1:
			iv_arrow.setVisibility(View.VISIBLE);
			iv_qr_image.setVisibility(View.VISIBLE);
			tv_right_content.setVisibility(View.GONE);
			btn_use_ticket.setVisibility(View.GONE);
			// 我购买的门票信息
			getIntentData();
			// Modes 0 and 1 differ only in the title here and in the card colours inside fillData.
			if (title == 0) {
				initTitle("入场券", "", -1);
			} else {
				initTitle("会员特权", "", -1);
			}
			break;
		case 2:// 兑换券的查询
			initTitle("查询结果", "", -1);
			// In this mode the "code" extra is the coupon code to search for, not a code to
			// display.
			queryCode = getIntent().getStringExtra("code");
			iv_arrow.setVisibility(View.GONE);
			iv_qr_image.setVisibility(View.GONE);
			tv_right_content.setVisibility(View.VISIBLE);
			btn_use_ticket.setVisibility(View.VISIBLE);
			btn_use_ticket.setOnClickListener(this);
			// The card stays hidden until the search returns a coupon, so a failed search never
			// shows the layout's default card.
			ll_ticket_bg.setVisibility(View.GONE);
			queryCoupon(queryCode);
			break;
		}
	}

	// 查询一个特权券
	private void queryCoupon(String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("couponcode", code);// 特权号
		params.put("user_id", AppPrefrence.getUserId(this));
		PostTools.postData("https://api.app.example/api/coupon?action=searchcoupon",
				params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("查询特权号--" + response);
				Bean_QueryTicket info = new Gson().fromJson(response,
						Bean_QueryTicket.class);
				// A false status swaps the whole screen for the empty layout and sets its title
				// again; the injected views of the ticket layout are then no longer on screen.
				if (info.status) {
					if (info.data != null) {
						ll_ticket_bg.setVisibility(View.VISIBLE);
						queryTicketBean = info.data;
						// Validity is shown as start and end joined by "-", and the numeric
						// coupon_type becomes a string so that the "4" check in fillData matches.
						fillData(queryTicketBean.sex, queryTicketBean.store_name, queryTicketBean.statusText, queryTicketBean.startTime + "-"
								+ queryTicketBean.endTime,
								queryTicketBean.amount, queryTicketBean.coupon_code, queryTicketBean.detail, "" + queryTicketBean.coupon_type);
					}
				} else {
					setContentView(R.layout.empty);
					initTitle("查询结果", "", -1);
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// Checking isShowing means a request that finishes while the popup is hidden does
				// not call stop.
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_right_detail:// 点击进入商家详情
			// storeId must be numeric text, since Integer.parseInt throws NumberFormatException
			// otherwise.
			if (!TextUtils.isEmpty(storeId)) {
				startActivity(new Intent(TicketDetail.this, SellerDtail.class)
						.putExtra("shopid", Integer.parseInt(storeId)));
			} else if (!TextUtils.isEmpty(orderId)) {
				// A couponType other than "1", "2" or "3" leaves the tap without effect.
				if ("1".equals(couponType)) {
					startActivity(new Intent(TicketDetail.this,
							StarShowDetial.class).putExtra("id", orderId));
				} else if ("2".equals(couponType) || "3".equals(couponType)) {
					startActivity(new Intent(TicketDetail.this,
							ThemePartyDetial.class).putExtra("id", orderId));
				}
			}
			break;
		case R.id.btn_use_ticket:
			// 查询结果还未返回时不能兑换
			if (queryTicketBean == null) {
				break;
			}
			// 兑换一个查询到的入场券
			loading.start();
			checkTicket();
			break;
		}
	}

	// 验证特权券的使用
	private void checkTicket() {
		Map<String, String> params = new HashMap<String, String>();
		Tools.debug("查询的特权券id--->" + queryTicketBean.id);
		// The server identifies the coupon by its id from the search result, not by the code that
		// was searched.
		params.put("couponId", "" + queryTicketBean.id);
		params.put("user_id", AppPrefrence.getUserId(this));
		PostTools.postData("https://api.app.example/api/coupon?action=checkcoupon",
				params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("验证特权使用---" + response);
				Bean_SimpleMsg info = new Gson().fromJson(response,
						Bean_SimpleMsg.class);
				// On success the button turns gray and stops taking clicks, so the same coupon
				// cannot be sent again from this screen; the server message is shown as a toast in
				// both cases.
				if (info.status) {
					btn_use_ticket.setText("已兑换");
					btn_use_ticket.setBackgroundColor(getResources().getColor(
							R.color.gray_light_main_menu));
					btn_use_ticket.setClickable(false);
				}
				Tools.toastMsg(TicketDetail.this, info.msg);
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
