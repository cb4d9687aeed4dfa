/*
 * Lets the user build a list of label names: the selected list (labelList, in a two-column grid)
 * starts from the "userlabel" extra, and the full catalogue (tagList, in a four-row horizontal
 * grid) comes from the server. Tapping a catalogue item marks it and appends its name to the
 * selected list. Deleting a selected item unmarks its catalogue entry and removes the name. When
 * the catalogue arrives while names are already selected, initChooseLable marks the matching
 * entries on a worker thread and mHandler inserts them on the main thread. tv_save sets the list
 * as the result, then either posts the names and closes on success, or closes at once when isSave
 * is false.
 */
package com.cysazo.yexiu.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ChooseLabelAdapter;
import com.cysazo.yexiu.adapter.UserLabelAdapter;
import com.cysazo.yexiu.bean.Bean_Lable;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
import com.cysazo.yexiu.bean.Lable;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.AutoWrapLinearLayout;
import com.cysazo.yexiu.view.PredicateLayout;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 选择标签界面
 */
public class ChooseLabelNew extends Activity implements View.OnClickListener {
	private RecyclerView chooseLabel,recyLabel;
	private UserLabelAdapter userLabelAdapter;			//选中的标签
	private ChooseLabelAdapter labelAdapter;
	private ArrayList<Lable> tagList;	//全部标签
	private int labelPage=1;
	@ViewInject(R.id.tag_container)
	private AutoWrapLinearLayout tag_container;
	@ViewInject(R.id.label_number)
	private TextView label_number;
	@ViewInject(R.id.tv_save)
	private TextView tv_save;
	@ViewInject(R.id.ll_dots)
	private LinearLayout ll_dots;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.tv_pager_title)
	private TextView tv_pager_title;
	/**
	 * Read from the "isSave" extra in getChooseLabel; onClick uses it to choose between posting
	 * the list and returning it directly.
	 */
	private boolean isSave;
	private LoadingPop loading;
	/**
	 * Set in the list request's onAfter, which runs after success or error, so
	 * onWindowFocusChanged stops restarting the loading popup once the request has ended.
	 */
	private boolean listDone;
	
	private List<String>labelList;
	/**
	 * Message 1 comes from initChooseLable's worker thread with the marked list in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Added here, on the main thread: added on the worker, a layout pass before this
				// notify saw the rows already and the insert broke the RecyclerView.
				tagList.addAll((List<Lable>) msg.obj);
				labelAdapter.notifyItemRangeInserted(0, tagList.size());
			}
		}
	};
	/**
	 * Kept equal to labelList.size() by each add and remove path, and shown in the "已选标签(n)"
	 * header.
	 */
	private int tagNumber=0;
	private List<PredicateLayout> pagerContent;
	private List<View> dots;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_label);
		ViewUtils.inject(this);
		initView();
		// The popup is created after initView and is shared by the catalogue wait and the save
		// request.
		loading=new LoadingPop(this,label_number);
		loading.isReapt(false);
		loading.setNotify("提交信息中...");
		// The catalogue request starts before getChooseLabel fills labelList; its callback checks
		// labelList only when the response arrives, and that check picks the marking path or the
		// direct insert.
		getLableList("1");
		getChooseLabel();
		tv_save.setOnClickListener(this);
	}
	
	//已经选中的标签
	private void getChooseLabel(){
		// isSave defaults to true when the caller does not pass it. When false, tv_save
		// returns the list and closes without posting it.
		isSave=getIntent().getBooleanExtra("isSave", true);
		labelList.addAll(getIntent().getStringArrayListExtra("userlabel"));
		// labelList is created in initView and cannot be null here; the size check skips the
		// notify and header update when no names were passed in.
		if(labelList!=null&&labelList.size()>0){
			userLabelAdapter.notifyItemRangeInserted(0,labelList.size());
			tagNumber=labelList.size();
			label_number.setText("已选标签("+tagNumber+")");
		}
	}
	
	private void initView(){
		labelList=new ArrayList<String>();
		tagList=new ArrayList<Lable>();
		//已经选中的标签
		userLabelAdapter=new UserLabelAdapter(this,labelList);
		userLabelAdapter.setOnItemClickLitener(new UserLabelAdapter.OnDelClickLitener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Linear search by name; the break means only the first catalogue entry with that
				// name is unmarked.
				for(int i=0;i<tagList.size();i++){
					if(tagList.get(i).lable_name.equals(labelList.get(position))){
						tagList.get(i).isChoose=false;
						labelAdapter.notifyItemChanged(i);
						break;
					}
				}
				// Removal comes after the search because the search reads labelList.get(position).
				labelList.remove(position);
				userLabelAdapter.notifyItemRemoved(position);
				tagNumber--;
				label_number.setText("已选标签("+tagNumber+")");
			}
		});
		chooseLabel=(RecyclerView) findViewById(R.id.recy_choose_label);
		chooseLabel.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
		chooseLabel.setItemAnimator(new DefaultItemAnimator());
		chooseLabel.setAdapter(userLabelAdapter);
		chooseLabel.addItemDecoration(new RecyclerView.ItemDecoration() {
			
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
					RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.top=Tools.dip2px(ChooseLabelNew.this, 5);
				outRect.left=Tools.dip2px(ChooseLabelNew.this, 5);
			}
		});
		///标签分类列表
		recyLabel=(RecyclerView) findViewById(R.id.recy_label);
		// Four rows that scroll sideways, so the catalogue grows horizontally instead of
		// vertically.
		recyLabel.setLayoutManager(new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.HORIZONTAL));
		recyLabel.setItemAnimator(new DefaultItemAnimator());
		recyLabel.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
				super.getItemOffsets(outRect, itemPosition, parent);
			}
			
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
					RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.top=Tools.dip2px(ChooseLabelNew.this, 5);
				outRect.left=Tools.dip2px(ChooseLabelNew.this, 5);
			}
			
		});
		labelAdapter=new ChooseLabelAdapter(this,tagList);
		labelAdapter.setOnItemClickLitener(new ChooseLabelAdapter.OnItemClickLitener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// 选中标签的名称
				String labelName = tagList.get(position).lable_name;
				// Tapping a marked item does not unmark it; a name can be removed only from the
				// selected list.
				if(!tagList.get(position).isChoose){
					tagList.get(position).isChoose=true;
					labelAdapter.notifyItemChanged(position);
				}
				// The contains check keeps names unique, so tagNumber grows only for a name not
				// already selected.
				if (!labelList.contains(labelName)) {
					labelList.add(labelName);
					userLabelAdapter.notifyItemInserted(labelList.size()-1);
					tagNumber++;
					label_number.setText("已选标签("+tagNumber+")");
				}
			}
		});
		recyLabel.setAdapter(labelAdapter);
	}
	
	///获取整个标签列表
	private void getLableList(final String type){
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("type",type);
		// The whole catalogue is requested as one page of up to 1000 entries.
		params.put("pagesize", "1000");
		PostTools.postData("https://api.service.example/api/Member/?action=lablelist", params, new PostCallBack(){

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);

			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("获取"+type+"标签列表---"+response);
				if(!TextUtils.isEmpty(response)){
					Bean_Lable info=new Gson().fromJson(response, Bean_Lable.class);
					if(info.status){
						if(info.data!=null&&info.data.size()>0){
							if(labelList!=null&&labelList.size()>0){
								initChooseLable(info.data);
							}else{
								// With nothing selected there is nothing to mark, so the entries
								// are appended and inserted directly.
								tagList.addAll(info.data);
								labelAdapter.notifyItemRangeInserted(0,tagList.size());
							}
						}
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
				listDone=true;
				if(loading!=null&&loading.isShowing()){
					loading.stop();
				}
			}
			
		});
	}
	
	/**
	 * Marks every entry in data whose name is in labelList, then hands data to mHandler. The
	 * break stops at the first match, so a duplicate name in data is marked once. Example:
	 * labelList ["a","b"] and data names ["b","c","a"] mark items 0 and 2.
	 */
	protected void initChooseLable(final List<Lable> data) {
		// A copy is taken so the worker reads a fixed set of names even if the main thread changes
		// labelList meanwhile.
		final List<String> chosen=new ArrayList<String>(labelList);
		new Thread(new Runnable(){

			@Override
			public void run() {
				for(int i=0;i<chosen.size();i++){
					for(int j=0;j<data.size();j++){
						if(TextUtils.equals(chosen.get(i),data.get(j).lable_name)){
							data.get(j).isChoose=true;
							break;
						}
					}
				}
				// Only the marking runs on the worker; tagList itself is changed in mHandler on
				// the main thread.
				mHandler.obtainMessage(1, data).sendToTarget();
			}
			
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_save:
			// The result is set before any request, so this screen returns the current list
			// whether it closes through mClick, isSave=false or a successful save.
			setResult(RESULT_OK,new Intent().putStringArrayListExtra("result", (ArrayList<String>) labelList));
			// With isSave true and an empty list, neither branch runs and the screen stays open.
			if(isSave&&labelList.size()>0){	
				saveLable();
			}else if(!isSave){
				finish();
			}		
			break;
		}
	}
	
	//保存标签
	protected void saveLable() {
		// Each name is prefixed with a comma, then substring(1) drops the leading one: ["a","b"]
		// gives ",a,b" and then "a,b". onClick calls this only when the list has at least one
		// name.
		String name="";
		for (int i=0;i<labelList.size();i++) {
			name=name+","+labelList.get(i);
		}
		name=name.substring(1);
		loading.start();
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("name", name);
		PostTools.postData("https://api.service.example/api/Member/?action=savetable", params, new PostCallBack(){

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("保存标签---"+response);
				if(!TextUtils.isEmpty(response)){
					Bean_SimpleInfo info=new Gson().fromJson(response, Bean_SimpleInfo.class);
					// On success the result set in onClick is returned. On failure the server's
					// msg is shown and the screen stays open.
					if(info.status){
						ChooseLabelNew.this.finish();
					}else
					{
						Tools.toastMsg(ChooseLabelNew.this,info.msg);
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
				if(loading!=null&&loading.isShowing()){
					loading.stop();
				}
			}
			
		});
	}
	
	/**
	 * Closes with whatever result was set last, which is RESULT_CANCELED if tv_save was never
	 * tapped.
	 */
	public void mClick(View v){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Push-service activity reporting, paired with onActivityStoped in onPause.
		XGPushManager.onActivityStarted(this); 
		// Pausing and resuming the popup happens only while it is on screen.
		if(loading!=null&&loading.isShowing()){
			loading.onResume();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
		if(loading!=null&&loading.isShowing()){
			loading.onPause();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&!listDone){
			// This runs on focus gain only while the label list is still loading.
			loading.start();
		}
	}
}
