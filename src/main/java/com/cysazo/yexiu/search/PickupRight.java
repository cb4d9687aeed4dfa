/*
 * Shows the result of picking up a ticket: the shop name and ticket code passed in the intent,
 * plus a QR code generated from that code. The complete button only finishes the screen.
 */
package com.cysazo.yexiu.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.Tools;

/**
 * 领取结果：展示商家名、券码及券码二维码
 *
 */
public class PickupRight extends BaseActivity {

	@ViewInject(R.id.tv_seller_name)
	private TextView tv_seller_name;
	@ViewInject(R.id.tv_ticket_number)
	private TextView tv_ticket_number;
	@ViewInject(R.id.iv_qrcode)
	private ImageView iv_qrcode;
	@ViewInject(R.id.btn_complete)
	private Button btn_complete;
	
	private String ticketCode;
	private Bitmap genQrCode;
	private String shopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickup_right);
		ViewUtils.inject(this);
		initTitle("领取结果", "", -1);
		ticketCode=getIntent().getStringExtra("ticketCode");
		shopName=getIntent().getStringExtra("shopName");
		tv_seller_name.setText(shopName);
		tv_ticket_number.setText(ticketCode);
		// Encodes ticketCode into a square bitmap whose side is 200dp passed through Tools.dip2px,
		// then shows it in iv_qrcode.
		genQrCode = Tools.genQrCode(ticketCode, Tools.dip2px(PickupRight.this, 200.0F));
		iv_qrcode.setImageBitmap(genQrCode);
		
		btn_complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
