/*
 * Shows the signed-in store and real name, and routes the user from one screen: back closes it,
 * confirm opens MyBill, re-certification opens ClientManagerApply and closes this screen, the scan
 * icon opens CaptureActivity, and query passes the typed code to TicketDetail. All five views
 * share one onClick that dispatches by view id.
 */
package com.cysazo.yexiu.mine;

import android.app.Activity;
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
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.ConfirmDialog;
import com.cysazo.yexiu.qr.CaptureActivity;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;

/**
 * 特权查询
 */
public class ManagerQuery extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_recertification)
	private TextView tv_recertification;// 重新认证
	@ViewInject(R.id.et_right_number)
	private EditText et_right_number;
	@ViewInject(R.id.iv_scan)
	private ImageView iv_scan;
	@ViewInject(R.id.btn_query)
	private Button btn_query;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_storeName)
	private TextView tv_storeName;

	private ConfirmDialog dialog;
	private String scanQrStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_query);
		// Fills every @ViewInject field from the layout; it must run after setContentView and
		// before any field below is used, or they stay null.
		ViewUtils.inject(this);

		// Joined with a middle dot, e.g. store "A" and name "B" show as "A·B"; by string
		// concatenation a null value would appear as the text null.
		tv_storeName.setText(AppPrefrence.getStoreName(this) + "·"+ AppPrefrence.getRealName(this));
		
		
		iv_scan.setOnClickListener(this);
		btn_query.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		tv_recertification.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			startActivity(new Intent(this,MyBill.class));
			break;
		case R.id.tv_recertification:
			startActivity(new Intent(this, ClientManagerApply.class));
			// Finishing here means that going back from the application screen does not return to
			// this one.
			finish();

			break;
		case R.id.iv_scan:
			Intent intent2 = new Intent(this, CaptureActivity.class);
			startActivity(intent2);
			break;

		case R.id.btn_query:
			// Trimmed, so input of only spaces counts as empty and shows the prompt instead of
			// opening the detail.
			String code = et_right_number.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Tools.toastMsg(this, "请输入特权号");
			} else {
				Intent intent = new Intent(this, TicketDetail.class);
				intent.putExtra("code", code);
				// The page value 2 travels with the code; TicketDetail decides what it selects.
				intent.putExtra("page", 2);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

}
