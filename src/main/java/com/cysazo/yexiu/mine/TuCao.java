/*
 * Screen where a signed-in user types a free-text complaint and posts it with their stored token.
 * A blank entry is rejected on the device. Otherwise the loading popup shows until the request's
 * onAfter runs. A reply whose status is true closes the screen, and the server's msg is shown in
 * every parsed case.
 */
package com.cysazo.yexiu.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class TuCao extends BaseActivity {
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	@ViewInject(R.id.et_tucao)
	private EditText et_tucao;
	private LoadingPop loading;
	private String content;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tucao);
		ViewUtils.inject(this);
		initTitle("新版吐槽", "", -1);
		
		loading=new LoadingPop(this, btn_commit);
		loading.isReapt(false);
		
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field so commit() reads the same trimmed text; input of only spaces
				// trims to "" and is rejected.
				content=et_tucao.getText().toString().trim();
				if(TextUtils.isEmpty(content))
					Tools.toastMsg(TuCao.this, "请填写吐槽内容");
				else
					commit();
			}
		});
	}
	
	/**
	 * 提交
	 */
	protected void commit(){
		loading.setNotify("提交信息中...");
		// Stopped only in onAfter below, so the popup covers the whole request.
		loading.start();
		
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("str", content);
		
		PostTools.postData("https://api.shop.example/api/Member/?action=tucao", params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}
			
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("吐槽--->"+response);
				// An empty body shows nothing; only the popup is dismissed.
				if(!TextUtils.isEmpty(response)){
					try {
						JSONObject obj=new JSONObject(response);
						boolean status=obj.getBoolean("status");
						String msg=obj.getString("msg");
						// finish() does not end this method, so the server's msg is still toasted
						// as the screen closes.
						if(status)
							TuCao.this.finish();
						Tools.toastMsg(TuCao.this, msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// Also reached when status or msg is missing, since getBoolean and
						// getString throw JSONException for an absent key.
						Tools.toastMsg(TuCao.this, "提交失败，请稍后重试");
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
				if(loading!=null&&loading.isShowing())
					loading.stop();
			}
		});
	}
	
}
