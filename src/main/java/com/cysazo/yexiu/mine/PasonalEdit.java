/*
 * Holds edits in fields until saving: job and city stay null until their picker screens return,
 * and null means unchanged. The title bar's right button saves; if the trimmed text matches the
 * handed-in introduction and neither picker returned, it just finishes with no request. save sends
 * the token and text plus whichever of job and area were picked, stores the returned job and
 * address in AppPrefrence, and finishes with the result.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑资料: edits the "introduction" it is handed, the job (picked in JobChoice) and the area
 * (picked in Province, then City). Saved, it returns RESULT_OK with ISEDIT true, so the personal
 * page loads the profile again.
 */
public class PasonalEdit extends BaseActivity {
	private EditText edtIntro;
	private TextView tvJob, tvArea;
	private String introduction;
	/**
	 * provice is set together with city and sent only when city is set.
	 */
	private String job, provice, city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pasonal_edit);
		initTitle("编辑资料", "保存", -1);
		introduction = getIntent().getStringExtra("introduction");
		edtIntro = (EditText) findViewById(R.id.edt_intro);
		tvJob = (TextView) findViewById(R.id.tv_job);
		tvArea = (TextView) findViewById(R.id.tv_area);
		edtIntro.setText(introduction);
		// Puts the cursor after the existing text.
		edtIntro.setSelection(edtIntro.getText().length());
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.tv_job:
			startActivityForResult(new Intent(this, JobChoice.class), 1);
			break;
		case R.id.tv_area:
			startActivityForResult(new Intent(this, Province.class), 2);
			break;
		case R.id.txt_right:
			String content = edtIntro.getText().toString().trim();
			// The text is trimmed before comparing, so adding only spaces around the old
			// introduction counts as unchanged.
			if (TextUtils.equals(content, introduction) && job == null && city == null) {
				finish();
			} else {
				save(content);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without returning an Intent leaves the fields as they were.
		if (data == null) {
			return;
		}
		// JobChoice answers with result code 1, Province with RESULT_OK.
		if (requestCode == 1 && resultCode == 1) {
			job = data.getStringExtra("result");
			tvJob.setText(job);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			provice = data.getStringExtra("provinceName");
			city = data.getStringExtra("city");
			// Province and city are joined with no separator, the same join used for the stored
			// address.
			tvArea.setText(provice + city);
		}
	}

	private void save(String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		// signature carries the text even when only job or area changed, so the current text goes
		// with every save.
		params.put("signature", content);
		if (job != null) {
			params.put("job", job);
		}
		if (city != null) {
			params.put("provice", provice);
			params.put("city", city);
		}
		PostTools.postData("https://api.app.example/api/Member/?action=useredit", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("编辑资料--->" + response);
				if (TextUtils.isEmpty(response)) {
					Tools.toastMsg(PasonalEdit.this, "网络错误，请稍后重试");
					return;
				}
				Bean_RegistInfo info = new Gson().fromJson(response, Bean_RegistInfo.class);
				// A false status shows the server's msg and keeps the screen open for another try.
				if (info.status) {
					// Kept as Home keeps them from the profile.
					AppPrefrence.setJob(PasonalEdit.this, info.data.job);
					AppPrefrence.setAddress(PasonalEdit.this, info.data.provice + info.data.city);
					setResult(RESULT_OK, new Intent().putExtra("ISEDIT", true));
					finish();
				} else {
					Tools.toastMsg(PasonalEdit.this, info.msg);
				}
			}
		});
	}
}
