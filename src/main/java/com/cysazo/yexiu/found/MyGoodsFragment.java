/*
 * Lists the signed-in user's goods in a paged list and lets them gift an item to a contact. Pages
 * are posted for and merged into recyList, which the adapter shares, and a footer on the list
 * shows load-more and end states. A send tap on a row opens a full-screen popup, built once from a
 * layout, where a quantity between 1 and the item's count is picked. The gift button opens a
 * contact picker for a result. The returned id is then posted with the product and quantity, and a
 * success lowers the local count or removes the row. The first fetch starts in onAttach, so
 * recyList and recylerView must be set up by onActivityCreated before its response arrives.
 */
package com.cysazo.yexiu.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import com.cysazo.yexiu.adapter.MyGoodsListAdapter;
import com.cysazo.yexiu.bean.Bean_MyGoods;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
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

import org.json.JSONObject;

public class MyGoodsFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener,
		View.OnClickListener {
	/**
	 * Inflated only once and returned again on later onCreateView calls, so initView always
	 * searches the same hierarchy.
	 */
	private View view;

	/**
	 * Shared with the adapter. It is cleared when a page-1 response arrives and appended to for
	 * later pages, and selectPos indexes into it.
	 */
	private List<Bean_MyGoods.MyGoods> recyList;

	/**
	 * True when the last page came back with a full pageSize rows; notifyMoreFinish uses it to
	 * decide whether further loading is offered.
	 */
	private boolean hasMore;

	private MyGoodsListAdapter goodsListAdapter;

	/**
	 * Set by the host through setLoadingPop; while it is null, loads run without a spinner.
	 */
	private LoadingPop loadingPop;

	private View goodsPopView;

	private PopupWindow goodsPop;

	private Button btnPopAsk, btnPopBuy;

	private ImageView imgClose, imgMin, imgAdd;

	private boolean isSend = false;

	private TextView edtPopCount, txtPopName, txtPopIntro, txtPopPraise,
			txtPopPrice;

	/**
	 * Quantity chosen in the popup. It is reset to 1 for each popup, clamped by the plus and minus
	 * buttons, and subtracted from the item's count after a successful gift.
	 */
	private int goodsCount = 1;

	private Bean_MyGoods bean_MyGoods;

	private Button btnPopSend;

	private ImageView imgPopPic;

	private TextView txtPopDiscount;

	/**
	 * 1-based page to request. onLoadMore raises it before fetching, and a failed or empty later
	 * page lowers it again.
	 */
	private int pageIndex = 1;

	private int pageSize = 15;

	private int goodsPrice = 0;

	/**
	 * Index in recyList of the item shown in the popup, read by the quantity limit and by
	 * sendGoods.
	 */
	private int selectPos = 0;

	private LoadMoreRecyclerView recylerView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initPopView();
	}

	public void setLoadingPop(LoadingPop loadingPop) {
		this.loadingPop = loadingPop;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Each attach restarts from page 1, so the next response replaces the list rather than
		// appending to it.
		pageIndex = 1;
		getMyGoods();
	}

	/**
	 * Posts the token, page index and page size, then merges the parsed rows and updates the
	 * footer. For example, with pageSize 15, a reply of 15 rows sets hasMore true and a reply of 7
	 * sets it false.
	 */
	private void getMyGoods() {
		// The spinner is only for first-page loads, so a load-more does not cover a list that is
		// already showing.
		if (loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {
			loadingPop.start();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		PostTools.postData("https://api.app.example/api/Member/?action=mygoods",
				params, new PostCallBack() {

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("myGoods" + response);
						// Clearing waits for the reply, so old rows stay visible during a refresh;
						// the clear still happens when the body is empty.
						if (pageIndex == 1) {
							recyList.clear();
						}
						if (!TextUtils.isEmpty(response)) {
							bean_MyGoods = new Gson().fromJson(response,
									Bean_MyGoods.class);
							if (bean_MyGoods != null && bean_MyGoods.status) {
								if (bean_MyGoods.data != null) {
									recyList.addAll(bean_MyGoods.data);
									if (bean_MyGoods.data.size() < pageSize) {
										hasMore = false;
									} else {
										hasMore = true;
									}
								} else {
									hasMore = false;
								}
							}
						} else if (pageIndex > 1) {
							// Stepping back after an empty body makes the next load-more ask for
							// the same page again.
							pageIndex--;
						}
						// An empty list shows the footer with the no-items notice instead of
						// leaving a blank screen.
						if (recyList == null || recyList.size() == 0) {
							recylerView.setVisiableBottom(true);
							recylerView.setCanLoadNofity("没有物品可以使用");
						}
						// The footer stays visible only past one page of rows. For example, 20
						// rows with hasMore false show the end notice, while 1 to 15 rows hide the
						// footer.
						if (recyList.size() > pageSize) {
							recylerView.setVisiableBottom(true);
							if (!hasMore) {
								recylerView.setCanLoadNofity("已经到底啦");
							}
						} else if (recyList.size() > 0) {
							recylerView.setVisiableBottom(false);
						}
						recylerView.notifyMoreFinish(hasMore);
					}

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						// A failed load-more rolls back the page so a retry requests the same
						// page.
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
						// The spinner is stopped here after either reply or error, so a stop that
						// only ran on success could not leave it running.
						if (loadingPop != null && loadingPop.isShowing()) {
							loadingPop.stop();
						}
					}
				});
	}

	/**
	 * Inflates the popup only on the first call and wires every clickable part to this fragment's
	 * onClick. The discount text, price text and send button start hidden.
	 */
	private void initPopView() {
		if (goodsPopView == null) {
			goodsPopView = LayoutInflater.from(getActivity()).inflate(
					R.layout.shop_goods_pop, null);
			imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);
			txtPopDiscount = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_discount_price);
			txtPopDiscount.setVisibility(View.GONE);
			// OR-ing the strike-through flag keeps any paint flags the view already has.
			txtPopDiscount.getPaint().setFlags(txtPopDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			txtPopIntro = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_intro);
			txtPopName = (TextView) goodsPopView.findViewById(R.id.txt_pop_name);
			txtPopPraise = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_praise);
			txtPopPrice = (TextView) goodsPopView
					.findViewById(R.id.txt_pop_price);
			txtPopPrice.setVisibility(View.GONE);
			btnPopAsk = (Button) goodsPopView.findViewById(R.id.btn_pop_askfor);
			btnPopAsk.setOnClickListener(this);
			btnPopBuy = (Button) goodsPopView.findViewById(R.id.btn_pop_buy);
			btnPopBuy.setOnClickListener(this);
			imgClose = (ImageView) goodsPopView.findViewById(R.id.img_close);
			imgClose.setOnClickListener(this);
			btnPopSend = (Button) goodsPopView.findViewById(R.id.btn_pop_send);
			btnPopSend.setVisibility(View.GONE);
			imgAdd = (ImageView) goodsPopView.findViewById(R.id.img_pop_add);
			imgAdd.setOnClickListener(this);
			imgMin = (ImageView) goodsPopView.findViewById(R.id.img_pop_min);
			imgMin.setOnClickListener(this);
			edtPopCount = (TextView) goodsPopView
					.findViewById(R.id.edt_pop_count);
		}

	}

	/**
	 * Fills the shared popup from recyList at position. The type argument selects buttons: 0 shows
	 * both, 1 shows buy only, 2 shows gift only, and any other value leaves them as they were. The
	 * PopupWindow is created once, focusable and full screen.
	 */
	protected void createPop(int type, int position) {
		goodsCount = 1;
		selectPos = position;
		goodsPrice = 0;
		if (goodsPop == null) {
			goodsPop = new PopupWindow(goodsPopView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			goodsPop.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.startBackground)));
			// An alpha of 180 out of 255 makes the backdrop mostly, but not fully, opaque.
			goodsPop.getBackground().setAlpha(180);
			goodsPop.setAnimationStyle(R.style.goodsPopStyle);
		}
		edtPopCount.setText("1");
		goodsPrice = recyList.get(position).sell_price;
		txtPopPrice.setText(goodsPrice + "嗅豆");

		txtPopIntro.setText(recyList.get(position).blessing);
		// The image is sized to a square of half the screen width minus 10, so a 1080 px wide
		// screen gives 530 by 530.
		Glide.with(this)
				.load("http://img.app.example"
						+ recyList.get(position).img_url)
				.override(
						(int) (Tools.getScreenWide(getActivity()) / 2.0f - 10),
						(int) (Tools.getScreenWide(getActivity()) / 2.0f - 10))
				.into(imgPopPic);
		txtPopName.setText(recyList.get(position).name);
		// A positive charm uses the raise text; zero or negative uses the lower text with the
		// absolute value, so -3 shows as 3.
		if (recyList.get(position).charm > 0) {
			txtPopPraise.setText("为对方增加" + recyList.get(position).charm + "个魅力值");
		} else {
			txtPopPraise.setText("减少对方"+Math.abs(recyList.get(position).charm)+"个魅力值");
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
		if (recyList == null) {
			recyList = new ArrayList<Bean_MyGoods.MyGoods>();
		}
		if (goodsListAdapter == null) {
			goodsListAdapter = new MyGoodsListAdapter(recyList, this);
		}
		// view comes from onCreateView, which runs before onActivityCreated calls this.
		recylerView = (LoadMoreRecyclerView) view
				.findViewById(R.id.recy_load_more);
		recylerView.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false));
		recylerView.setItemAnimator(new DefaultItemAnimator());
		recylerView.setAdapter(goodsListAdapter);
		recylerView.setAutoLoadMoreEnable(true);
		recylerView.setVisiableBottom(false);
		// Load-more stays off and the footer stays hidden until the first response decides
		// hasMore.
		recylerView.notifyMoreFinish(false);
		recylerView.setLoadMoreListener(this);

		goodsListAdapter
				.setOnItemClickLitener(new MyGoodsListAdapter.OnItemClickLitener() {

					@Override
					public void onSendClikc(View view, int position) {
						// Send taps open the popup in gift-only mode, and the gift button is then
						// relabelled.
						createPop(2, position);
						btnPopAsk.setText("赠送");
					}

					@Override
					public void onItemClick(View view, int position) {
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.recyclerview, container, false);
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void getData() {

	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getMyGoods();
	}

	@Override
	public void onClick(View v) {
		// Handles only the popup's controls; the buy button has no case and falls to default.
		switch (v.getId()) {
		case R.id.img_close:
			goodsPop.dismiss();
			break;
		case R.id.img_pop_min:
			// The quantity never drops below 1.
			goodsCount--;
			if (goodsCount < 1) {
				goodsCount = 1;
			}
			edtPopCount.setText(goodsCount + "");
			break;
		case R.id.img_pop_add:
			goodsCount++;
			// The quantity never goes above the stock the item's count shows.
			if (goodsCount > recyList.get(selectPos).count) {
				goodsCount = recyList.get(selectPos).count;
			}
			edtPopCount.setText(goodsCount + "");
			break;
		case R.id.btn_pop_askfor:
			// Request code 0 routes the picked contact to sendGoods in onActivityResult.
			startActivityForResult(
					new Intent(getActivity(), ContactsNewActivity.class)
							.putExtra("isAsk", true).putExtra("notify",
									"是否赠送好友礼物?"), 0);
			goodsPop.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Acts only on a non-null result. Request 0 gifts to the returned id, and request 1 carrying
	 * isBuy reloads from page 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == getActivity().RESULT_OK
					&& requestCode == 0) {
				String id = data.getStringExtra("id");
				sendGoods(id);
			}
			if (resultCode == getActivity().RESULT_OK
					&& requestCode == 1) {
				if (data.getBooleanExtra("isBuy", false)) {
					pageIndex = 1;
					getMyGoods();
				}
			}
		}
	}

	/**
	 * Posts the recipient id, the selected product, the token and the quantity shown in the
	 * popup's count text.
	 */
	protected void sendGoods(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", id);
		params.put("productid", recyList.get(selectPos).product_id);
		params.put("token", AppPrefrence.getToken(getActivity()));
		params.put("quantity", edtPopCount.getText().toString());
		PostTools.postData(
				"https://api.app.example/api/Member/?action=givegift", params,
				new PostCallBack() {

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("askfor" + response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getBoolean("status")) {
									new PostResultPop(getActivity(),
											recylerView, R.drawable.icon_right,
											jsonObject.getString("msg"), "")
											.showPop();
									// For example, a count of 3 with goodsCount 2 leaves 1 and
									// refreshes that row; reaching 0 or less removes the row
									// instead.
									recyList.get(selectPos).count -= goodsCount;
									if (recyList.get(selectPos).count > 0) {
										recylerView.notifyChange(selectPos);
									} else {
										recyList.remove(selectPos);
										recylerView.notifyRemove(selectPos);
									}
								} else {
									new PostResultPop(getActivity(),
											recylerView, R.drawable.icon_error,
											jsonObject.getString("msg"), "")
											.showPop();
								}
							} catch (Exception e) {
								// A body that is not JSON, or lacks status or msg, lands here and
								// shows the same network error as an empty body.
								new PostResultPop(getActivity(), recylerView,
										R.drawable.icon_error, "网络错误", "请检查网络后重试")
										.showPop();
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
}
