/*
 * Shows the user's own goods in a paged list and returns one chosen item to the calling screen.
 * onCreate binds the list, then inflates the detail popup, then requests page 1. onLoadMore
 * advances pageIndex and requests again, and each response adds to recyList, which the adapter
 * shares. Tapping a row opens the popup for that position, and its ask button sets a result
 * holding the product id and the quantity text, then finishes. The isLoading flag and the loading
 * indicator bracket every request.
 */
package com.cysazo.yexiu.found;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SelectGoodsListAdapter;
import com.cysazo.yexiu.bean.Bean_MyGoods;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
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

public class SelectGoods extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener {
	private LoadMoreRecyclerView recylerView;
	private List<Bean_MyGoods.MyGoods> recyList;
	private SelectGoodsListAdapter goodsListAdapter;

	/**
	 * Passed to the adapter once in initView; nothing in this class changes it.
	 */
	private boolean isSend = false;
	/**
	 * True from the start of getMyGoods until onAfter; onWindowFocusChanged reads it to decide
	 * whether to show the loading indicator.
	 */
	private boolean isLoading = false;
	private boolean hasMore;
	/**
	 * 1-based page number sent to the server; page 1 replaces the list, and later pages append to
	 * it.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	private LoadingPop loadingPop;

	//	商品信息的pop
	private PopupWindow goodsPop;
	private View goodsPopView;
	private ImageView imgPopPic;
	private TextView txtPopDiscount;
	private TextView txtPopIntro;
	private TextView txtPopName;
	private TextView txtPopPraise;
	private TextView txtPopPrice;
	private Button btnPopAsk;
	private Button btnPopBuy;
	private Button btnPopSend;
	private TextView edtPopCount;
	private int goodsPrice = 0;
	/**
	 * Index into recyList of the item shown in the popup; the ask button reads it when building
	 * the result.
	 */
	private int selectPos = 0;
	/**
	 * Popup quantity, kept at 1 or more by the minus button and reset to 1 each time the popup
	 * opens.
	 */
	private int goodsCount = 1;
	private float discount = 1;

	private Bean_MyGoods bean_MyGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recyclerview_title);
		initView();
		initPopView();
		getMyGoods();
	}

	/**
	 * Starts the loading indicator when the window gains focus while a request is pending and it
	 * is not already running. onAfter of the request stops it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isLoading && !loadingPop.isShowing()) {
			loadingPop.start();
		}
	}

	//	获取商品数据
	private void getMyGoods() {
		isLoading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(this));
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		PostTools.postData("https://api.shop.example/api/Member/?action=mygoods", params, new PostCallBack() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("myGoods" + response);
				// An empty response skips parsing but still runs the footer and notifyMoreFinish
				// steps below, so the list stops waiting for more.
				if (!TextUtils.isEmpty(response)) {
					bean_MyGoods = new Gson().fromJson(response,
							Bean_MyGoods.class);
					if (bean_MyGoods != null && bean_MyGoods.status) {
						// The first page replaces whatever was loaded before instead of appending
						// to it.
						if (pageIndex == 1) {
							recyList.clear();
						}
						if (bean_MyGoods.data != null) {
							recyList.addAll(bean_MyGoods.data);
							// A short page ends paging: with pageSize 15, a full page of 15 keeps
							// hasMore true, and a following page of 3 sets it false.
							if (bean_MyGoods.data.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
						} else {
							hasMore = false;
						}
					}
				}
				if (recyList == null || recyList.size() == 0) {
					recylerView.setCanLoadNofity("没有物品可以使用");
				}
				// The footer appears only when more than one page's worth is loaded, e.g. 18 items
				// after two pages; a first page of 10 leaves it hidden, as initView set it.
				if(recyList.size()>pageSize){
					recylerView.setVisiableBottom(true);
					if(!hasMore){
						
						recylerView.setCanLoadNofity("已经到底啦");
					}
				}
				recylerView.notifyMoreFinish(hasMore);
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				// Undoes the increment from onLoadMore so the next scroll asks for the same page
				// again: a failed page 2 puts pageIndex back to 1, and the retry asks for 2.
				if (pageIndex > 1) {
					pageIndex--;
				}
				recylerView.notifyMoreFinish(hasMore);
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);

			}

			@Override
			public void onAfter() {
				super.onAfter();
				// onAfter runs after both success and error, so isLoading and the indicator are
				// cleared either way.
				isLoading = false;
				if (loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}
		});
	}

	/**
	 * Inflates the popup content once and keeps its views in fields; createPop needs this to have
	 * run first.
	 */
	private void initPopView() {
		if (goodsPopView == null) {
			goodsPopView = LayoutInflater.from(this).inflate(
					R.layout.shop_goods_pop, null);
			imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);
			txtPopDiscount = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_discount_price);
			// Adds strike-through to the existing paint flags instead of replacing them.
			txtPopDiscount.getPaint().setFlags(
					txtPopDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			txtPopIntro = (TextView) goodsPopView.findViewById(R.id.txt_pop_intro);
			txtPopName = (TextView) goodsPopView.findViewById(R.id.txt_pop_name);
			txtPopPraise = (TextView) goodsPopView.findViewById(R.id.txt_pop_praise);
			txtPopPrice = (TextView) goodsPopView.findViewById(R.id.txt_pop_price);
			btnPopAsk = (Button) goodsPopView.findViewById(R.id.btn_pop_askfor);
			btnPopBuy = (Button) goodsPopView.findViewById(R.id.btn_pop_buy);
			btnPopSend = (Button) goodsPopView.findViewById(R.id.btn_pop_send);
			// The send button is hidden here, and nothing else in this class shows it again.
			btnPopSend.setVisibility(View.GONE);
			edtPopCount = (TextView) goodsPopView
					.findViewById(R.id.edt_pop_count);
		}
	}

	/**
	 * type picks the popup buttons: 0 shows ask and buy, 1 buy only, 2 ask only; any other value
	 * leaves them as the previous call set them.
	 */
	protected void createPop(int type, int position) {
		selectPos = position;
		// Resets the per-item popup state so values from the previously shown item don't carry
		// over.
		goodsPrice = 0;
		goodsCount = 1;
		// The PopupWindow is built once, full screen and focusable, then reused for every item.
		if (goodsPop == null) {
			goodsPop = new PopupWindow(goodsPopView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			goodsPop.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.startBackground)));
			// An alpha of 180 out of 255 makes the backdrop partly transparent.
			goodsPop.getBackground().setAlpha(180);
			goodsPop.setAnimationStyle(R.style.goodsPopStyle);
		}
		edtPopCount.setText("1");
		goodsPrice = recyList.get(position).sell_price;
		txtPopPrice.setVisibility(View.GONE);
		txtPopDiscount.setVisibility(View.GONE);
		txtPopIntro.setText(recyList.get(position).blessing);
		// The image is loaded as a square half the screen width minus 10 pixels wide, e.g. 530 by
		// 530 on a screen 1080 pixels wide.
		Glide.with(this)
				.load("http://img.shop.example"
						+ recyList.get(position).img_url)
				.override((int) (Tools.getScreenWide(this) / 2f - 10),
						(int) (Tools.getScreenWide(this) / 2f - 10))
				.into(imgPopPic);
		txtPopName.setText(recyList.get(position).name);

		// Zero and negative charm both take the decrease branch, which prints the absolute value,
		// e.g. -3 shows as 3.
		if (recyList.get(position).charm > 0) {
			txtPopPraise.setText("为对方增加" + recyList.get(position).charm + "个魅力值");
		} else {
			txtPopPraise.setText("减少对方"
					+ Math.abs(recyList.get(position).charm) + "个魅力值");
		}
		switch (type) {
		case 0:
			btnPopAsk.setVisibility(View.VISIBLE);
			btnPopBuy.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnPopAsk.setVisibility(View.GONE);
			btnPopBuy.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnPopAsk.setVisibility(View.VISIBLE);
			btnPopBuy.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		goodsPop.showAtLocation(recylerView, Gravity.CENTER, 0, 0);
	}

	private void initView() {
		initTitle("选择商品", "", -1);

		// recyList exists before the adapter is made, so both share the one list that getMyGoods
		// fills.
		if (recyList == null) {
			recyList = new ArrayList<Bean_MyGoods.MyGoods>();
		}
		if (goodsListAdapter == null) {
			goodsListAdapter = new SelectGoodsListAdapter(recyList, this);
		}
		FrameLayout fl_buy=(FrameLayout) findViewById(R.id.fl_buy);
		fl_buy.setVisibility(View.VISIBLE);
		
		recylerView = (LoadMoreRecyclerView) findViewById(R.id.recy_load_more);
		recylerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		recylerView.setItemAnimator(new DefaultItemAnimator());
		recylerView.setAdapter(goodsListAdapter);
		// The footer starts hidden and paging starts idle until the first response decides
		// otherwise.
		recylerView.setVisiableBottom(false);
		recylerView.notifyMoreFinish(false);
		recylerView.setLoadMoreListener(this);
		goodsListAdapter.setSend(isSend);
		goodsListAdapter
				.setOnItemClickLitener(new SelectGoodsListAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(View view, final int position) {
						// Opens the popup in ask-only mode, then relabels the ask button after
						// createPop has filled the popup.
						createPop(2, position);
						btnPopAsk.setText("赠送");
					}

					@Override
					public void onSendClikc(View view, int position) {
					}

				});
		// Created here because onCreate's later getMyGoods call and the lifecycle hooks all use
		// it.
		loadingPop = new LoadingPop(this, recylerView);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadingPop.isShowing()) {
			loadingPop.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadingPop.isShowing()) {
			loadingPop.onResume();
		}
		// Reloads the discount from preferences each time the screen comes back to the foreground.
		discount = AppPrefrence.getUserDiscount(this);
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.img_close:
			// A row tap has to have created the popup before its close icon can be clicked.
			goodsPop.dismiss();
			break;
		case R.id.fl_buy:
			startActivityForResult(new Intent(this, VirtualShop.class), 0);
			break;
		case R.id.img_pop_min:
			// The decrement stops at 1, so the quantity never goes below one; the add button has
			// no upper limit.
			goodsCount--;
			if (goodsCount < 1) {
				goodsCount = 1;
			}
			edtPopCount.setText(goodsCount + "");
			break;
		case R.id.img_pop_add:
			goodsCount++;
			edtPopCount.setText(goodsCount + "");
			break;
		case R.id.btn_pop_askfor:
			// The quantity is sent as the displayed text, which the plus and minus buttons keep in
			// step with goodsCount.
			setResult(RESULT_OK, new Intent().putExtra("productId", recyList.get(selectPos).product_id)
			.putExtra("quantity", edtPopCount.getText().toString()));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request; onError rolls it back if the request fails.
		pageIndex++;
		getMyGoods();
	}

}
