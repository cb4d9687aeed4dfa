package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个性签名: edits the "introduction" it is handed. Saved, it returns RESULT_OK with
 * ISEDIT true, so the personal page loads the profile again.
 */
public class PasonalEdit extends BaseActivity {
	private EditText edtIntro;
	private String introduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pasonal_edit);
		initTitle("个性签名", "保存", -1);
		introduction = getIntent().getStringExtra("introduction");
		edtIntro = (EditText) findViewById(R.id.edt_intro);
		edtIntro.setText(introduction);
		edtIntro.setSelection(edtIntro.getText().length());
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		if (v.getId() == R.id.txt_right) {
			String content = edtIntro.getText().toString().trim();
			if (TextUtils.equals(content, introduction)) {
				finish();
			} else {
				save(content);
			}
		}
	}

	private void save(String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("signature", content);
		PostTools.postData("https://api.app.example/api/Member/?action=useredit", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("签名--->" + response);
				if (TextUtils.isEmpty(response)) {
					Tools.toastMsg(PasonalEdit.this, "网络错误，请稍后重试");
					return;
				}
				try {
					JSONObject object = new JSONObject(response);
					if (object.getBoolean("status")) {
						setResult(RESULT_OK, new Intent().putExtra("ISEDIT", true));
						finish();
					} else {
						Tools.toastMsg(PasonalEdit.this, object.optString("msg", "保存失败"));
					}
				} catch (JSONException e) {
					Tools.toastMsg(PasonalEdit.this, "保存失败");
				}
			}
		});
	}
}
