/*
 * Shows a paged list of search results for a keyword, fetched from the search endpoint with type
 * "8", and opens a detail screen when a row is tapped. The host calls getData with a keyword,
 * which resets to page 1 and starts a fetch about 100 ms later. Scrolling to the end calls
 * onLoadMore, which advances the page and fetches again. Each response is dropped unless its page
 * and keyword still match the fields, so only the newest request changes starList, hasMore and the
 * footer. The view is inflated once and kept, and initView runs in onActivityCreated because it
 * looks up the list inside that view.
 */
package com.cysazo.yexiu.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.StarsShowListAdapter;
import com.cysazo.yexiu.bean.Bean_StarShowList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.show.StarShowDetial;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 搜索明星
 */
public class StarResultFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener {

	private View view;
	private LoadMoreRecyclerView recyleShop;
	private List<Bean_StarShowList.StarShowList> starList;
	private StarsShowListAdapter starShowAdapter;
	/**
	 * One-based page to request next; getData resets it to 1, onLoadMore raises it, and a failed
	 * later page lowers it again so the same page is retried.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private Bean_StarShowList bean_StarShowList;
	private LoadingPop loadingPop;
	/**
	 * True only when the last accepted page came back full, with pageSize rows; it is passed to
	 * notifyMoreFinish after every accepted reply or error.
	 */
	private boolean hasMore;
	private String keyString;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// The list and adapter are built only on the first pass, so a later initView keeps the
		// rows already loaded and binds the same adapter again.
		if(starList==null){
			starList=new ArrayList<Bean_StarShowList.StarShowList>();
			starShowAdapter = new StarsShowListAdapter(starList,
					getActivity());
		}
		recyleShop = (LoadMoreRecyclerView) view.findViewById(R.id.recy_view);
		recyleShop.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false));
		recyleShop.setItemAnimator(new DefaultItemAnimator());
		recyleShop.setAdapter(starShowAdapter);
		recyleShop.setAutoLoadMoreEnable(true);
		recyleShop.setLoadMoreListener(this);
		starShowAdapter
				.setOnItemClickLitener(new StarsShowListAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {
						Intent intent = new Intent(getActivity(),
								StarShowDetial.class);
						// The position indexes starList directly, so the adapter must show that
						// same list in the same order.
						intent.putExtra("id", starList.get(position).id);
						startActivity(intent);
					}
				});
		if (loadingPop == null) {
			loadingPop = new LoadingPop(getActivity(), recyleShop);
			loadingPop.isReapt(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is returned again when the fragment's view is recreated, so the list
		// widget and its rows survive.
		if (view == null) {
			view = inflater.inflate(R.layout.shop_search_result, container,
					false);
		}
		return view;
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page; if that request fails, onError undoes this increment.
		pageIndex += 1;
		getSearchStar();
	}

	/**
	 * 对外公开的getdata方法,用来获取关键字
	 * 
	 * @param keyWords
	 */
	public void getData(String keyWords) {
		pageIndex = 1;
		keyString = keyWords;
		// Defers the fetch by about 100 ms to the timer's finish callback; because the fields are
		// set first, the fetch uses whatever page and keyword they hold when the timer fires.
		new CountDownTimer(100, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				getSearchStar();
			}
		}.start();

	}

	/**
	 * 获取搜索到的明星演出
	 */
	private void getSearchStar() {
		// The loading popup appears only for a first page, not for load-more requests, and is not
		// started while already showing.
		if (loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {
			loadingPop.start();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "8");
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("code", keyString);
		params.put("longitude", AppPrefrence.getLng(getActivity()));
		params.put("latitude", AppPrefrence.getLat(getActivity()));
		params.put("siteid", AppPrefrence.getCityId(getActivity()));
		params.put("pageSize", pageSize + "");
		params.put("pageIndex", pageIndex + "");
		// The page and keyword are captured here so that the callbacks can tell whether a newer
		// search or page request has replaced this one.
		final int requestPage = pageIndex;
		final String requestKey = keyString;
		PostTools.postData("https://api.partyapp.example/api/search?action=search", params, new PostCallBack() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("starshow" + response);
				// Example: a search for one keyword is replaced by getData with another before its
				// reply arrives; requestKey no longer equals keyString, so the old rows are never
				// added.
				if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyString)) {
					return;
				}

				// A first page replaces the list, and later pages append to it.
				if(pageIndex == 1){
					starList.clear();
				}
				if (!TextUtils.isEmpty(response)) {
					bean_StarShowList = new Gson().fromJson(response,
							Bean_StarShowList.class);

					if (bean_StarShowList == null) {
						hasMore = false;
					} else {
						if (bean_StarShowList.status) {
							if(bean_StarShowList.data!=null&&bean_StarShowList.data.size()>0){
							starList.addAll(bean_StarShowList.data);
							// Example: with pageSize 10, a page of 10 rows sets hasMore true,
							// while 7 rows marks the end.
							if (bean_StarShowList.data.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							}
							else {
								hasMore = false;
							}
						} else {
							hasMore = false;
						}
					}

				}
				else {
					hasMore = false;
				}

				// The footer appears only after more than four rows exist, and then shows the
				// end-of-list text once no page is left.
				if (starList.size() > 4) {
					recyleShop.setVisiableBottom(true);
					if (!hasMore) {
						recyleShop.setCanLoadNofity("已经到底啦");
					}

				} else {
					recyleShop.setVisiableBottom(false);
				}
				// An empty result clears the footer text.
				if(starList.size()==0)
				{
					recyleShop.setCanLoadNofity("");
				}

				recyleShop.notifyMoreFinish(hasMore);
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyString)) {
					return;
				}
				// Example: page 3 fails, pageIndex goes back to 2, and the next onLoadMore asks
				// for page 3 again; page 1 is never lowered to 0.
				if (pageIndex > 1) {
					pageIndex--;
				}
				recyleShop.notifyMoreFinish(hasMore);
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// There is no page or keyword check here, so any request that finishes hides the
				// popup, including one whose reply was ignored.
				if (loadingPop != null) {
					if (loadingPop.isShowing()) {
						loadingPop.stop();
					}
				}
			}
		});
	}

}
