/*
 * Lets the user pick how many shares of a crowdfunding item to buy at a fixed unit price, and
 * shows the running total. Confirm hands that total to a PayPopupWindow. When the popup reports
 * success through its listener, OnSuccess posts the join request. A true status opens
 * PayResultActivity, returns RESULT_OK with hasPay to the caller and closes this screen. A false
 * status shows either a recharge prompt or an error popup, depending on the server message.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.PayPopupWindow;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.dialog.ReChargPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.MyXiuDou;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class StarShowPay extends BaseActivity implements PayPopupWindow.OnPasswordDoneListener {
	private TextView txtPrice, txtCount;
	private PayPopupWindow payPopupWindow;
	private Intent intent;
	private String title;
	/**
	 * count starts at 1 and the reduce button never lets it drop below 1; price is the
	 * whole-number unit price, and every total shown or sent is count * price.
	 */
	private int count = 1, price;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_show_pay);
		Intent intent = getIntent();
		this.title = intent.getStringExtra("title");
		// The float extra is truncated by the cast, so 9.9 becomes 9, and a missing extra gives 0,
		// which makes every total 0.
		this.price = (int) getIntent().getFloatExtra("price", 0);
		this.id = getIntent().getStringExtra("id");
		initView();

	}

	private void initView() {
		initTitle("我要众筹", "", -1);
		// This field is the result intent that later carries hasPay back to the caller, distinct
		// from the local intent read in onCreate.
		this.intent = new Intent();
		((TextView) findViewById(R.id.txt_party_name)).setText(title);
		this.txtCount = (TextView) findViewById(R.id.txt_count);
		txtPrice = (TextView) findViewById(R.id.txt_pay);
		txtPrice.setText(price + "嗅豆");
		// Built with the starting total (count 1, so just price); the amount is refreshed on each
		// confirm because count can change in between.
		payPopupWindow = new PayPopupWindow(this, count * price + "", txtPrice);
		payPopupWindow.setOnPasswordDoneListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:
			payPopupWindow.setPrice(count * price + "");
			payPopupWindow.showPop();
			break;
		case R.id.img_reduce:
			count -= 1;
			// Clamps the lower bound: at count 1, a reduce click gives 0, which is reset to 1.
			if (count < 1) {
				count = 1;
			}
			break;
		case R.id.img_add:
			count += 1;
			break;

		default:
			break;
		}
		// Runs after every click, including unmatched ids, so both labels always match count; e.g.
		// count 3 at price 50 shows "150嗅豆".
		txtCount.setText(count + "");
		txtPrice.setText(count * price + "嗅豆");
	}

	@Override
	public void OnPasswordDone(String pwd) {
		
	}

	@Override
	public void OnSuccess() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", id);
		// fund is the same total the user saw on screen, and count is sent separately so the
		// server receives both.
		params.put("fund", (count * price) + "");
		params.put("count", count + "");
		params.put("user_id", AppPrefrence.getUserId(this));
		PostTools.postData(
				"https://api.showapp.example/api/crowdfunding?action=injoin", params,
				new PostCallBack() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("payResult" + response);
						boolean isEmpty = TextUtils.isEmpty(response);
						try {
						if (!isEmpty) {
							JSONObject json = new JSONObject(response);
							// getBoolean throws JSONException if status is missing or not a
							// boolean; the surrounding catch absorbs it and leaves the screen
							// unchanged.
							boolean status = json.getBoolean("status");
							if (status) {
								Bundle bundle = new Bundle();
								bundle.putString("title", json.getJSONObject("data")
										.getString("title"));
								bundle.putString("count", json.getJSONObject("data")
										.getString("count"));
								bundle.putString("code", json.getJSONObject("data")
										.getString("code"));
								bundle.putString("type", "pay");
								startActivity(new Intent(StarShowPay.this,
										PayResultActivity.class).putExtra("msg", bundle));
								// The result is set before finish() so the calling activity
								// receives RESULT_OK with hasPay=true.
								intent.putExtra("hasPay", true);
								StarShowPay.this.setResult(RESULT_OK, intent);
								StarShowPay.this.finish();
							} else {
								final String o = json.getString("msg");
								// An exact match on the server's message selects the recharge
								// prompt; any other message goes to the generic failure popup.
								if (TextUtils.equals("余额不足", o)) {
									ReChargPop reChargPop = new ReChargPop(StarShowPay.this,
											"", "余额不足,快快来充值吧~", "取消", "去充值");
									reChargPop	.setOnDialogClickListener(new ReChargPop.OnDialogClickListener() {

												@Override
												public void OnPositive() {
													// The positive button opens the MyXiuDou balance
													// screen on top, while this payment screen stays
													// open behind it.
													startActivity(new Intent(
															StarShowPay.this,
															MyXiuDou.class));
												}

												@Override
												public void OnNegative() {
												}
											});
									reChargPop.showPop();
								} else {
									new PostResultPop(StarShowPay.this,
											txtCount, R.drawable.icon_error,
											"众筹失败", o).showPop();
								}
							}
						}
					}catch(Exception e){
						
					}
					}

				});
	}

	@Override
	public void OnFailer(String password) {

	}
}
