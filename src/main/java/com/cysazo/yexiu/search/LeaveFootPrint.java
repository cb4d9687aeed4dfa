/*
 * Lets the user write a footprint comment for a store, attach up to five photos and post both to
 * the server. initView fills a PredicateLayout with the photo thumbnails followed by an add tile.
 * Tapping the add tile opens SelectPhoto, whose result onActivityResult appends to the photos
 * list; tapping a thumbnail opens CheckBigPhoto, which can delete from that same list. The photos
 * list is the state shared by the grid, the preview and the submit step. On submit, the comment
 * and the converted photos are posted, and on a true status a Bean_FootPrint built from local data
 * is handed back to the caller as the activity result.
 */
package com.cysazo.yexiu.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SelectPhotoAdapter;
import com.cysazo.yexiu.bean.Bean_FootPrint;
import com.cysazo.yexiu.bean.Bean_SellerDetail;
import com.cysazo.yexiu.bean.Bean_SellerDetail.Original;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.PredicateLayout.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留下脚印的页面，可以发表照片和文字信息
 *
 */
public class LeaveFootPrint extends BaseActivity implements OnClickListener {


	@ViewInject(R.id.edt_comment)
	private EditText edt_comment;
	@ViewInject(R.id.iv_take_photo)
	private ImageView iv_take_photo;
	@ViewInject(R.id.ll_photo_content)
	private PredicateLayout ll_photo_content;
	/**
	 * Local photo paths in grid order; their indexes match grid positions, with the add tile at
	 * index photos.size() while fewer than maxCount are chosen.
	 */
	private List<String> photos;
	/**
	 * Add-photo tile, inflated once and appended again after every adapter rebuild so it stays the
	 * last child.
	 */
	private View selectView;
	private int maxCount=5;
	private int hasCount=0;
	private int picWide ;
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	private String shopId;
	private LoadingPop loading;
	private StringBuilder commitPhotoStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_foot_print);
		ViewUtils.inject(this);
		initTitle("留下脚印", "", -1);
		// The store id arrives under the key "id" and is sent to the server as "storeid".
		shopId =getIntent().getStringExtra("id");
		loading=new LoadingPop(this, btn_commit);
		loading.isReapt(false);
		initView();
		commitPhotoStr=new StringBuilder();
		btn_commit.setOnClickListener(this);
	}

	/**
	 * 初始化视图布局
	 */
	private void initView() {
		photos =new ArrayList<String>();
		selectView = LayoutInflater.from(this).inflate(R.layout.imageview,
				null);
		ImageView iv = (ImageView) selectView
				.findViewById(R.id.img_select_photo);
		iv.setBackgroundResource(R.drawable.icon_take_photo);
		picWide = (int) ((Tools.getScreenWide(this) - Tools.dip2px(this, 10.0F) * 6) / 5.0F);
		ll_photo_content.removeAllViews();

		ll_photo_content.addView(selectView);
		ll_photo_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void OnItemClick(View v, int position) {
				// With five photos the add tile is absent, so every position up to 4 is a photo.
				// Otherwise the tile sits right after the photos: with 3 photos, position 3 opens
				// the picker and positions 0 to 2 open the preview.
				if (photos.size() == maxCount) {
					if (position < maxCount) {
						CheckPartyBigPhoto(position);
					}
				} else {
					if (position == photos.size()) {
						// The picker gets the cap and the current count, e.g. max 5 and count 3;
						// its result comes back to onActivityResult under request code 0.
						startActivityForResult(new Intent(LeaveFootPrint.this, SelectPhoto.class).putExtra("max", maxCount).putExtra("count", photos.size()), 0);
					} else if (position <= photos.size()) {
						CheckPartyBigPhoto(position);
					}
				}
			}
		});

	}
	/**
	 * Shows the full-size preview at pos over the shared photos list; a delete from the preview
	 * removes the photo here and rebuilds the grid.
	 */
	private void CheckPartyBigPhoto(int pos) {
		final CheckBigPhoto checkBigPhoto = new CheckBigPhoto(photos, LeaveFootPrint.this, pos, true);
		checkBigPhoto.setDeletePic(new CheckBigPhoto.DeletePic() {
			@Override
			public void deletePosition(int pos) {
				// Deleting the only photo dismisses the preview first, since nothing would be left
				// to show.
				if (photos.size() == 1) {
					checkBigPhoto.dismiss();
				}
				photos.remove(pos);
				// The new adapter replaces all thumbnails, so the add tile must be appended again;
				// after any delete the count is below maxCount, so the tile always belongs there.
				ll_photo_content.setAdapter(new SelectPhotoAdapter(photos, LeaveFootPrint.this));
				ll_photo_content.addView(selectView);
			}
		});
		checkBigPhoto.showAtLocation(edt_comment, Gravity.CENTER, 0, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit:
				leaveFootPrint();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 发表脚印
	 */
	private void leaveFootPrint() {
		// Blank or whitespace-only text is rejected with a toast and no request is sent; photos
		// are optional.
		final String content=edt_comment.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			Tools.toastMsg(this, "脚印内容不能为空哦");
		}else{
			// 每次提交前清空上一次拼接的照片字符串
			commitPhotoStr.setLength(0);
			if(photos.size()==0){
				commitPhotoStr.append("");
			}
			// Joins each converted photo with commas and no trailing comma, e.g. three photos give
			// "p0,p1,p2"; with no photos the picture field is the empty string.
			for (int i = 0; i <photos.size() ; i++) {
				if(i!=(photos.size()-1)){
					commitPhotoStr.append(Tools.convertIconToString(photos.get(i))+",");
				}else{
					commitPhotoStr.append(Tools.convertIconToString(photos.get(i)));
				}
			}
			Tools.debug("提交的照片字符串--"+commitPhotoStr.toString());
			//启动加载动画
			loading.start();
			// The loading view started just above is stopped in onAfter once the request ends.
			Map<String, String> params = new HashMap<>();
			params.put("storeid",shopId);
			params.put("content",content);
			params.put("picture",commitPhotoStr.toString());
			params.put("user_id", AppPrefrence.getUserId(LeaveFootPrint.this));
			PostTools.postData("https://api.shopapp.example/api/Store?action=addstorecomment", params, new PostCallBack() {
				@Override
				public void onError(Call call, Exception e) {
					super.onError(call, e);
				}

				@Override
				public void onResponse(String response) {
					super.onResponse(response);
					Tools.debug("添加脚印---" + response);
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject obj = new JSONObject(response);
							// The strict getters mean a missing or mistyped data, status or msg
							// field throws JSONException, caught below, so the screen stays open
							// with no result set.
							int id=obj.getInt("data");
							boolean status= obj.getBoolean("status");
							obj.getString("msg");
							if(status){
								//将本地的图片url和刚刚评论的文字组合成脚印实体类
								Intent intent = new Intent();
								Bean_FootPrint addBean=new Bean_FootPrint();
								addBean.CommentsDetail=content;
								List<Original> originalList=new ArrayList<Original>();
								for (int i = 0; i <photos.size() ; i++) {
									// Original is an inner class of Bean_SellerDetail, so each
									// instance needs an enclosing Bean_SellerDetail.
									Original original = (new Bean_SellerDetail()).new Original();
									original.original_path=photos.get(i);
									originalList.add(original);
								}
								addBean.CommentsID=id;//服务器的评论id
								addBean.pic=originalList;
								// Author fields come from the stored profile rather than the
								// response, so the caller can show the new footprint without
								// reloading it.
								addBean.avatar = AppPrefrence.getPhoto(LeaveFootPrint.this);
								addBean.sex = AppPrefrence.getSex(LeaveFootPrint.this);
								addBean.nick_name = AppPrefrence.getNick(LeaveFootPrint.this);
								addBean.is_vip = AppPrefrence.getIsVip(LeaveFootPrint.this);
								addBean.time = "刚刚";
								addBean.replycount=0;
								addBean.PraiseCount =0;
								addBean.isLocal=true;
								intent.putExtra("addBean", addBean);
								// The bean goes back under "addBean" with RESULT_OK; a false
								// status sets no result and leaves the screen open.
								setResult(Activity.RESULT_OK,intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
					if (loading != null && loading.isShowing()) {
						loading.stop();
					}
				}
			});
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picked paths under "imgs" are appended to the existing photos, then the grid is rebuilt;
		// the add tile returns only while below the cap, which keeps the click listener's position
		// math correct.
		if (null != data && resultCode == Activity.RESULT_OK) {
			photos.addAll(data.getStringArrayListExtra("imgs"));
			ll_photo_content.setAdapter(new SelectPhotoAdapter(photos, this));
			if(photos.size()<maxCount)
			ll_photo_content.addView(selectView);
		}
		
	}
}
