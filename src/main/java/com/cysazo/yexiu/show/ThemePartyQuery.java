/*
 * Lets the user find a party entry ticket by typed privilege code or by QR scan. Views are bound
 * through xUtils ViewUtils.inject, and one onClick dispatches every button by id. A query trims
 * the input and rejects it if empty; otherwise it opens TicketDetail with the code and page 2. The
 * relabeled confirm button opens the MyQueryTickets history, and the scan icon opens
 * CaptureActivity.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.ConfirmDialog;
import com.cysazo.yexiu.mine.ClientManagerApply;
import com.cysazo.yexiu.mine.TicketDetail;
import com.cysazo.yexiu.qr.CaptureActivity;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;

public class ThemePartyQuery extends BaseActivity implements View.OnClickListener {
	private String partyName;
	private String scanQrStr;
	private ConfirmDialog dialog;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.btn_query)
	private Button btn_query;
	@ViewInject(R.id.iv_scan)
	private ImageView iv_scan;
	@ViewInject(R.id.tv_storeName)
	private TextView tv_storeName;
	@ViewInject(R.id.tv_recertification)
	private TextView tv_recertification;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.et_right_number)
	private EditText et_right_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_query);
		// Must follow setContentView and come before any @ViewInject field is used, because the
		// fields stay null until injection fills them from the inflated layout.
		ViewUtils.inject(this);
		partyName = getIntent().getStringExtra("name");
		tv_title.setText("入场券查询");
		tv_storeName.setText(AppPrefrence.getStoreName(this) + "·"
				+ AppPrefrence.getRealName(this));
		tv_storeName.setText(partyName);
		iv_scan.setOnClickListener(this);
		btn_query.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_confirm.setText("兑换记录");
		tv_recertification.setOnClickListener(this);
		tv_recertification.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			startActivity(new Intent(this,MyQueryTickets.class));
			break;
		case R.id.tv_recertification:
			startActivity(new Intent(ThemePartyQuery.this,
					ClientManagerApply.class));
			// Finishes after launching the apply screen, so pressing back from it does not return
			// here.
			finish();
			break;
		case R.id.iv_scan:
			Intent intent2 = new Intent(ThemePartyQuery.this,
					CaptureActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_query:
			// Trimming makes whitespace-only input count as empty, so the toast shows and the
			// early return skips navigation.
			String code = et_right_number.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Tools.toastMsg(this, "请输入特权号");
				return;
			}
			Intent intent=new Intent(this,TicketDetail.class);
			intent.putExtra("code", code);
			// This screen always passes page 2 together with the code.
			intent.putExtra("page", 2);
			startActivity(intent);
			break;	
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
