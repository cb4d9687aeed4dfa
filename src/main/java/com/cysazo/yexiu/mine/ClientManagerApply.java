/*
 * Collects a client-manager application. Profile fields are read from AppPrefrence and shown, the
 * user types a real name, picks a workplace from HotShop (request 11) and picks a photo from
 * SelectPhoto (request 1). getInputContent checks the name, then the workplace, then the photo,
 * and shows a toast for the first one missing. commitInfo then posts the ids, the names and the
 * first photo encoded by Tools.convertIconToString. On success it records the application and the
 * real name in preferences and closes.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.takephoto.ImageLoader;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 客户经理申请
 */
public class ClientManagerApply extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.et_true_name)
	private EditText et_true_name;
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	@ViewInject(R.id.iv_take_photo)
	private ImageView iv_take_photo;
	@ViewInject(R.id.ll_company)
	private LinearLayout ll_company;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.tv_nick)
	private TextView tv_nick;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_phone_number)
	private TextView tv_phone_number;
	@ViewInject(R.id.tv_yexiu_number)
	private TextView tv_yexiu_number;
	private LoadingPop loading;
	/**
	 * storeId and storeName start as "" and go back to "" when HotShop returns no value, so the
	 * workplace check and the request parameters see "" rather than null.
	 */
	private String realName,storeId="",storeName="";
	private List<String>photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientmanager_apply);
		ViewUtils.inject(this);
		initTitle("客户经理申请","",-1);
		loading=new LoadingPop(this, btn_commit);
		loading.isReapt(false);
		iv_take_photo.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		ll_company.setOnClickListener(this);
		initView();
	}
	
	private void initView(){
		tv_yexiu_number.setText(AppPrefrence.getYeXiuNumber(this));
		tv_nick.setText(AppPrefrence.getNick(this));
		tv_sex.setText(AppPrefrence.getSex(this));
		tv_phone_number.setText(AppPrefrence.getUserPhone(this));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_commit:
			getInputContent();
			break;
		case R.id.ll_company:
			Intent intent=new Intent(this,HotShop.class);
			startActivityForResult(intent, 11);
			break;
		case R.id.iv_take_photo:
			startActivityForResult(new Intent(this,SelectPhoto.class).putExtra("max", 1).putExtra("count", 0),1);
			break;
		}
	}
	
	private void getInputContent(){
		realName=et_true_name.getText().toString().trim();
		// Only one toast shows per tap, for the first missing field in this order.
		if(TextUtils.isEmpty(realName)){
			Tools.toastMsg(this, "请填写真实姓名");
		}else if(TextUtils.isEmpty(storeName)){
			Tools.toastMsg(this, "请填写工作单位");
		}else if(photo==null||photo.isEmpty()){
			Tools.toastMsg(this, "请上传照片");
		}else{
			commitInfo();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a result gives null data or a non-OK code, and the previous
		// choice is kept.
		if(data!=null&&resultCode==RESULT_OK){
			if(requestCode==11){
				Tools.debug("onActivityResult----");
				Bundle bundle=data.getExtras();
				storeId=bundle.getString("shopId");
				storeName=bundle.getString("shopName");
				tv_company.setText(storeName);
				if(storeId==null){
					storeId="";
				}
				if(storeName==null){
					storeName="";
				}
			}
			// For request 1 the result must carry an "imgs" list; an empty list leaves the earlier
			// photo in place.
			if(requestCode==1&&!data.getStringArrayListExtra("imgs").isEmpty()){
				photo=data.getStringArrayListExtra("imgs");
				// Only the first image is previewed, matching the single image that commitInfo
				// sends.
				ImageLoader.getInstance(1, ImageLoader.Type.LIFO, this).loadImage(photo.get(0), iv_take_photo);
			}
		}
	}
	
	private void commitInfo(){
		loading.setNotify("提交信息中...");
		loading.start();
		Map<String, String>params=new HashMap<String, String>();
		params.put("user_id",AppPrefrence.getUserId(this));
		params.put("realname", realName);
		params.put("storeid", storeId);
		params.put("storename", storeName);
		params.put("frontimg",Tools.convertIconToString(photo.get(0)));
		PostTools.postData("https://api.service.example/api/coupon?action=managerapply", params, new PostCallBack(){
			
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("客户经理申请---"+response);
				if(!TextUtils.isEmpty(response)){
					Bean_SimpleMsg info=new Gson().fromJson(response, Bean_SimpleMsg.class);
					// A false status is only written to the debug log; the screen stays open and
					// onAfter still hides the popup.
					if(info.status){
						ClientManagerApply.this.finish();
						Tools.toastMsg(ClientManagerApply.this, "申请客户经理提交成功");
						// The preferences are written only after a successful submit, so a failed
						// request leaves the manager flag and real name unchanged.
						AppPrefrence.setManagerChecked(ClientManagerApply.this, true);
						AppPrefrence.setRealName(ClientManagerApply.this, realName);
					}
					Tools.debug(info.msg);
				}
			}
			
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				if(loading!=null&&loading.isShowing()){
					loading.stop();
				}
			}
			
		});
	}
}
