/*
 * Shows the people the user has referred: the count of referred people and of VIP people, plus an
 * expandable list with one group per month. onCreate requests the month list with type "1", and
 * expanding a group requests that month's people and collapses every other group. The child rows
 * for the open month go into childList, which is replaced on each request. monthList and childList
 * are shared with ProfitAdapter, which is built in mode 2, and are changed in place and then
 * followed by notifyDataSetChanged. The isFirst flag and the LoadingPop decide whether the loader
 * appears at first window focus.
 */
package com.cysazo.yexiu.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ProfitAdapter;
import com.cysazo.yexiu.bean.Bean_Profit;
import com.cysazo.yexiu.bean.Bean_ProfitMonth;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我推荐的人
 * 
 */
public class TotalInvitePerson extends BaseActivity {

	@ViewInject(R.id.tv_enable_person)
	private TextView tv_enable_person;
	@ViewInject(R.id.tv_vip_person)
	private TextView tv_vip_person;
	@ViewInject(R.id.ex_listView)
	private ExpandableListView ex_listView;

	private List<Bean_ProfitMonth.Entity> monthList;
	private List<Bean_Profit.Profit> childList;
	private ProfitAdapter adapter;
	private LoadingPop loading;
	/**
	 * Cleared by the first focus gain or by the end of either request, whichever comes first.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invite);
		ViewUtils.inject(this);

		initTitle("我推荐的人", "", -1);
		monthList = new ArrayList<Bean_ProfitMonth.Entity>();
		childList = new ArrayList<Bean_Profit.Profit>();
		// Anchored to the list with repeat turned on; getPerBill starts it again for each month it
		// loads.
		loading = new LoadingPop(this, ex_listView);
		loading.isReapt(true);
		getMonthListData();
		if (adapter == null) {
			// The adapter wraps the same list objects, so later addAll or clear calls plus
			// notifyDataSetChanged update it without building a new adapter.
			adapter = new ProfitAdapter(monthList, childList,
					TotalInvitePerson.this, 2);
		}
		ex_listView.setAdapter(adapter);
		ex_listView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// monthdetail must hold at least four characters, or substring throws; its
						// first four characters are sent as the year.
						String month = monthList.get(groupPosition).month;
						String year = monthList.get(groupPosition).monthdetail
								.substring(0, 4);
						getPerBill(month, year);
						int count = ex_listView.getExpandableListAdapter()
								.getGroupCount();
						// Collapsing every other group keeps only one month open, which matches
						// childList holding only one month's rows.
						for (int i = 0; i < count; i++) {
							if (groupPosition != i) {// 关闭其他分组
								ex_listView.collapseGroup(i);
							}
						}
					}
				});
	}

	private void getMonthListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("type", "1");
		PostTools.postData("https://api.app.example/api/referrer?action=referrerdatelist",
				params, new PostCallBack() {

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("推荐的月份数---" + response);
				if (!TextUtils.isEmpty(response)) {
					Bean_ProfitMonth info = new Gson().fromJson(response,
							Bean_ProfitMonth.class);
					if (info.status) {
						if (info.data != null) {
							// total is cast to int before display, so a value such as 12.0 shows
							// as "12人"; viptotal is shown as it arrives.
							tv_enable_person.setText((int)info.data.total+"人");
							tv_vip_person.setText(info.data.viptotal+"人");
						}
						// Months are appended, not replaced; this runs once from onCreate, so the
						// list is not duplicated.
						if (info.data != null && info.data.entity.size() > 0) {
							monthList.addAll(info.data.entity);
							adapter.notifyDataSetChanged();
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
				isFirst = false;
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}

		});
	}

	// 获取某个月推荐的人的清单
	protected void getPerBill(String month, String year) {
		// Starts the loader only if it is not already showing, so quick repeated expansions do not
		// start it twice.
		if (loading != null && !loading.isShowing()) {
			loading.start();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("month", month);
		params.put("year", year);
		PostTools.postData("https://api.app.example/api/referrer?action=referrerlist",
				params, new PostCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("推荐的列表---" + response);
				// Cleared before parsing; the adapter is notified only when status is true.
				childList.clear();
				if (!TextUtils.isEmpty(response)) {
					Bean_Profit info = new Gson().fromJson(response,
							Bean_Profit.class);
					if (info.status) {
						// A month with no data leaves the list empty, so the open group shows no
						// children.
						if (info.data != null && info.data.size() > 0) {
							childList.addAll(info.data);
						} else {
							childList.clear();
						}
						adapter.notifyDataSetChanged();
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
				isFirst = false;
				if (loading != null && loading.isShowing()) {
					loading.stop();
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls are passed to the popup only while it is showing.
		if (loading != null && loading.isShowing()) {
			loading.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loading != null && loading.isShowing()) {
			loading.onPause();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loader is started only on the first focus gain while the lists are loading, and later
		// focus changes do not show it again.
		if(hasFocus&&isFirst){
			loading.start();
			isFirst = false;
		}
	}
}
