/*
 * Shows the outcome of a payment, sign-up or claim from the "msg" bundle extra: the code, title,
 * count and a QR image built from the code. The bundle's "type" chooses the wording: "pay" and
 * "party" show a ticket with a count of people, and any other type shows a privilege voucher with
 * a count of pieces. Tapping the header action closes the screen.
 */
package com.cysazo.yexiu.show;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;

public class PayResultActivity extends BaseActivity
{
	private TextView txtResult, txtNo, txtCount, txtTitle, txtType;
	private Bundle bundle;
	private FlushImageView imgCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result_activity);
		initView();
		getData();
	}

	/**
	 * With no bundle, the screen keeps its layout's default text and the title set in initView.
	 */
	private void getData()
	{
		bundle = getIntent().getBundleExtra("msg");
		if(bundle != null)
		{
			txtNo.setText(bundle.getString("code"));
			txtTitle.setText(bundle.getString("title"));
			if (TextUtils.equals(bundle.getString("type"), "pay"))
			{
				txtType.setText("入场券");
				txtResult.setText("众筹成功");
				txtCount.setText(bundle.getString("count") + "人");
				initTitle("支付结果",  "", -1);
			} else if(TextUtils.equals(bundle.getString("type"), "party")) {
				txtType.setText("入场券");
				txtResult.setText("报名成功");
				txtCount.setText(bundle.getString("count") + "人");
				initTitle("支付结果",  "", -1);
			}else {
				txtResult.setText("领取成功");
				txtType.setText("特权券");
				txtCount.setText(bundle.getString("count") + "张");
				initTitle("领取结果",  "", -1);
			}
			// The QR bitmap encodes the same "code" string shown in txtNo, sized at 200dp
			// converted to pixels for this screen.
			imgCode.setImageBitmap(Tools.genQrCode(bundle.getString("code"), Tools.dip2px(this, 200)));
		}
	}

	private void initView()
	{
		// The default title is set first. getData may later replace it with the claim title.
		initTitle("支付结果",  "", -1);
			txtCount = (TextView) findViewById(R.id.txt_count);
			txtResult = (TextView) findViewById(R.id.txt_result);
			txtNo = (TextView) findViewById(R.id.txt_no);
			txtTitle = (TextView) findViewById(R.id.txt_pay_title);
			txtType = (TextView) findViewById(R.id.txt_type);
			imgCode = (FlushImageView) findViewById(R.id.img_scan);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void yeClick(View v)
	{
		super.yeClick(v);
		finish();
	}
}
