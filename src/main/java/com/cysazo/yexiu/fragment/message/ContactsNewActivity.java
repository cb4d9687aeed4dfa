/*
 * Shows the user's friends below a header row and lets them open a friend's page, delete or
 * blacklist a friend, or, when isAsk is set, pick a friend and return that friend's id to the
 * caller. getFriendData loads the whole list in one request and copies each friend into the chat
 * library's contact list. sortList then sorts a copy on a worker thread, and the handler moves the
 * sorted copy back into friendList on the main thread. friendList is the same list object the
 * adapter reads, so changes to it are followed by notify calls on lv_content. Adapter positions
 * run one ahead of friendList indexes because the header takes position 0.
 */
package com.cysazo.yexiu.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.easeui.domain.EaseUser;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ContactNewListAdapter;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.chat.DemoHelper;
import com.cysazo.yexiu.chat.ui.GroupsActivity;
import com.cysazo.yexiu.dialog.AskGoodsConfirmPop;
import com.cysazo.yexiu.dialog.DeleteFriendPop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FancyIndexer;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 好友列表
 * 
 * 
 */
public class ContactsNewActivity extends BaseActivity {
	private LoadMoreRecyclerView lv_content;// 给消息列表
	private FancyIndexer mFancyIndexer;
	private TextView tv_index_center;

	private ContactNewListAdapter friendAdatper;
	private List<Bean_ContactPerson.ContactPerson> friendList;
	private List<EaseUser> userList;
	private Bean_ContactPerson bean_ContactPerson;
	private DeleteFriendPop deleteFriendPop;
	/**
	 * Adapter position of the last tapped row, header included; onActivityResult removes
	 * friendList entry selectPos-1.
	 */
	private int selectPos = 0;
	/**
	 * When true, tapping a friend confirms and returns that friend's id instead of opening their
	 * page; goodsUrl and notify are passed on to the confirm popup and to the sub-lists.
	 */
	private boolean isAsk = false;
	private String goodsUrl;
	private String notify;

	private LoadingPop loadingPop;
	/**
	 * Set in onAfter, so the loading popup is only started while the request is still pending.
	 */
	private boolean friendRequestDone = false;// 好友请求是否已结束
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		isAsk = getIntent().getBooleanExtra("isAsk", false);// 是否添加提问礼物的好友
		goodsUrl=getIntent().getStringExtra("goodsUrl");
		notify=getIntent().getStringExtra("notify");
		initView();
		getFriendData();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The popup starts when the window gains focus, not in onCreate; if the request finishes
		// first, it is never shown.
		if(hasFocus && !friendRequestDone){
			loadingPop.start();
		}
	}
	/**
	 * Asks for page 1 with a page size of 10000, so the list arrives in one page. hasMore is only
	 * ever assigned false, so no further page is requested.
	 */
	private void getFriendData() {
		Map<String, String> params = new HashMap<>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("type", "3");
		params.put("pageindex", "1");
		params.put("pagesize", "10000");
		PostTools.postData(
				"https://api.contacts.example/api/Member/?action=attentionbylist",
				params, new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("contact" + response);
						// On an empty response the footer shows the "no friends" text, and nothing
						// is sorted.
						if (TextUtils.isEmpty(response)) {
							lv_content.setVisiableBottom(true);
							lv_content.notifyMoreFinish(false);
							lv_content.setCanLoadNofity("暂无好友信息");
						} else {
							bean_ContactPerson = new Gson().fromJson(response,
									Bean_ContactPerson.class);
							if (bean_ContactPerson != null
									&& bean_ContactPerson.status) {
								if (bean_ContactPerson.data != null
										&& bean_ContactPerson.data.size() > 0) {
									// Contacts are saved from bean data before friendList is
									// replaced with the same entries.
									saveUserToDb();
									friendList.clear();
									friendList
											.addAll(bean_ContactPerson.data);
								} else {
									hasMore = false;
								}
							} else {
								hasMore = false;
							}
							// The footer shows only above 10 friends; for example, with 11 it
							// reads the end-of-list text because hasMore is false. With 10 or
							// fewer it stays hidden, as set in initView.
							if(friendList.size()>10){
								lv_content.setVisiableBottom(true);
								if(!hasMore){
									lv_content.setCanLoadNofity("已经到底啦");
								}
							}
							// The handler calls notifyMoreFinish once the sorted copy arrives, so
							// an empty list skips that call.
							if (friendList.size() > 0) {
								sortList();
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
						// Marks the request finished so a later focus change does not start the
						// popup, then stops the popup if it is showing.
						friendRequestDone = true;
						if(loadingPop.isShowing()){
							loadingPop.stop();
						}
					}
				});
	}

	/** 把好友转换成环信联系人并更新到本地联系人列表 */
	protected void saveUserToDb() {
		// Each friend_id becomes a chat user id, and the avatar URL is the image host followed by
		// headUrl. The list is then passed as a whole to updateContactList.
		for (int i = 0; i < bean_ContactPerson.data.size(); i++) {
			EaseUser easeUser = new EaseUser(
					bean_ContactPerson.data.get(i).friend_id);
			easeUser.setAvatar("http://img.contacts.example"
					+ bean_ContactPerson.data.get(i).user_info.headUrl);
			easeUser.setNick(bean_ContactPerson.data.get(i).user_info.nick_name);
			easeUser.setInitialLetter(bean_ContactPerson.data.get(i).initial);
			userList.add(easeUser);
		}
		DemoHelper.getInstance().updateContactList(userList);
	}

	protected void sortList() {
		// The worker thread sorts a private copy while the adapter keeps reading friendList, so
		// friendList only changes on the main thread. ContactPerson's own compareTo sets the
		// order.
		final List<Bean_ContactPerson.ContactPerson> sorted = new ArrayList<>(friendList);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Collections.sort(sorted);
				handler.sendMessage(handler.obtainMessage(0, sorted));
			}
		}).start();
	}

	/**
	 * The Handler is created as the activity is built on the main thread, so handleMessage runs on
	 * that thread and swaps the list where the adapter reads it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				List<Bean_ContactPerson.ContactPerson> sorted = (List<Bean_ContactPerson.ContactPerson>) msg.obj;
				friendList.clear();
				friendList.addAll(sorted);
			}
			lv_content.notifyMoreFinish(hasMore);
		}
	};

	private void initView() {
		userList = new ArrayList<>();
		friendList = new ArrayList<>();
		friendAdatper = new ContactNewListAdapter(friendList, this);
		friendAdatper
				.setOnItemClickLitener(new ContactNewListAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, final int position) {
						Tools.debug("position" + position);
						// position counts the header row, which is why friendList is read at
						// position-1 below.
						selectPos = position;
						if (isAsk) {// 是添加提问礼物
							AskGoodsConfirmPop askForGoods = new AskGoodsConfirmPop(
									ContactsNewActivity.this,goodsUrl,lv_content);
							if(!TextUtils.isEmpty(notify)){
								askForGoods.setNotify(notify);
							}
							askForGoods.showPop();
							askForGoods
									.setOnConfirmListener(new AskGoodsConfirmPop.OnConfirmListener() {

										@Override
										public void onConfirm() {
											// Returns the chosen friend's id with RESULT_OK and
											// closes, so the caller receives the pick.
											setResult(
													RESULT_OK,
													new Intent().putExtra("id",
															friendList.get(position-1).friend_id));
											finish();
										}
									});
						} else {
							// Request code 0 sends the result to onActivityResult, which removes
							// this friend when the page reports type 1.
							startActivityForResult(
									new Intent(ContactsNewActivity.this,
											PersonalPage.class).putExtra(
											"user_id",
											friendList.get(position-1).friend_id),
									0);//position 有添加的item  需要减一下
						}
					}

					@Override
					public void onLongClick(View view, int positon) {
						Tools.debug("long" + positon);
						deletePop(positon);
					}
				});

		initTitle("通讯录", "", R.drawable.black_not_concerned);
		lv_content = (LoadMoreRecyclerView) findViewById(R.id.lv_content);
		lv_content.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		lv_content.setItemAnimator(new DefaultItemAnimator());
		lv_content.setAdapter(friendAdatper);
		lv_content.setVisiableBottom(false);
		lv_content.setAutoLoadMoreEnable(true);
		lv_content.setHeaderEnable(true);
		lv_content.addHeaderView(R.layout.contact_list_header);

		tv_index_center = (TextView) findViewById(R.id.tv_index_center);
		mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);
		mFancyIndexer
				.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
					@Override
					public void onTouchLetterChanged(String s) {
						// Scrolls to the first friend whose initial matches the touched letter; if
						// none matches, nothing scrolls.
						for(int i=0;i<friendList.size();i++){
							String indexString = friendList.get(i).initial;
							if (TextUtils.equals(s, indexString)) {
								lv_content.getLayoutManager().scrollToPosition(i);
								break;
							}
						}
					}
				});
		
		// The loading popup is anchored to lv_content and is started later, in
		// onWindowFocusChanged.
		loadingPop=new LoadingPop(this, lv_content);
	}

	boolean hasMore = false;// 是否有更多数据

	protected void deletePop(final int position) {
		// One popup is reused, but its listener is set again on each call so the callbacks use the
		// latest position.
		if (deleteFriendPop == null) {
			deleteFriendPop = new DeleteFriendPop(this, lv_content);
		}
		deleteFriendPop.showPop();
		deleteFriendPop
				.setOnDeleteListener(new DeleteFriendPop.OnDeleteListener() {
					@Override
					public void onDeleteListener() {
						// Sends type "1" for the delete choice; the blacklist choice sends "2".
						cancelFollow(position, "1");
					}

					@Override
					public void onBlackListener() {
						cancelFollow(position, "2");
					}
				});
	}

	/**
	 * Sends friend_id and the record id of friendList[position]. When the server returns status
	 * true, the friend is removed from the chat contacts, from friendList and from the adapter.
	 */
	protected void cancelFollow(final int position, String type) {
		Map<String, String> params = new HashMap<>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("friend_id", friendList.get(position).friend_id);
		params.put("id", friendList.get(position).id);
		params.put("type", type);
		PostTools.postData(
				"https://api.contacts.example/api/Member/?action=unattention",
				params, new PostCallBack() {

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug(response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject job = new JSONObject(response);
								// getBoolean throws when status is missing or not a boolean; the
								// catch below then skips the removal.
								if (job.getBoolean("status")) {
									// The chat contact is deleted before the list entry, because
									// remove shifts the later indexes.
									DemoHelper.getInstance().deleteUser(friendList.get(position).friend_id);
									friendList.remove(position);
									// The adapter row is position+1 because of the header. The row
									// that slides into that slot is rebound only if any friends
									// remain.
									lv_content.notifyRemove(position + 1);
									if(friendList.size()>0){
										lv_content.notifyChange(position+1);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		 //加载动画
        if(loadingPop!=null&&loadingPop.isShowing()){
            loadingPop.onResume();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
	    super.onPause();
	    //加载动画
        if(loadingPop!=null&&loadingPop.isShowing()){
            loadingPop.onPause();
        }
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.fl_my_follow:
			// In isAsk mode the caller's notify is forwarded; otherwise a fixed prompt asking
			// whether to give the friend a gift is sent.
			if (isAsk) {
				startActivityForResult(new Intent(this, MyFollow.class)
						.putExtra("isAsk", isAsk).putExtra("notify", notify).putExtra("goodsUrl", goodsUrl), 1);
			} else {
				startActivityForResult(new Intent(this, MyFollow.class)
						.putExtra("isAsk", isAsk).putExtra("notify", "是否赠送好友礼物?").putExtra("goodsUrl", goodsUrl), 1);
			}
			break;
		case R.id.fl_follow_me:
			if (isAsk) {
				startActivityForResult(new Intent(this, FollowMe.class)
						.putExtra("isAsk", isAsk).putExtra("notify", notify).putExtra("goodsUrl", goodsUrl), 1);
			} else {
				startActivityForResult(new Intent(this, FollowMe.class)
						.putExtra("isAsk", isAsk).putExtra("notify", "是否赠送好友礼物?").putExtra("goodsUrl", goodsUrl), 1);
			}
			break;
		case R.id.fl_my_group:
			startActivity(new Intent(this, GroupsActivity.class));
			break;
		case R.id.img_right:
			startActivity(new Intent(this, AddFollow.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Request code 0 comes from PersonalPage; type 1 removes friendList entry selectPos-1
			// and adapter row selectPos.
			if (resultCode == RESULT_OK && requestCode == 0) {// 加黑名单  or 取消关注
																// 返回
				int type = data.getIntExtra("type", 0);
				if (type == 1) {// 是否取消自己关注返回
					friendList.remove(selectPos-1);
					lv_content.notifyRemove(selectPos);
				}
			}
			// Request code 1 comes from MyFollow or FollowMe: the picked id is passed on to this
			// activity's own caller, and the activity closes.
			if (resultCode == RESULT_OK && requestCode == 1) {// 选择一个人返回
				String id = data.getStringExtra("id");
				setResult(RESULT_OK, new Intent().putExtra("id", id));
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The delete popup is dismissed after the default back handling has run.
		if (deleteFriendPop != null && deleteFriendPop.isShowing()) {
			deleteFriendPop.dismiss();
		}
	}
}
