/*
 * Runs the checkout for buying packs of 嗅豆. The launching intent gives the pack's size label,
 * beans per pack and pack price. The user sets the number of packs and picks WeChat ("2", the
 * default) or Alipay ("1"), and every click redraws the count and total. Paying posts an order,
 * then passes the server's reply to AliPayHelper or WxPayHelper. The bean count in AppPrefrence
 * rises by douTotalQuantity when the Alipay handler gets what 0, or for WeChat when onResume finds
 * the static CommonUntilities.WXPayResult flag set.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.alipay.AliPayHelper;
import com.cysazo.yexiu.bean.Bean_WXPay;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.wxpay.WxPayHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyXiuDou extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_xiudou_size)
	private TextView tv_xiudou_size;//数量和尺寸
	@ViewInject(R.id.tv_pay_money)
	private TextView tv_pay_money;//总金额
	@ViewInject(R.id.iv_number_reduce)
	private ImageView iv_number_reduce;//数量-
	@ViewInject(R.id.tv_number)
	private TextView tv_number;//购买个数
	@ViewInject(R.id.iv_number_add)
	private ImageView iv_number_add;//数量+
	@ViewInject(R.id.ll_wxPay)
	private LinearLayout ll_wxPay;
	@ViewInject(R.id.ll_zhifbPay)
	private LinearLayout ll_zhifbPay;
	@ViewInject(R.id.rb_zhifbPay)
	private RadioButton rb_zhifbPay;
	@ViewInject(R.id.rb_wxPay)
	private RadioButton rb_wxPay;
	@ViewInject(R.id.btn_pay)
	private Button btn_pay;
	/**
	 * Number of packs, never below 1 through the minus button.
	 */
	private int douNumber=1;//购买个数
	private float douMoney;//总金额
	private String paymentStyle="2";//支付方式
	/**
	 * Two fixed decimals, so 12.5 shows as "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private float price;
	/**
	 * quantity is beans per pack. douTotalQuantity is quantity times douNumber, so 10 per pack and
	 * 3 packs gives 30.
	 */
	private int quantity;
	private String size;
	private float unitPrice;
	private int douTotalQuantity;
	private LoadingPop loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_xiudou);
		ViewUtils.inject(this);
		initTitle("购买嗅豆", "", -1);
		initData();
		allClick();
		// The popup is anchored on tv_number and is shown while the order request runs.
		loading = new LoadingPop(this, tv_number);
		loading.isReapt(true);
		loading.setNotify("提交订单信息...");
	}
	
	/**
	 * 初始化价格尺寸数量等信息
	 */
	private void initData(){
		Intent intent = getIntent();
		size = intent.getStringExtra("size");
		// Missing extras fall back to 0, so the total would show "0.00元".
		quantity = intent.getIntExtra("quantity", 0);
		douTotalQuantity = quantity;
		price = intent.getFloatExtra("price", 0f);
		unitPrice = price;
		//设置嗅豆尺寸规格和总的价格
		tv_xiudou_size.setText(size+":"+quantity);
		tv_pay_money.setText(df.format(price)+"元");
		// Starts the total at one pack's price, so paying without any click still sends the price.
		douMoney = unitPrice*douNumber;
	}

	private void allClick(){
		iv_number_reduce.setOnClickListener(this);
		iv_number_add.setOnClickListener(this);
		ll_wxPay.setOnClickListener(this);
		ll_zhifbPay.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_number_reduce: //点击减号减价格
			// The count is read back from tv_number, which the end of this method rewrites after
			// every click.
			douNumber = Integer.parseInt(tv_number.getText().toString());
			// At 1 the count stays put and a toast is shown. From 2 packs of 10 it drops to 1 pack
			// and 10 beans.
			if(douNumber>1){
				douNumber--;
				douTotalQuantity = quantity*douNumber;
			}else{
				Tools.toastMsg(this, "购买数量不得小于1");
			}
			break;
		case R.id.iv_number_add: //点击加号加价格
			douNumber = Integer.parseInt(tv_number.getText().toString());
			// No upper limit is checked when adding.
			douNumber++;
			douTotalQuantity = quantity*douNumber;
			break;
		case R.id.ll_wxPay: //微信支付
			// Choosing a channel unchecks and hides the other radio and sets the payment code sent
			// with the order.
			rb_zhifbPay.setChecked(false);
			rb_zhifbPay.setVisibility(View.INVISIBLE);
			rb_wxPay.setVisibility(View.VISIBLE);
			rb_wxPay.setButtonDrawable(R.drawable.green_mark);
			rb_wxPay.setChecked(true);
			paymentStyle = "2";
			break;
		case R.id.ll_zhifbPay://支付宝支付
			rb_wxPay.setChecked(false);
			rb_wxPay.setVisibility(View.INVISIBLE);
			rb_zhifbPay.setVisibility(View.VISIBLE);
			rb_zhifbPay.setButtonDrawable(R.drawable.green_mark);
			rb_zhifbPay.setChecked(true);
			paymentStyle = "1";
			break;
		case R.id.btn_pay://购买嗅豆
			buyXiuDou();
			break;
		}
		//购买个数
		tv_number.setText(""+douNumber);
		douMoney = unitPrice*douNumber;
		String douMoneyStr = df.format(douMoney);
			//显示价格
		tv_pay_money.setText(douMoneyStr+"元");
	}
	
	private void buyXiuDou(){
		// The popup is shown here and stopped in onAfter, which the callback uses for the finish
		// step.
		loading.start();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", AppPrefrence.getUserId(this));
		params.put("quantity", ""+douTotalQuantity);
		// The price is the float turned to text by concatenation, not by df, so its digits can
		// differ from the shown total.
		params.put("price", ""+douMoney);
		params.put("payment", paymentStyle);
		PostTools.postData("https://api.shop.example/api/product?action=recharge",params, new PostCallBack() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("购买嗅豆----"+paymentStyle+"--"+response);
				if(!TextUtils.isEmpty(response)){
					// For Alipay the reply's "data" string goes to AliPayHelper when status is
					// true; a JSON error is printed and the order goes no further.
					if("1".equals(paymentStyle)){
						try {
							JSONObject obj = new JSONObject(response);
							boolean status = obj.getBoolean("status");
							String data = obj.getString("data");
							if(status) {
								payXiuDou(data,null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// For WeChat the reply is read as Bean_WXPay, whose data holds the fields
						// for the payment request.
						Gson gson = new Gson();
						Bean_WXPay info = gson.fromJson(response, Bean_WXPay.class);
						if(info.status) {
							payXiuDou("",info);
						}
					}
				}
			}
			
			@Override
			public void onAfter() {
				super.onAfter();
				// The check avoids stopping a popup that is not showing.
				if(loading!=null&&loading.isShowing()){
					loading.stop();
				}
			}
		});
	}

	/**
	 * 购买嗅豆
	 */
	protected void payXiuDou(String data,Bean_WXPay wxPay) {
		// The channel here comes from the WeChat radio's checked state. buyXiuDou passes a
		// non-null wxPay only on the paymentStyle "2" path.
		if(rb_wxPay.isChecked()){
			// Without payment data nothing happens and no request is built.
			if(wxPay.data!=null){
				WxPayHelper wxPayHelper = new WxPayHelper(this);
				wxPayHelper.genPayReq(wxPay.data.appid, wxPay.data.partnerid
						, wxPay.data.prepayid, wxPay.data.packageValue
						, wxPay.data.noncestr, wxPay.data.timestamp, wxPay.data.sign);
			}
		}else{
			AliPayHelper alipay = new AliPayHelper(this, alipayHandler);
			alipay.pay(data);
		}
	}
	
	private Handler alipayHandler  = new Handler(){
		public void handleMessage(Message msg) {
			// what 0 counts as a paid order; the stored count grows by the beans ordered, so 50
			// stored plus 30 bought gives 80.
			if(msg.what==0){//支付成功
				int number = AppPrefrence.getXiuDou(BuyXiuDou.this);
				AppPrefrence.setXiuDou(BuyXiuDou.this, douTotalQuantity+number);
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		Tools.debug("buyXiudou---onresume---"+CommonUntilities.WXPayResult);
		// The static flag is cleared after crediting, so later resumes do not add the same
		// purchase again.
		if(CommonUntilities.WXPayResult){//支付成功
			int number = AppPrefrence.getXiuDou(BuyXiuDou.this);
			AppPrefrence.setXiuDou(BuyXiuDou.this, douTotalQuantity+number);
			CommonUntilities.WXPayResult=false;
		}
	}
}
