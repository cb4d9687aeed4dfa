/*
 * Shows the signed-in user's collected gifts in a two-column paged grid with the current balance,
 * and lets the user buy, request, give or un-collect each gift. getCollect fills recyList, which
 * the adapter shares by reference; onLoadMore advances pageIndex, and failed fetches roll it back.
 * Item buttons open one reusable detail popup through createPop, which records goodsPosition and
 * resets goodsCount. Later actions read those fields: buying goes through the password popup,
 * while asking and giving go through a contact picker whose result returns in onActivityResult.
 * onCreateView must inflate view before onActivityCreated looks up widgets in it.
 */
package com.cysazo.yexiu.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.CollectGoodsAdapter;
import com.cysazo.yexiu.bean.Bean_ShopGoods;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PayPopupWindow;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.MyXiuDou;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 收藏的礼物
 *
 */
public class CollectGoodsFragment extends Fragment implements View.OnClickListener,
		PayPopupWindow.OnPasswordDoneListener,LoadMoreRecyclerView.LoadMoreListener {

	/**
	 * Root layout, inflated once and kept, so the widget references found in initView stay tied to
	 * it when the view is recreated.
	 */
	private View view;
	private LinearLayout llRecharge;
	private TextView txtAccount;
	private PayPopupWindow payPopup;
	private LoadMoreRecyclerView recylerView;
	/**
	 * Shared with the adapter by reference; it is cleared and refilled in place rather than
	 * replaced, so the adapter sees every change.
	 */
	private List<Bean_ShopGoods.GoodsList> recyList;
	private CollectGoodsAdapter shopGoodsAdapter;
	private boolean hasMore;
	/**
	 * One-based page number sent to the server; after a failed load-more it is moved back to the
	 * last page that loaded.
	 */
	private int pageIndex = 1;
	/**
	 * A returned page shorter than this tells the list that no further pages exist.
	 */
	private int pageSize = 10;
	/**
	 * Balance from the last successful balance request, shown in txtAccount.
	 */
	private int account;

	// popView
	private View goodsPopView;
	private PopupWindow goodsPop;
	private Button btnPopBuy, btnPopAsk, btnPopSend;
	private TextView txtPopDiscount,txtPopIntro,txtPopName,txtPopPraise,txtPopPrice,edtPopCount;
	private ImageView imgPopPic, imgHasBuy, imgClose, imgMin, imgAdd;
	private Bean_ShopGoods bean_ShopGoods;
	private LinearLayout llPriceContent;
	/**
	 * Optional overlay, supplied from outside through setLoadingPop; every use checks it for null.
	 */
	private LoadingPop loadingPop;
	// 商品数
	private int goodsCount=1;
	// 当前点击的位置
	private int goodsPosition;
	// 折扣
	private float discount=0;
	// 商品的价格
	private int goodsPrice=0;

	/**
	 * Runs after onCreateView, so view exists when initView looks up widgets; initPopView must run
	 * before any createPop. The discount is stored as a percentage, so 85 becomes 0.85.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initPopView();
		discount = AppPrefrence.getUserDiscount(getActivity())/100f;
	}
	
	public void setLoadingPop(LoadingPop _loadingPop){
		this.loadingPop=_loadingPop;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fetches only when nothing is loaded yet, so reattaching keeps the list already shown.
		if (recyList==null || recyList.size()==0) {
			getCollect();
		}
	}

	private void getCollect() {
		// The overlay is shown only for the first page; load-more pages rely on the list's own
		// loading state.
		if (loadingPop!=null&&!loadingPop.isShowing()&&pageIndex==1) {
			loadingPop.start();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageindex", pageIndex + "");
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("pagesize", pageSize + "");
		PostTools.postData("https://api.app.example/api/Member/?action=collectionproduct",
				params, new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("goodsList" + response);
						if (!TextUtils.isEmpty(response)) {
							bean_ShopGoods = new Gson().fromJson(response,
									Bean_ShopGoods.class);
							if (bean_ShopGoods != null
									&& bean_ShopGoods.status) {
								// Page 1 replaces the contents so that a refresh does not
								// duplicate items; later pages are appended.
								if (pageIndex==1) {
									recyList.clear();
								}
								if (bean_ShopGoods.data!=null) {
									recyList.addAll(bean_ShopGoods.data);
									// A full page means more may follow: with pageSize 10, 7 items
									// stop auto-loading, while 10 items keep it on.
									if (bean_ShopGoods.data.size()<pageSize) {
										recylerView.notifyMoreFinish(false);
									}else{
										recylerView.notifyMoreFinish(true);
									}
								}else {
									recylerView.notifyMoreFinish(false);
								}
							} else if (pageIndex > 1) {
								pageIndex--;
							}
						} else if (pageIndex > 1) {
							pageIndex--;
							recylerView.notifyMoreFinish(true);
						}
					}
					
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						// A network error on a later page rolls the page number back and
						// re-enables loading so the page can be retried.
						if (pageIndex > 1) {
							pageIndex--;
							recylerView.notifyMoreFinish(true);
						}
					}
					
					@Override
					public void onBefore(Request request) {
					super.onBefore(request);
					}
					
					@Override
					public void onAfter() {
					super.onAfter();
					// onAfter closes the overlay whatever the outcome, so a failed first fetch
					// does not leave it on screen.
					if (loadingPop != null && loadingPop.isShowing()) {
						loadingPop.stop();
					}
					}
				});
	}

	private void initView() {
		// The list and adapter are created only once, so they and their data outlive a recreated
		// view.
		if (recyList==null) {
			recyList = new ArrayList<Bean_ShopGoods.GoodsList>();
		}
		if (shopGoodsAdapter == null) {
			shopGoodsAdapter = new CollectGoodsAdapter(recyList, this);
		}
		txtAccount = (TextView) view.findViewById(R.id.txt_account);
		llRecharge = (LinearLayout) view.findViewById(R.id.ll_account);
		llRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyXiuDou.class));
			}
		});
		recylerView = (LoadMoreRecyclerView) view.findViewById(R.id.list_shop);
		recylerView.setLayoutManager(new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL));
		recylerView.setItemAnimator(new DefaultItemAnimator());
		recylerView.setAdapter(shopGoodsAdapter);
		recylerView.setVisiableBottom(false);
		// With auto-load enabled, the list calls onLoadMore when scrolled near its end.
		recylerView.setAutoLoadMoreEnable(true);
		recylerView.setLoadMoreListener(this);
		shopGoodsAdapter
				.setOnButtonClickListener(new CollectGoodsAdapter.OnButtonClickLitener() {
					@Override
					public void onBuyClick(View view, int position) {
						// Buy and ask open the popup in modes 1 and 2; mode 0 is reached only
						// after a successful purchase in buyGoods.
						createPop(1, position);
					}

					@Override
					public void onAskClick(View view, int position) {
						createPop(2, position);
					}

					@Override
					public void onCollect(View view, final int pos,
							boolean isCollect) {
						// The isCollect flag is not used; every toggle from this screen removes
						// the item.
						cancleCollect(pos);
					}
				});
		if (payPopup == null) {
			payPopup = new PayPopupWindow(getContext(), "", recylerView);
		}
		payPopup.setOnPasswordDoneListener(this);
	}
	
	protected void cancleCollect(final int pos) {
		Map<String, String> params = new HashMap<String, String>();
		// Captures the item object rather than its index, because positions can shift before the
		// response arrives; indexOf finds its current place, and -1 means it is already gone.
		final Bean_ShopGoods.GoodsList goods = recyList.get(pos);
		params.put("product_id", goods.pid);
		params.put("user_id", AppPrefrence.getUserId(getActivity()));
		PostTools.postData("https://api.app.example/api/product?action=cancelatt", params,
				new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.getBoolean("status")) {
									int index = recyList.indexOf(goods);
									if (index >= 0) {
										// Tells the list to animate the removal at the item's
										// current index, then drops the item from the shared list.
										recylerView.notifyRemove(index);
										recyList.remove(index);
									}
								} else {
									new PostResultPop(getActivity(),recylerView, R.drawable.icon_right,object.getString("msg"), "")
											.showPop();
								}
							} catch (Exception e) {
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

	/**
	 * @param type
	 *            ，0：已开通 可赠送 1：未开通 购买 2：未开通 求开通
	 */
	protected void createPop(int type, int position) {
		// Count and price are reset on every open so values from the previous item do not carry
		// over.
		goodsCount = 1;
		goodsPrice=0;
		// Built lazily on the first open as a full-screen focusable popup; an alpha of 180 out of
		// 255 leaves the background partly see-through.
		if (goodsPop == null) {
			goodsPop = new PopupWindow(goodsPopView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, true);
			goodsPop.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.startBackground)));
			goodsPop.getBackground().setAlpha(180);
			goodsPop.setAnimationStyle(R.style.goodsPopStyle);
		}
		goodsPosition = position;
		edtPopCount.setText("1");
		// Opens showing the undiscounted unit price for a count of 1; discounted totals appear
		// only after the count buttons are used.
		goodsPrice=recyList.get(position).sell_price;
		txtPopPrice.setText(goodsPrice + "嗅豆");
		txtPopIntro.setText(recyList.get(position).blessing);
		// The image is sized to half the screen width minus 10 px, so a 1080 px wide screen gives
		// a 530 px square.
		Glide.with(this)
				.load("http://img.app.example"
						+ recyList.get(position).img_url)
				.override(
						(int) (Tools.getScreenWide(getActivity()) / 2.0F - 10.0F),
						(int) (Tools.getScreenWide(getActivity()) / 2.0F - 10.0F))
				.into(imgPopPic);
		txtPopName.setText(recyList.get(position).name);
		if (recyList.get(position).charm>0) {
			txtPopPraise.setText("为对方增加"+recyList.get(position).charm+"个魅力值");
		}else{
			txtPopPraise.setText("为对方增加"+recyList.get(position).charm+"个魅力值");
		}
		// The mode decides which single action button is visible; only mode 0, the owned state,
		// shows the owned marker and the price area.
		switch (type) {
		case 0: // 已开通
			btnPopAsk.setVisibility(View.GONE);
			btnPopBuy.setVisibility(View.GONE);
			btnPopSend.setVisibility(View.VISIBLE);
			imgHasBuy.setVisibility(View.VISIBLE);
			llPriceContent.setVisibility(View.VISIBLE);
			break;
		case 1: // 未开通 购买
			btnPopAsk.setVisibility(View.GONE);
			btnPopBuy.setVisibility(View.VISIBLE);
			btnPopSend.setVisibility(View.GONE);
			imgHasBuy.setVisibility(View.GONE);
			llPriceContent.setVisibility(View.GONE);
			break;
		case 2: // 未开通 求开通
			btnPopAsk.setVisibility(View.VISIBLE);
			btnPopBuy.setVisibility(View.GONE);
			btnPopSend.setVisibility(View.GONE);
			imgHasBuy.setVisibility(View.GONE);
			llPriceContent.setVisibility(View.GONE);
			break;
		}
		goodsPop.showAtLocation(recylerView, Gravity.CENTER, 0, 0);
	}

	private void initPopView() {
		// Inflated once; the same view backs the popup on every open.
		if (goodsPopView == null) {
			goodsPopView = LayoutInflater.from(getActivity()).inflate(
					R.layout.shop_goods_pop, null);
			llPriceContent=(LinearLayout) goodsPopView.findViewById(R.id.ll_price_content);
			imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);

			txtPopDiscount = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_discount_price);
			// Adds the strike-through flag with a bitwise OR, so the paint flags already set are
			// kept.
			txtPopDiscount.getPaint().setFlags(
					txtPopDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			txtPopIntro = (TextView) goodsPopView.findViewById(R.id.txt_pop_intro);
			txtPopName = (TextView) goodsPopView.findViewById(R.id.txt_pop_name);
			txtPopPraise = (TextView) goodsPopView.findViewById(R.id.txt_pop_praise);
			txtPopPrice = (TextView) goodsPopView.findViewById(R.id.txt_pop_price);

			btnPopAsk = (Button) goodsPopView.findViewById(R.id.btn_pop_askfor);
			btnPopAsk.setOnClickListener(this);
			btnPopBuy = (Button) goodsPopView.findViewById(R.id.btn_pop_buy);
			btnPopBuy.setOnClickListener(this);
			edtPopCount = (TextView) goodsPopView.findViewById(R.id.edt_pop_count);
			btnPopSend = (Button) goodsPopView.findViewById(R.id.btn_pop_send);
			btnPopSend.setOnClickListener(this);
			imgHasBuy = (ImageView) goodsPopView.findViewById(R.id.img_has_buy);
			imgClose = (ImageView) goodsPopView.findViewById(R.id.img_close);
			imgClose.setOnClickListener(this);
			imgMin = (ImageView) goodsPopView.findViewById(R.id.img_pop_min);
			imgMin.setOnClickListener(this);
			imgAdd = (ImageView) goodsPopView.findViewById(R.id.img_pop_add);
			imgAdd.setOnClickListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the same view on later calls, keeping the widget references from initView valid.
		if (view == null) {
			view = inflater.inflate(R.layout.collect_goods_fragment,
					container, false);
		}
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started; the two calls must stay paired.
		MobclickAgent.onPageEnd("收藏礼物");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("收藏礼物");
		// The balance is requested only when logged in. The discount is read again on every resume
		// so a change made on another screen applies here.
		if (AppPrefrence.getIsLogin(getActivity())) {
			getUserAccount();
		}
		discount = AppPrefrence.getUserDiscount(getActivity())/100f;
	}

	private void getUserAccount() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(getActivity()));
		PostTools
				.postData("https://api.app.example/api/Member/?action=blance", params,
						new PostCallBack() {						
							@Override
							public void onResponse(String response) {
								super.onResponse(response);
								Tools.debug("account" + response);
								if (!TextUtils.isEmpty(response)) {
									try {
										JSONObject object = new JSONObject(
												response);
										if (object.getBoolean("status")) {
											// The balance is read as an integer under "data"; a
											// parse error is ignored, leaving the previous text.
											account = object.getInt("data");
											txtAccount.setText(account + "嗅豆");
										}
									} catch (Exception e) {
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

	public void getData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			goodsPop.dismiss();
			break;
		case R.id.img_pop_min: // 减
			// The count cannot drop below 1, so pressing minus at 1 keeps it at 1.
			goodsCount -= 1;
			if (goodsCount < 1) {
				goodsCount = 1;
			}
			edtPopCount.setText(goodsCount + "");
			if (discount<1) {
				// The cast floors the total: price 99, count 3 and discount 0.85 give 252.45,
				// shown as 252. Below a discount of 1, the full 297 also appears struck through.
				txtPopPrice.setText((int)(goodsCount*goodsPrice*discount) +"嗅豆");
				txtPopDiscount.setText((goodsCount*goodsPrice)+"嗅豆");
			}else{
				txtPopPrice.setText((int)(goodsCount*goodsPrice*discount) +"嗅豆");
			}
			break;
		case R.id.img_pop_add: // 加
			// The count has no upper limit.
			goodsCount += 1;
			edtPopCount.setText(goodsCount + "");
			if (discount<1) {
				txtPopPrice.setText((int)(goodsCount*goodsPrice*discount) +"嗅豆");
				txtPopDiscount.setText((goodsCount*goodsPrice)+"嗅豆");
			}else{
				txtPopPrice.setText((int)(goodsCount*goodsPrice*discount) +"嗅豆");
			}
			break;
		case R.id.btn_pop_buy: // 购买
			// Shows only the discounted total. The purchase itself runs in buyGoods once the pay
			// popup reports success, using the goodsPosition and goodsCount current at that time.
			payPopup.setPrice((int)(goodsPrice*discount*goodsCount)+"嗅豆");
			payPopup.showPop();
			goodsPop.dismiss();
			break;
		case R.id.btn_pop_askfor: // 求开通
			// Request code 0 marks an ask and 1 marks a gift in onActivityResult; the detail popup
			// stays open while the contact picker is shown.
			startActivityForResult(
					new Intent(getActivity(), ContactsNewActivity.class)
							.putExtra("isAsk", true).putExtra(
							"goodsUrl",
							"http://img.app.example"
									+ recyList.get(goodsPosition).img_url), 0);
			break;
		case R.id.btn_pop_send: // 赠送礼物
			startActivityForResult(
					new Intent(getActivity(), ContactsNewActivity.class)
							.putExtra("isAsk", true).putExtra("notify",
							"是否赠送好友礼物?"), 1);
			goodsPop.dismiss(); 
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches read the chosen contact's id from "id"; a cancelled pick, with no data or
		// no OK result, does nothing.
		if (data != null) {
			if (requestCode == 0) { // 求开通
				if (resultCode==getActivity().RESULT_OK) {
					String id = data.getStringExtra("id");
					askForGoods(id);
					// For an ask, the popup closes only once a contact has been chosen.
					goodsPop.dismiss();
				}
			}
			if (resultCode==getActivity().RESULT_OK&&requestCode == 1) { // 赠送好友
				String id = data.getStringExtra("id");
				sendGoods(id);
			}
		}
	}
	
	

	// 求开通某商品
	private void askForGoods(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("donorid", id);
		// The ask request sends the item's id field, while buying, giving and un-collecting send
		// pid.
		params.put("productid", recyList.get(goodsPosition).id);
		params.put("quantity", goodsCount + "");
		PostTools.postData("https://api.app.example/api/Member/?action=adddemand",
				params, new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						if (TextUtils.isEmpty(response)) {
							new PostResultPop(getActivity(), recylerView,
									R.drawable.icon_error, "网络错误",
									"请检查网络后重试!").showPop();
						} else {
							try {
								JSONObject object = new JSONObject(response);
								if (object != null && object.getBoolean("status")) {
									new PostResultPop(getActivity(),
											recylerView,
											R.drawable.icon_right, "已告知对方", "")
											.showPop();
								} else {
									new PostResultPop(getActivity(),
											recylerView,
											R.drawable.icon_error,
											object.getString("msg"), "")
											.showPop();
								}
							} catch (Exception e) {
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
	
	protected void sendGoods(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", id);
		params.put("productid", recyList.get(goodsPosition).pid);
		params.put("token", AppPrefrence.getToken(getActivity()));
		// The quantity is read from the displayed count, which onClick keeps equal to goodsCount.
		params.put("quantity", edtPopCount.getText().toString());
		PostTools.postData("https://api.app.example/api/Member/?action=givegift",
				params, new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("askfor" + response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.getBoolean("status")) {
									new PostResultPop(getActivity(),
											recylerView,
											R.drawable.icon_right,
											object.getString("msg"), "")
											.showPop();
								} else {
									new PostResultPop(getActivity(),
											recylerView,
											R.drawable.icon_error,
											object.getString("msg"), "")
											.showPop();
								}
							} catch (Exception e) {
							}
						} else {
							new PostResultPop(getActivity(), recylerView,
									R.drawable.icon_error, "网络错误", "请检查网络后重试")
									.showPop();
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

	@Override
	public void OnPasswordDone(String pwd) {
	}

	@Override
	public void OnSuccess() {
		// After the payment popup reports success, the actual purchase request is sent.
		buyGoods();
	}


	@Override
	public void OnFailer(String type) {		
	}

	/**
	 * On success this reopens the popup in mode 0 for the same item, so the user can give it right
	 * away, and refreshes the balance. Reopening resets the count to 1.
	 */
	private void buyGoods(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", AppPrefrence.getUserId(getActivity()));
		params.put("product_id", recyList.get(goodsPosition).pid);
		params.put("quantity", goodsCount + "");
		PostTools.postData("https://api.app.example/api/product?action=goodsbuy", params,
				new PostCallBack() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("buyGoods" + response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject object = new JSONObject(response);
								if (object != null && object.getBoolean("status")) {
									createPop(0, goodsPosition);
									getUserAccount();
								} else {
									new PostResultPop(getActivity(),
											recylerView, R.drawable.icon_error,
											object.getString("msg"), "")
											.showPop();
								}
							} catch (Exception e) {
							}
						} else {
							new PostResultPop(getActivity(), recylerView,
									R.drawable.icon_error, "购买出错", "请检查网络后重试")
									.showPop();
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

	@Override
	public void onLoadMore() {
		recylerView.removeLoadming();
		// The page is advanced before the fetch; getCollect moves it back if that fetch fails.
		pageIndex++;
		getCollect();
	}

}
