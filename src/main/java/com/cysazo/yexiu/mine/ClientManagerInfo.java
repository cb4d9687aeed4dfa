/*
 * Shows the user's client-manager application and lets a rejected one be resubmitted. onCreate
 * reads an optional "status" extra, anchors a loading popup on the commit button and posts the
 * user id to fetch the stored application. The response fills the profile rows from preferences
 * and the rest from the first returned record. That record's status either locks the form or
 * enables the store picker (HotShop, request 11), the photo picker (SelectPhoto, request 1) and
 * the resubmit button. onActivityResult updates storeId, storeName and frontImage, and the
 * resubmit listener validates them before commitApplyInfo posts everything and finishes on
 * success.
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ClientApplyInfo;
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
public class ClientManagerInfo extends BaseActivity{
	/**
	 * All views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.tv_yexiu_number)
	private TextView tv_yexiu_number;
	@ViewInject(R.id.tv_nick)
	private TextView tv_nick;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_phone_number)
	private TextView tv_phone_number;
	@ViewInject(R.id.et_true_name)
	private EditText et_true_name;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	@ViewInject(R.id.iv_take_photo)
	private ImageView iv_take_photo;
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;
	/**
	 * Same object as this, kept so anonymous listeners and callbacks can use it as a Context.
	 */
	private Activity act;
	/**
	 * Starts empty, is overwritten by the fetched record and again by a HotShop pick; an empty
	 * storeName blocks resubmission.
	 */
	private String storeId = "";
	private String storeName="";
	/**
	 * Image paths returned by SelectPhoto; only the first entry is used.
	 */
	private List<String> photo;
	/**
	 * When non-empty it becomes the button label and the status branch in initData is skipped, so
	 * no listeners are attached.
	 */
	private String statusStr;
	private String realName;
	/**
	 * Holds the server image path from the record until a new photo is picked, then the string
	 * from Tools.convertIconToString; sent as "frontimg".
	 */
	private String frontImage;
	private LoadingPop loading;
	/**
	 * True from the start of getApplyInfo until its onAfter, and read by onWindowFocusChanged.
	 */
	private boolean infoPending;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientmanager_apply);
		// Injection must run before LoadingPop is built, because it is anchored on btn_commit.
		ViewUtils.inject(this);
		initTitle("客户经理申请信息", "", -1);
		act=this;
		statusStr = getIntent().getStringExtra("status");
		loading=new LoadingPop(act, btn_commit);
		loading.isReapt(false);
		
		// The popup is not started here; infoPending makes onWindowFocusChanged start it once the
		// window has focus.
		getApplyInfo();
	}
	
	/**
	 * 从服务器获取客户经理的申请信息
	 */
	private void getApplyInfo() {
		// Set before posting so a focus gain that arrives before the reply still shows the popup.
		infoPending = true;
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id",AppPrefrence.getUserId(this));
		
		PostTools.postData("https://api.shop.example/api/coupon?action=ManagerApplyInfo", params, new PostCallBack() {

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("客户经理申请提交的信息-------"+response);
				// A non-empty reply with a false status is ignored; only an empty reply shows the
				// failure toast.
				if(!TextUtils.isEmpty(response)){
					Gson gson=new Gson();
					Bean_ClientApplyInfo info = gson.fromJson(response, Bean_ClientApplyInfo.class);
					if (info.status) {
						initData(info);
					}
				}else {
					Tools.toastMsg(ClientManagerInfo.this, "获取数据失败，请稍后重试");
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				
				// Cleared here so later focus changes do not start the popup again.
				infoPending = false;
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}
		}); 
		
	}

	private void initData(Bean_ClientApplyInfo info) {
		tv_yexiu_number.setText(AppPrefrence.getYeXiuNumber(this));
		tv_nick.setText(AppPrefrence.getNick(this));
		tv_sex.setText(AppPrefrence.getSex(this));
		tv_phone_number.setText(AppPrefrence.getUserPhone(this));
		
		// Only the first record is read; its fields seed the values that commitApplyInfo sends.
		Bean_ClientApplyInfo.Data bean = info.data.get(0);
		// Concatenation turns the numeric id into a string, e.g. 42 becomes "42".
		storeId=bean.store_id+"";
		storeName=bean.store_name;
		realName = bean.true_name;
		
		if(!TextUtils.isEmpty(statusStr)){
			btn_commit.setText(statusStr);
		}else {
			// Status 1 disables editing and removes every click listener; any status other than 1
			// or 3 leaves the layout's defaults.
			if(bean.status==1){//审核中
				btn_commit.setText("审核中");
				tv_desc.setVisibility(View.GONE);
				et_true_name.setEnabled(false);
				iv_take_photo.setOnClickListener(null);
				tv_company.setOnClickListener(null);
				btn_commit.setOnClickListener(null);
			}else if (bean.status==3) {//审核不通过
				btn_commit.setText("审核未通过");
				tv_desc.setVisibility(View.VISIBLE);
				et_true_name.setEnabled(true);
				tv_company.setOnClickListener(chooseStoreListener );
				btn_commit.setOnClickListener(reCheckedListener );
				iv_take_photo.setImageResource(R.drawable.icon_take_photo);
				iv_take_photo.setOnClickListener(choosePhotoListener);
			}
		}
		
		// Runs for every status, so the fields always show the server's values.
		et_true_name.setText(bean.true_name);
		et_true_name.setTextSize(14);
		tv_company.setText(bean.store_name);
		// Keeping the server path means a resubmission without a new photo still sends the
		// existing image.
		frontImage = bean.front_img;
		
		// Glide.with rejects an activity that is being destroyed, so the load is skipped while
		// finishing.
		if (!isFinishing()) {
			// front_img is a relative path appended to the image host.
			Glide.with(this).load("http://img.shop.example"+bean.front_img).into(iv_take_photo);
		}
	}
	
	/**
	 * 重新审核监听事件
	 */
	private View.OnClickListener reCheckedListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stored in the field rather than a local so commitApplyInfo sends the edited, trimmed
			// name.
			realName = et_true_name.getText().toString().trim();
			
			if(TextUtils.isEmpty(realName)){
				Tools.toastMsg(act, "请填写真实姓名");
				return;
			}
			
			// storeName is empty when the record had none and no store was picked, or when HotShop
			// returned no name.
			if(TextUtils.isEmpty(storeName)){
				Tools.toastMsg(act, "请填写工作单位");
				return;
			}
			commitApplyInfo();
		}
	};
	
	/**
	 * 选择照片监听事件
	 */
	private View.OnClickListener choosePhotoListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks SelectPhoto for at most one image; request code 1 is matched in
			// onActivityResult.
			startActivityForResult(new Intent(ClientManagerInfo.this,SelectPhoto.class).putExtra("max", 1).putExtra("count", 0), 1);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data or a code other than RESULT_OK and changes nothing.
		if(data!=null&&resultCode==RESULT_OK){
			if(requestCode==11){
				Tools.debug("onActivityResult----");
				Bundle bundle= data.getExtras();
				// Keys "shopId" and "shopName" match the bundle HotShop returns; nulls are
				// replaced by "" after the label is set.
				storeId = bundle.getString("shopId");
				storeName = bundle.getString("shopName");
				tv_company.setText(storeName);
				if(storeId==null){
					storeId="";
				}
				if(storeName==null){
					storeName="";
				}
			}
			// Only request 1 with a non-empty "imgs" list updates the photo, showing and
			// converting its first path.
			if(requestCode==1&&!data.getStringArrayListExtra("imgs").isEmpty()){
				photo=data.getStringArrayListExtra("imgs");
				ImageLoader.getInstance(1, ImageLoader.Type.LIFO, this).loadImage(photo.get(0), iv_take_photo);
				frontImage= Tools.convertIconToString(photo.get(0));
			}
		}
	}
	
	/**
	 * 选择店铺监听事件
	 */
	private View.OnClickListener chooseStoreListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(act,HotShop.class);
			// Request code 11 routes the returned store into the branch above.
			startActivityForResult(intent, 11);
		}
	};
	/**
	 * 客户经理申请提交到服务器
	 */
	protected void commitApplyInfo() {
		// Started directly because no focus change follows a button tap.
		loading.start();
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id", AppPrefrence.getUserId(act));
		params.put("realname", realName);
		params.put("storeid", storeId);
		params.put("storename", storeName);
		params.put("frontimg", frontImage);
		
		PostTools.postData("https://api.shop.example/api/coupon?action=managerapply", params, new PostCallBack() {

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("客户经理申请---"+response);
				if(!TextUtils.isEmpty(response)){
					Gson gson=new Gson();
					Bean_SimpleMsg info = gson.fromJson(response, Bean_SimpleMsg.class);
					// On success the screen closes and a toast confirms; a false status is only
					// logged.
					if(info.status){
						finish();
						Tools.toastMsg(act, "申请客户经理提交成功");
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
				
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}
		}); 
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Lifecycle events are forwarded to the popup only while it is showing.
        if(loading!=null&&loading.isShowing()){
        	loading.onResume();
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(loading!=null&&loading.isShowing()){
			loading.onPause();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && infoPending){
			// The popup is started on focus gain only while the info request is pending.
			loading.start();
		}
	}
}
