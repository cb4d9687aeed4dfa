/*
 * Shows a swipeable stack of other users' cards and a horizontal row of people the user has passed
 * on. onCreate builds the views, then requests the first page of cards and the passed list. A
 * swipe to the left posts a follow for the top card. A swipe to the right posts a pass and puts
 * that card's avatar at the front of the row. Both swipes then drop the card from the head of
 * personList. When the stack reports two cards left, the next page is requested. onResume reloads
 * the user's own card detail; that decides whether the title-bar button opens the upload screen or
 * the change screen, and the button stays disabled until the detail arrives.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ChanceMeetAdapter;
import com.cysazo.yexiu.adapter.PassedPersonsAdapter;
import com.cysazo.yexiu.bean.Bean_CardDetial;
import com.cysazo.yexiu.bean.Bean_ChanceToMeet;
import com.cysazo.yexiu.bean.Bean_PassedPerson;
import com.cysazo.yexiu.dialog.ChanceGuideDialog;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.flipview.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class ChanceToMeet extends BaseActivity implements SwipeFlingAdapterView.onFlingListener {
	private LoadingPop loadingPop;
	private ChanceGuideDialog chanceGuideDialog;
	private RecyclerView recyPassed;
	private ChanceMeetAdapter meetAdapter;
	/**
	 * pageIndex is 1-based and is increased only in onAfterAboutToEmpty's path; each page asks for
	 * 15 cards.
	 */
	private int pageIndex = 1, pageSize = 15;
	/**
	 * Cleared only when the card list comes back with a false status; an empty page leaves it
	 * unchanged.
	 */
	private boolean isLoadMore = true;
	/**
	 * type 1 means no own card was found; it becomes 2 once the detail response has data, and
	 * nothing in this class sets it back to 1. maxPassedCount caps the passed row.
	 */
	private int type = 1, maxPassedCount = 20;
	private boolean isLoadingStarted = false;
	/**
	 * Raw JSON of the last detail response, handed unchanged to the change screen.
	 */
	private String detialString = "";
	private FrameLayout flNoData;
	private List<Bean_PassedPerson.PassedPerson> passedList;
	private Bean_PassedPerson bean_PassPerson;
	private SwipeFlingAdapterView swipeFlingAdapterView;
	private Bean_ChanceToMeet bean_ChanceToMeet;
	private Bean_CardDetial bean_CardDetial;
	private PassedPersonsAdapter passedPersonAdapter;
	private List<Bean_ChanceToMeet.ChanceToMeets> personList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_to_meet);
		initView();
		getPersonData();
		getPassedPerson();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading popup is started the first time the window gains focus.
		if (hasFocus && !isLoadingStarted) {
			isLoadingStarted = true;
			loadingPop.start();
		}
		// The flag is cleared before the guide is shown, so the guide appears at most once.
		if (AppPrefrence.getIsChanceFirst(this)) {
			AppPrefrence.setIsChanceFirst(this, false);
			if (chanceGuideDialog == null) {
				chanceGuideDialog = new ChanceGuideDialog(this);
			}
			if (!chanceGuideDialog.isShowing()) {
				chanceGuideDialog.showPop(recyPassed);
			}
		}
	}

	private void getPassedPerson() {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", AppPrefrence.getUserId(this));
		PostTools.postData("https://api.meetapp.example/api/cardwall?action=noattentionlist", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("passed" + response);
				if (!TextUtils.isEmpty(response)) {
					bean_PassPerson = new Gson().fromJson(response, Bean_PassedPerson.class);
					if (bean_PassPerson != null && bean_PassPerson.status) {
						int startIndex = passedList.size();
						// The server list is appended after any avatars a right swipe has already
						// put at the front.
						passedList.addAll(bean_PassPerson.data);
						// Only the appended range is reported, so avatars added by a swipe before
						// this response stay consistent with the adapter.
						passedPersonAdapter.notifyItemRangeInserted(startIndex, bean_PassPerson.data.size());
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
			}
		});
	}

	private void getUserDetial() {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", AppPrefrence.getUserId(this));
		PostTools.postData("https://api.meetapp.example/api/cardwall?action=cardwalldetail", params, new PostCallBack() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				// The button is enabled on any response, including an empty one, which leaves type
				// unchanged.
				imgRight.setClickable(true);
				detialString = response;
				Tools.debug("detial" + response);
				if (!TextUtils.isEmpty(response)) {
					bean_CardDetial = new Gson().fromJson(response, Bean_CardDetial.class);
					if (bean_CardDetial != null && bean_CardDetial.status) {
						if (bean_CardDetial.data != null) {
							type = 2;
						}
					}
				}
			}
		});
	}

	private void getPersonData() {
		Map<String, String> params = new HashMap<>();
		params.put("siteid", AppPrefrence.getCityId(this));
		params.put("user_id", AppPrefrence.getUserId(this));
		params.put("pageSize", "" + pageSize);
		params.put("pageIndex", "" + pageIndex);
		params.put("longitude", AppPrefrence.getLng(this));
		params.put("latitude", AppPrefrence.getLat(this));
		PostTools.postData("https://api.meetapp.example/api/cardwall?action=cardlist", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("cardWall" + response);
				if (!TextUtils.isEmpty(response)) {
					bean_ChanceToMeet = new Gson().fromJson(response, Bean_ChanceToMeet.class);
					if (bean_ChanceToMeet != null && bean_ChanceToMeet.status) {
						// Cards are appended, not replaced, so the stack continues from where the
						// user is.
						if (bean_ChanceToMeet.data != null && bean_ChanceToMeet.data.size() > 0) {
							personList.addAll(bean_ChanceToMeet.data);
							meetAdapter.notifyDataSetChanged();
							isLoadMore = true;
						}
					} else {
						isLoadMore = false;
					}
				}
				// Visibility is checked even for an empty response, so a failed first load shows
				// the empty view.
				if (personList == null || personList.size() <= 0) {
					flNoData.setVisibility(View.VISIBLE);
				} else {
					flNoData.setVisibility(View.GONE);
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// onAfter runs for success and failure alike, so the popup started on first focus
				// is always stopped here.
				if (loadingPop != null && loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}
		});
	}

	/**
	 * Shrinks the tapped view to 55dp square with overlapping -10 side margins, then opens the
	 * profile using the view's tag as "id".
	 */
	protected void setViewClicked(View v) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.setMargins(-10, 0, -10, 0);
		params.width = Tools.dip2px(this, 55);
		params.height = Tools.dip2px(this, 55);
		v.setLayoutParams(params);
		startActivity(new Intent(this, PersonalPage.class).putExtra("id", (String)v.getTag()));
	}

	private void initView() {
		flNoData = (FrameLayout) findViewById(R.id.fl_no_data);
		flNoData.setVisibility(View.GONE);
		initTitle("邂逅廊", "", R.drawable.icon_upload_chance_meet_photo);
		personList = new ArrayList<>();
		passedList = new ArrayList<>();
		imgRight.setClickable(false);
		meetAdapter = new ChanceMeetAdapter(personList, this);
		swipeFlingAdapterView = (SwipeFlingAdapterView) findViewById(R.id.flipView);
		// At most three cards are stacked on screen.
		swipeFlingAdapterView.setMaxVisible(3);
		swipeFlingAdapterView.setFlingListener(this);
		FrameLayout.LayoutParams flipParams = (FrameLayout.LayoutParams) swipeFlingAdapterView.getLayoutParams();
		// Height is card height plus 70dp; on a 1080px, density-3 screen this is 1080*1.2 + 210 =
		// 1506px.
		flipParams.height = (int) (Tools.getScreenWide(this) * 1.2 + Tools.dip2px(this, 70));
		flipParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		swipeFlingAdapterView.setAdapter(meetAdapter);
		passedPersonAdapter = new PassedPersonsAdapter(this, passedList);
		recyPassed = (RecyclerView) findViewById(R.id.recy_passed_person);
		recyPassed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recyPassed.setItemAnimator(new DefaultItemAnimator());
		// The first avatar is indented, the others overlap their neighbour
		recyPassed.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				if (parent.getChildPosition(view) == 0) {
					outRect.left = Tools.dip2px(ChanceToMeet.this, 5);
				} else {
					outRect.left = Tools.dip2px(ChanceToMeet.this, -10);
				}
			}
		});
		recyPassed.setAdapter(passedPersonAdapter);
		passedPersonAdapter.setOnItemClickLitener(new PassedPersonsAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
				startActivity(new Intent(ChanceToMeet.this, PersonalPage.class).putExtra("user_id", passedList.get(position).walluser_id));
			}
		});
		loadingPop = new LoadingPop(this, recyPassed);
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.btn_chat:
			startActivity(new Intent(this, ContactsNewActivity.class));
			break;
		case R.id.img_right:
			// With no own card the upload screen opens; otherwise the change screen gets the saved
			// detail JSON.
			if (type == 1) {
				startActivity(new Intent(this, ChanceMeetUploadPic.class));
			} else {
				startActivity(new Intent(this, ChanceMeetChangePic.class).putExtra("detial", detialString));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onResume();
		}
		// Reloaded on every resume, so coming back after uploading switches the button to the
		// change screen.
		getUserDetial();
	}

	public void onPause() {
		super.onPause();
		if (loadingPop != null && loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}

	@Override
	public void removeFirstObjectInAdapter() {
	}

	@Override
	public void onLeftCardExit(Object dataObject) {
		if (personList != null && personList.size() > 0) {
			// followPerson reads personList.get(0), so it must run before the card is removed.
			followPerson();
			personList.remove(0);
			meetAdapter.notifyDataSetChanged();
		}
	}

	private void followPerson() {
		Map<String, String> params = new HashMap<>();
		// The followed user is the head of personList, paired with the session token.
		params.put("friend_id", personList.get(0).user_id);
		params.put("token", AppPrefrence.getToken(this));
		PostTools.postData("https://api.meetapp.example/api/Member/?action=addattention", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("follow" + response);
			}
		});
	}

	private void skipPerson() {

	}

	@Override
	public void onRightCardExit(Object dataObject) {
		if (personList != null && personList.size() > 0) {
			// The pass request and the copied id and avatar all read the head before remove(0)
			// below.
			passedPerson(personList.get(0).user_id);
			Bean_PassedPerson.PassedPerson passedPerson = new Bean_PassedPerson.PassedPerson();
			passedPerson.walluser_id = personList.get(0).user_id;
			passedPerson.avatar = personList.get(0).avatar;
			// The newest pass goes to the front; with 21 entries, index 20, the oldest at the end,
			// is removed to keep 20.
			passedList.add(0, passedPerson);
			passedPersonAdapter.notifyItemInserted(0);
			if (passedList.size() > maxPassedCount) {
				passedList.remove(maxPassedCount);
				passedPersonAdapter.notifyItemRemoved(maxPassedCount);
			}
			personList.remove(0);
			meetAdapter.notifyDataSetChanged();
		}
	}

	private void passedPerson(String passId) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", AppPrefrence.getUserId(this));
		params.put("walluser_id", passId);
		PostTools.postData("https://api.meetapp.example/api/cardwall?action=noattention", params, new PostCallBack() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("passed" + response);
			}
		});
	}

	@Override
	public void onAdapterAboutToEmpty(int itemsInAdapter) {
		Tools.debug("nodata" + itemsInAdapter);
		// Paging is triggered only when exactly two cards remain; with 15 loaded, the 13th swipe
		// requests pageIndex 2.
		if (itemsInAdapter == 2 && isLoadMore) {
			pageIndex++;
			getPersonData();
		}
		if (itemsInAdapter == 0) {
			flNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(float scrollProgressPercent) {
		try {
			View view = swipeFlingAdapterView.getSelectedView();
			// Negative progress means a drag to the left and fades in the follow marks; positive
			// fades in the unfollow marks. At -0.4 the follow views get alpha 0.4 and the unfollow
			// views 0.
			view.findViewById(R.id.img_follow).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
			view.findViewById(R.id.txt_follow).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
			view.findViewById(R.id.img_unfollow).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
			view.findViewById(R.id.txt_unfollow).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
		} catch (Exception e) {
		}
	}

}
