/*
 * Pages keyword search results for shop goods into a two-column staggered grid, and lets a
 * logged-in user buy an item, ask a friend for it, collect it or gift it. getData sets the keyword
 * and starts page 1, while onLoadMore fetches later pages; each reply is merged into goodsList,
 * which the grid adapter reads. Tapping buy or ask on a grid item opens a shared detail popup
 * through createPop, which records goodsPosition and resets goodsCount. The popup buttons lead
 * either to the pay window, whose OnSuccess posts the purchase, or to a contacts screen whose
 * result drives askForGoods or sendGoods.
 */
package com.cysazo.yexiu.search;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.VirtualShopGoodsAdapter;
import com.cysazo.yexiu.bean.Bean_ShopGoods;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PayPopupWindow;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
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

import org.json.JSONObject;

public class ShopResultFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PayPopupWindow.OnPasswordDoneListener {
	private View view;
	private LoadMoreRecyclerView recyleShop;
	private SwipeRefreshLayout refreshLayout;
	private VirtualShopGoodsAdapter shopGoodsAdapter;
	/**
	 * Last parsed search reply; only its data list is copied into goodsList.
	 */
	private Bean_ShopGoods bean_ShopGoods;
	private List<Bean_ShopGoods.GoodsList> goodsList;
	/**
	 * pageIndex is 1-based. It is advanced before a load-more request and rolled back if that
	 * request fails, and pageSize decides when a page counts as the last.
	 */
	private int pageIndex = 1, pageSize = 20;
	private String keyString;
	private LoadingPop loadingPop;
	private PopupWindow goodsPop;
	private View goodsPopView;
	private ImageView imgPopPic;
	private TextView txtPopName, txtPopPrice, txtPopIntro, edtPopCount,
			txtPopPraise, txtPopDiscount;
	private Button btnPopBuy, btnPopAsk, btnPopSend;
	private ImageView imgHasBuy, imgReduce, imgAdd, imgClose;
	/**
	 * Starts at 1 for each popup and never drops below 1 through the minus button.
	 */
	private int goodsCount = 1;
	/**
	 * A fraction: a stored user discount of 85 becomes 0.85. Any value of 1 or more shows no
	 * struck-out original price.
	 */
	private float discount = 1;
	/**
	 * Unit sell price of the item shown in the popup, before the discount.
	 */
	private int goodsPrice = 0;
	private PayPopupWindow payPopup;
	/**
	 * Index into goodsList of the item the popup was last opened for; buy, ask and send requests
	 * all read it.
	 */
	private int goodsPosition;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs first because initPopView anchors the pay window to recyleShop, which
		// initView assigns.
		initView();
		initPopView();
	}

	private void initPopView() {
		// Popup views are inflated once and kept across view recreation, and all their clicks go
		// to this fragment's onClick.
		if (goodsPopView == null) {
			goodsPopView = LayoutInflater.from(getActivity()).inflate(
					R.layout.shop_goods_pop, null);
			imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);
			txtPopDiscount = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_discount_price);
			// ORing the flag keeps the paint's other flags; this label shows the undiscounted
			// price.
			txtPopDiscount.getPaint().setFlags(
					txtPopDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			txtPopIntro = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_intro);
			txtPopName = (TextView) goodsPopView.findViewById(R.id.txt_pop_name);
			txtPopPraise = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_praise);
			txtPopPrice = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_price);
			btnPopAsk = (Button) goodsPopView.findViewById(R.id.btn_pop_askfor);
			btnPopAsk.setOnClickListener(this);
			btnPopBuy = (Button) goodsPopView.findViewById(R.id.btn_pop_buy);
			btnPopBuy.setOnClickListener(this);
			btnPopSend = (Button) goodsPopView.findViewById(R.id.btn_pop_send);
			btnPopSend.setOnClickListener(this);
			edtPopCount = (TextView) goodsPopView
					.findViewById(R.id.edt_pop_count);
			imgAdd = (ImageView) goodsPopView.findViewById(R.id.img_pop_add);
			imgAdd.setOnClickListener(this);
			imgHasBuy = (ImageView) goodsPopView.findViewById(R.id.img_has_buy);
			imgReduce = (ImageView) goodsPopView.findViewById(R.id.img_pop_min);
			imgReduce.setOnClickListener(this);
			imgClose = (ImageView) goodsPopView.findViewById(R.id.img_close);
			imgClose.setOnClickListener(this);
		}

		// The listener is set on every call so the pay window's callbacks reach this instance.
		if (payPopup == null) {
			payPopup = new PayPopupWindow(getActivity(), "",recyleShop);
		}
		payPopup.setOnPasswordDoneListener(this);
	}

	private void initView() {
		// Re-read on each view creation, so a changed user discount applies to later popups.
		discount = AppPrefrence.getUserDiscount(getActivity()) / 100f;
		// The list and adapter survive view recreation, so rows already loaded stay and the new
		// grid reuses the same adapter.
		if (goodsList == null) {
			goodsList = new ArrayList<Bean_ShopGoods.GoodsList>();
		}
		if (shopGoodsAdapter == null) {
			shopGoodsAdapter = new VirtualShopGoodsAdapter(goodsList,getActivity());
		}

		// view was inflated and cached by onCreateView, which runs before onActivityCreated.
		recyleShop = (LoadMoreRecyclerView) view.findViewById(R.id.recy_view);
		recyleShop.setLayoutManager(new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL));
		recyleShop.setAdapter(shopGoodsAdapter);
		// Starts with an empty footer message and loading turned off until a page reply allows
		// more.
		recyleShop.setCanLoadNofity("");
		recyleShop.notifyMoreFinish(false);
		recyleShop.setLoadMoreListener(this);

		shopGoodsAdapter
				.setOnItemClickLitener(new VirtualShopGoodsAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(View view, int position) {
					}
				});
		if (loadingPop == null) {
			loadingPop = new LoadingPop(getActivity(), recyleShop);
			loadingPop.isReapt(true);
		}
		// Every item action checks the login flag first; without it a message with an action that
		// opens Login is shown instead.
		shopGoodsAdapter.setOnButtonClickListener(new VirtualShopGoodsAdapter.OnButtonClickLitener() {

			@Override
			public void onBuyClick(View view, int position) {
				if (AppPrefrence.getIsLogin(getActivity())) {
					// Type 1 opens the popup with only the buy button.
					createPop(1, position);
				} else {
					Tools.notifySnak(recyleShop, "登录之后才能进行购买", "去登录",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(getActivity(),
											Login.class));
								}
							});
				}
			}

			@Override
			public void onAskClick(View view, int position) {
				if (AppPrefrence.getIsLogin(getActivity())) {
					// Type 2 opens the popup with only the ask button.
					createPop(2, position);
				} else {
					Tools.notifySnak(recyleShop, "登录之后才能向好友索要礼物", "去登录",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(getActivity(),
											Login.class));
								}
							});
				}
			}

			@Override
			public void onCollect(View view, int position,boolean isCollect) {
				if (AppPrefrence.getIsLogin(getActivity())) {
					// isCollect carries the state requested by the item: true adds, false cancels.
					if(isCollect){
						addCollect(position);
					}else{
						cancleCollect(position);
					}
				} else {
					Tools.notifySnak(recyleShop, "登录之后才能收藏商品", "去登录", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(getActivity(),Login.class));
									}
								});
				}
			}
		});
	}
	
	/**
	 * Posts the cancel request and only logs the reply; the item's collected state is not changed
	 * here.
	 */
	protected void cancleCollect(int pos) {
		Map<String, String> params = new HashMap<>();
		params.put("product_id",goodsList.get(pos).id);
		params.put("user_id", AppPrefrence.getUserId(getActivity()));
		PostTools.postData("https://api.shop-app.example/api/product?action=cancelatt", params,new PostCallBack() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}
					@Override
					public void onAfter() {
						super.onAfter();
					}
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug(response);
					}
				});
	}

	/**
	 * Adds the item through the party-operate endpoint with type 5 and typeclass 3; the reply is
	 * only logged.
	 */
	protected void addCollect(int pos) {
		Map<String, String> params = new HashMap<>();
		params.put("kvalue", goodsList.get(pos).id);
		params.put("user_id", AppPrefrence.getUserId(getActivity()));
		params.put("type", "5");
		params.put("typeclass", "3");

		PostTools.postData("https://api.shop-app.example/api/Party/?action=partyoperate", params,
				new PostCallBack() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug(response);
					}
				});
	}

	/**
	 * @param type
	 *            0 已经购买 1 购买 2 索要
	 */
	protected void createPop(int type, int position) {
		// Count and price reset on each open, so a previous popup's quantity never carries over.
		goodsCount = 1;
		goodsPrice = 0;
		// Created lazily from goodsPopView, so initPopView must have run first. It is focusable,
		// so it takes touches until dismissed.
		if (goodsPop == null) {
			goodsPop = new PopupWindow(goodsPopView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			goodsPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.startBackground)));
			// Alpha 180 of 255 dims the screen behind the popup.
			goodsPop.getBackground().setAlpha(180);
			goodsPop.setAnimationStyle(R.style.goodsPopStyle);
		}
		goodsPosition = position;
		edtPopCount.setText("1");
		goodsPrice = goodsList.get(position).sell_price;
		// With discount 0.85 and price 99, the main label shows (int) 84.15 = 84 and the
		// struck-out label shows 99; the cast drops the fraction.
		if (discount < 1) {
			txtPopPrice.setText((int) (goodsPrice * discount) + "嗅豆");
			txtPopDiscount.setText(goodsPrice + "嗅豆");
		} else {
			txtPopPrice.setText(goodsPrice + "嗅豆");
		}
		txtPopIntro.setText(goodsList.get(position).blessing);
		Glide.with(this)
				.load("http://img.shop-app.example"
						+ goodsList.get(position).img_url)
				.override(
						(int) (Tools.getScreenWide(getActivity()) / 2.f - 10),
						(int) (Tools.getScreenWide(getActivity()) / 2.f - 10))
				.into(imgPopPic);
		txtPopName.setText(goodsList.get(position).name);
		// Zero charm falls into the second branch and reads as reducing by 0.
		if (goodsList.get(position).charm > 0) {
			txtPopPraise.setText("为对方增加" + goodsList.get(position).charm
					+ "个魅力值");
		} else {
			txtPopPraise.setText("减少对方"+ Math.abs(goodsList.get(position).charm)+ "个魅力值");
		}
		// Type 0 follows a successful purchase: only the send button and the bought marker show.
		// An unknown type leaves the previous visibility.
		switch (type) {
		case 0:
			btnPopAsk.setVisibility(View.GONE);
			btnPopBuy.setVisibility(View.GONE);
			btnPopSend.setVisibility(View.VISIBLE);
			imgHasBuy.setVisibility(View.VISIBLE);
			break;
		case 1:
			btnPopAsk.setVisibility(View.GONE);
			btnPopBuy.setVisibility(View.VISIBLE);
			btnPopSend.setVisibility(View.GONE);
			imgHasBuy.setVisibility(View.GONE);
			break;
		case 2:
			btnPopAsk.setVisibility(View.VISIBLE);
			btnPopBuy.setVisibility(View.GONE);
			btnPopSend.setVisibility(View.GONE);
			imgHasBuy.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Centered over the grid as anchor; the popup fills the screen.
		goodsPop.showAtLocation(recyleShop, Gravity.CENTER, 0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and returned again when the fragment's view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.shop_search_result, container,
					false);
		}
		return view;
	}

	@Override
	public void onLoadMore() {
		// The page number is bumped before the request, so both the reply check and the server see
		// the new page; onError undoes it.
		pageIndex++;
		recyleShop.removeLoadming();
		getSearchGoods();
	}

	private void getSearchGoods() {
		// Only a first page shows the loading spinner; later pages rely on the list footer.
		if (loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {// 第一页进行加载圆圈
			loadingPop.start();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "7");
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("code", keyString);
		params.put("longitude", AppPrefrence.getLng(getActivity()));
		params.put("latitude", AppPrefrence.getLat(getActivity()));
		params.put("siteid", AppPrefrence.getCityId(getActivity()));
		params.put("pageSize", pageSize + "");
		params.put("pageIndex", pageIndex + "");
		// Page and keyword are saved as they were at send time. Replies whose saved values no
		// longer match are dropped, so a slow older page or an earlier search cannot overwrite
		// newer results.
		final int requestPage = pageIndex;
		final String requestKey = keyString;

		PostTools.postData("https://api.shop-app.example/api/search?action=search", params, new PostCallBack() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				// Stops the spinner for either outcome, stale replies included.
				if (loadingPop != null && loadingPop.isShowing()) {
					loadingPop.stop();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyString)) {
					return;
				}
				// A failed page 3 returns pageIndex to 2 and turns loading back on, so the same
				// page is fetched again on the next scroll.
				if (pageIndex > 1) {
					pageIndex--;
					recyleShop.notifyMoreFinish(true);
				}
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("search" + response);
				if (requestPage != pageIndex || !TextUtils.equals(requestKey, keyString)) {
					return;
				}
				// A first page replaces the list; later pages append.
				if (pageIndex == 1) {
					goodsList.clear();
				}

				// An empty reply ends paging and shows the end-of-list footer.
				if (TextUtils.isEmpty(response)) {
					recyleShop.notifyMoreFinish(false);
					recyleShop.setCanLoadNofity("已经到底啦");
				} else {
					bean_ShopGoods = new Gson().fromJson(response,Bean_ShopGoods.class);
					if (bean_ShopGoods != null && bean_ShopGoods.status) {
						if (bean_ShopGoods.data != null) {
							goodsList.addAll(bean_ShopGoods.data);
							// A page shorter than pageSize, such as 12 of 20, is taken as the last
							// and turns off further loading. Exactly 20 keeps it on, so a final
							// full page costs one more request.
							if (bean_ShopGoods.data.size() < pageSize) {
								recyleShop.notifyMoreFinish(false);
								recyleShop.setCanLoadNofity("");
							} else {
								recyleShop.notifyMoreFinish(true);
							}
						} else {
							recyleShop.notifyMoreFinish(false);
							recyleShop.setCanLoadNofity("");
						}
					} else {
						// A false status or a null parse also stops paging, with an empty footer.
						recyleShop.notifyMoreFinish(false);
						recyleShop.setCanLoadNofity("");
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Starts a new search: stores the keyword, resets to page 1 and runs getSearchGoods once a
	 * single 100 ms countdown ends; onTick does nothing.
	 */
	public void getData(String keyWords) {
		Tools.debug("getdata");
		keyString = keyWords;
		pageIndex = 1;
		new CountDownTimer(100, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				getSearchGoods();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			goodsPop.dismiss();
			break;
		case R.id.img_pop_min:
			// Minus clamps at 1, and both labels are recomputed from the total. For example, 3 x
			// 100 at 0.85 gives 255, with 300 struck out.
			goodsCount--;
			if (goodsCount < 1) {
				goodsCount = 1;
			}
			edtPopCount.setText(goodsCount + "");
			if (discount < 1) {
				txtPopPrice.setText((int) (goodsCount * goodsPrice * discount) + "嗅豆");
				txtPopDiscount.setText((goodsCount * goodsPrice) + "嗅豆");
			} else {
				txtPopPrice.setText((int) (goodsCount * goodsPrice * discount) + "嗅豆");
			}
			break;
		case R.id.img_pop_add:
			// The plus button has no upper bound.
			goodsCount++;
			edtPopCount.setText(goodsCount + "");
			if (discount < 1) {
				txtPopPrice.setText((int) (goodsCount * goodsPrice * discount) + "嗅豆");
				txtPopDiscount.setText((goodsCount * goodsPrice) + "嗅豆");
			} else {
				txtPopPrice.setText((int) (goodsCount * goodsPrice * discount) + "嗅豆");
			}
			break;
		case R.id.btn_pop_buy:
			// The pay window gets the same truncated total the popup showed. The purchase itself
			// is posted only after the pay window reports OnSuccess.
			payPopup.setPrice((int) (goodsPrice*discount *goodsCount) + "嗅豆");
			payPopup.showPop();
			goodsPop.dismiss();
			break;
		case R.id.btn_pop_askfor:
			// Request code 0 marks the ask path in onActivityResult; the popup stays open until a
			// friend is chosen.
			startActivityForResult(new Intent(getActivity(),ContactsNewActivity.class).putExtra("isAsk", true).putExtra("goodsUrl","http://img.shop-app.example"+goodsList.get(goodsPosition).img_url), 0);
			break;
		case R.id.btn_pop_send:
			// Request code 1 marks the gift path. The popup is dismissed at once, but
			// goodsPosition and the count stay for sendGoods.
			startActivityForResult(new Intent(getActivity(),ContactsNewActivity.class).putExtra("isAsk", true).putExtra("notify","是否赠送好友礼物?"),1);
			goodsPop.dismiss();
			break;
		}
	}

	@Override
	public void OnPasswordDone(String pwd) {
	}

	@Override
	public void OnSuccess() {
		// A confirmed payment posts the purchase for goodsPosition and goodsCount.
		buyGoods();
	}
	@Override
	public void OnFailer(String type) {
	}

	private void buyGoods() {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", AppPrefrence.getUserId(getActivity()));
		// Reads state left by createPop and the plus/minus buttons, so a new createPop before
		// payment changes what is bought.
		params.put("product_id",goodsList.get(goodsPosition).id);
		params.put("quantity", goodsCount+"");
		PostTools.postData("https://api.shop-app.example/api/product?action=goodsbuy", params,new PostCallBack() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("buyGoods"+response);
						if(!TextUtils.isEmpty(response)){
							try {
								JSONObject object =new JSONObject(response);
								if(object != null && object.getBoolean("status")){
									// On success the popup reopens in type 0 for the same item so
									// it can be gifted next; createPop resets the count to 1.
									createPop(0, goodsPosition);
								}else{
									new PostResultPop(getActivity(), recyleShop,
											R.drawable.icon_error,object.getString("msg"),"").showPop();
								}
							} catch (Exception e) {
							}
						}else{
							new PostResultPop(getActivity(), recyleShop,R.drawable.icon_error,"购买出错","请检查网络后重试").showPop();
						}
					}
				});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both paths need a result intent carrying the chosen friend's id.
		if(data != null){
			if(requestCode == 0){//索要
				// Request code 0 asks that friend for the item; the popup was kept open until now.
				if(resultCode == getActivity().RESULT_OK){//询问好友
					String id =data.getStringExtra("id");
					askForGoods(id);
					goodsPop.dismiss();
				}
			}if(resultCode == getActivity().RESULT_OK && requestCode == 1){//赠送
				String id =data.getStringExtra("id");
				sendGoods(id);
			}
		}
	}
	
	/*赠送礼物*/
	protected void sendGoods(String id) {
		Map<String, String> params = new HashMap<>();
		// Here user_id is the recipient's id from the contacts result, not the logged-in user.
		params.put("user_id",id);
		params.put("productid",goodsList.get(goodsPosition).id);
		params.put("token", AppPrefrence.getToken(getActivity()));
		// Quantity comes from the count field, which onClick keeps equal to goodsCount.
		params.put("quantity",edtPopCount.getText().toString());
		
		
		PostTools.postData("https://api.shop-app.example/api/Member/?action=givegift", params,new PostCallBack() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("askfor" + response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject object = new JSONObject(response);
								// A reply whose JSON lacks status or msg throws into the catch and
								// shows a generic error.
								if (object.getBoolean("status")) {
									new PostResultPop(getActivity(), recyleShop,R.drawable.icon_right, object.getString("msg"),"").showPop();
								}else{
									new PostResultPop(getActivity(), recyleShop,R.drawable.icon_error, object.getString("msg"),"").showPop();
								}
							} catch (Exception e) {
								new PostResultPop(getActivity(), recyleShop,R.drawable.icon_error, "赠送出错","请稍后重试").showPop();
							}
						} else {
							new PostResultPop(getActivity(), recyleShop,R.drawable.icon_error, "网络错误","请检查网络后重试").showPop();
						}
					}
				});
	}

	private void askForGoods(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("token", AppPrefrence.getToken(getActivity()));
		// The chosen friend is sent as the donor, and the current user is identified only by
		// token.
		params.put("donorid", id);
		params.put("productid", goodsList.get(goodsPosition).id);
		params.put("quantity", goodsCount+"");
		
		PostTools.postData("https://api.shop-app.example/api/Member/?action=adddemand", params,new PostCallBack() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						if (TextUtils.isEmpty(response)) {
							new PostResultPop(getActivity(), recyleShop,R.drawable.icon_error, "网络错误","请检查网络后重试!").showPop();
						} else {
							try {
								JSONObject object = new JSONObject(response);
								// Success shows a fixed confirmation; otherwise the server's msg
								// is shown.
								if (object != null&& object.getBoolean("status")) {
									new PostResultPop(getActivity(),recyleShop, R.drawable.icon_right, "索要请求已发送","").showPop();
								} else {
									new PostResultPop(getActivity(),recyleShop, R.drawable.icon_error,object.getString("msg"), "").showPop();
								}
							} catch (Exception e) {
								new PostResultPop(getActivity(),recyleShop, R.drawable.icon_error,"索要出错", "请稍后重试").showPop();
							}
						}
					}
				});
	}
}
