/*
 * Shows a paged list of gift records for the product id passed in the launching intent, and lets
 * the user delete a record or send a gift back to its donor. onCreate builds the list, asks for
 * the first page and then inflates the gift popup. Each later page comes from onLoadMore, which
 * bumps pageIndex before calling the same fetch, whose callbacks set hasMore and stop the loading
 * popup. Deleting goes through a confirmation popup and a delete request. Sending opens a picker
 * activity for a result, keeps the donor id, and posts the chosen product and quantity when the
 * result comes back.
 */
package com.cysazo.yexiu.found;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.GoodsDetialListAdapter;
import com.cysazo.yexiu.bean.Bean_GoodsDetial;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
import com.cysazo.yexiu.dialog.DeletePop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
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

/**
 * @des 我的礼物详情页面
 */
public class MyGoodsDetial extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener {

    private LoadMoreRecyclerView listView;
    private GoodsDetialListAdapter goodsAdapter;
    /**
     * Backing list handed by reference to the adapter in initView; pages are appended here and
     * deletions remove from it, so replacing it with a new list object would detach the adapter.
     */
    private List<Bean_GoodsDetial.GoodsDetial> recyList;
    /**
     * id and title come from the intent extras; user_id holds the donor id of the row whose send
     * action was tapped last, and sendGift reads it later.
     */
    private String title, id, user_id;
    private LoadingPop loadingPop;
    /**
     * pageIndex starts at 1 and rises by one per onLoadMore; pageSize 15 is both sent to the
     * server and used to judge whether another page exists; goodsCount is the popup quantity, held
     * at 1 or more.
     */
    private int pageIndex = 1, pageSize = 15, goodsCount = 1;
    /**
     * hasMore turns false once a page brings fewer than pageSize items or none; firstPageDone is
     * set in onAfter, so later focus changes no longer start the loading popup.
     */
    private boolean hasMore, firstPageDone;

    private ImageView imgPopPic;
    private TextView txtPopDiscount, txtPopIntro, txtPopName, txtPopPraise,
            txtPopPrice, edtPopCount;
    private Button btnPopAsk, btnPopBuy;
    private View goodsPopView;
    private PopupWindow goodsPop;

    private AlertDialog.Builder alertDialog;

    private Bean_GoodsDetial bean_GoodsDetial;

    /**
     * Index into recyList of the row shown in the gift popup, set by createPop and read by
     * rebackGoods.
     */
    private int goodsPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates recyList, listView and loadingPop, which the fetch
        // callbacks and the focus, pause and resume handlers all use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detial);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        initView();
        getGoodsDetial();
        initPopView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the loading popup when the window gains focus while the first page is still
        // loading. The popup is created in initView, which runs before focus can arrive.
        if (hasFocus && !firstPageDone)
            loadingPop.start();
    }

    /**
     * Requests page pageIndex of gift records for the product id, with the type fixed at 1 and the
     * stored token.
     */
    private void getGoodsDetial() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productid", id);
        params.put("type", "1");
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.gifts.example/api/Member/?action=giftdetail", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("goodsDetial" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_GoodsDetial = new Gson().fromJson(response,
                            Bean_GoodsDetial.class);
                    // A null bean or a false status leaves the list and hasMore as they were, but
                    // the footer handling below still runs so the list view leaves its loading
                    // state.
                    if (bean_GoodsDetial != null && bean_GoodsDetial.status) {
                        // Only page 1 clears the list, so a first-page response replaces the rows
                        // instead of adding to them.
                        if (pageIndex == 1)
                            recyList.clear();
                        if (bean_GoodsDetial.data != null) {
                            recyList.addAll(bean_GoodsDetial.data);
                            // With pageSize 15, a page of 15 items sets hasMore true and allows
                            // another onLoadMore; a page of 9 sets it false.
                            if (bean_GoodsDetial.data.size() < pageSize)
                                hasMore = false;
                            else
                                hasMore = true;
                        } else
                            hasMore = false;
                    }
                }
                // The footer is shown only when more than five rows are held, and the end-of-list
                // notice is set only when no further page remains.
                if (recyList.size() > 5) {
                    listView.setVisiableBottom(true);
                    if (!hasMore) {
                        listView.setCanLoadNofity("已经到底啦");
                    }
                }
                listView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Undoes the increment from onLoadMore so the next scroll asks for the same page
                // again; for example, a failed page 3 returns pageIndex to 2, and the next load
                // requests 3. Page 1 stays at 1.
                if (pageIndex > 1)
                    pageIndex--;
                listView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after the request ends, whether it succeeded or not, so the loading popup
                // is always stopped.
                firstPageDone = true;
                if (loadingPop.isShowing())
                    loadingPop.stop();
            }
        });
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        // Dispatches clicks from the gift popup by view id; the minus button floors the quantity
        // at 1, and the plus button has no upper limit.
        switch (v.getId()) {
            case R.id.img_close:
                goodsPop.dismiss();
                break;
            case R.id.img_pop_min:
                goodsCount--;
                if (goodsCount < 1)
                    goodsCount = 1;
                edtPopCount.setText(goodsCount + "");
                break;
            case R.id.img_pop_add:
                goodsCount++;
                edtPopCount.setText(goodsCount + "");
                break;
            case R.id.btn_pop_buy:// 赠送
                rebackGoods();
                goodsPop.dismiss();
                break;
        }
    }

    /**
     * Reads the row at goodsPosition, so createPop must have run first to set it.
     */
    private void rebackGoods() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", recyList.get(goodsPosition).user_id);
        params.put("productid", "");
    }

    /**
     * 商品弹窗
     *
     * @param position
     */
    protected void createPop(int position) {
        // The quantity resets to 1 each time the popup opens; the PopupWindow is built once and
        // then reused, focusable and full screen, with its background alpha at 180 of 255.
        goodsCount = 1;
        if (goodsPop == null) {
            goodsPop = new PopupWindow(goodsPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            goodsPop.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.startBackground)));
            goodsPop.getBackground().setAlpha(180);
            goodsPop.setAnimationStyle(R.style.goodsPopStyle);
        }
        goodsPosition = position;
        // The image address is a fixed host prefix joined with the row's relative img_url.
        ImageTools.LoadImage(this, "http://img.gifts.example"
                + recyList.get(position).img_url, imgPopPic);
        txtPopIntro.setText(recyList.get(position).blessing);
        txtPopName.setText(recyList.get(position).name);
        if (recyList.get(position).charm > 0)
            txtPopPraise.setText("为对方增加" + recyList.get(position).charm + "个魅力值");
        else
            txtPopPraise.setText("为对方增加" + recyList.get(position).charm + "个魅力值");
        // The anchor view serves only to supply a window token; CENTER with zero offsets places
        // the popup in the middle of the screen.
        goodsPop.showAtLocation(txtPopDiscount, Gravity.CENTER, 0, 0);
    }

    private void initPopView() {
        // Inflated once in onCreate, before any createPop call can use these views; the price text
        // and ask button are hidden, and the buy button is relabelled for sending.
        goodsPopView = LayoutInflater.from(this).inflate(
                R.layout.shop_goods_pop, null);
        imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);
        txtPopDiscount = (TextView) goodsPopView
                .findViewById(R.id.txt_pop_discount_price);
        // OR-ing the strike-through flag into the current paint flags keeps the flags already set.
        txtPopDiscount.getPaint().setFlags(txtPopDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txtPopIntro = (TextView) goodsPopView.findViewById(R.id.txt_pop_intro);
        txtPopName = (TextView) goodsPopView.findViewById(R.id.txt_pop_name);
        txtPopPraise = (TextView) goodsPopView.findViewById(R.id.txt_pop_praise);
        txtPopPrice = (TextView) goodsPopView.findViewById(R.id.txt_pop_price);
        txtPopPrice.setVisibility(View.GONE);
        btnPopAsk = (Button) goodsPopView.findViewById(R.id.btn_pop_askfor);
        btnPopAsk.setVisibility(View.GONE);
        btnPopBuy = (Button) goodsPopView.findViewById(R.id.btn_pop_buy);
        btnPopBuy.setText("赠送");
        edtPopCount = (TextView) goodsPopView.findViewById(R.id.edt_pop_count);
    }

    /**
     * 初始化控件并给控件设置监听
     */
    private void initView() {
        initTitle(title, "", -1);
        // The null checks keep an existing list and adapter if initView runs again, so the
        // adapter's reference to the list stays valid.
        if (recyList == null)
            recyList = new ArrayList<Bean_GoodsDetial.GoodsDetial>();
        if (goodsAdapter == null)
            goodsAdapter = new GoodsDetialListAdapter(recyList, this);
        listView = (LoadMoreRecyclerView) findViewById(R.id.recy_load_more);
        listView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(goodsAdapter);
        listView.setVisiableBottom(false);
        // Passes false, the same call the fetch callbacks make with hasMore, before any response
        // has arrived.
        listView.notifyMoreFinish(false);
        listView.setLoadMoreListener(this);
        goodsAdapter.setOnLongItemClickLitener(new GoodsDetialListAdapter.OnLongItemClickLitener() {

            @Override
            public void onLongItemClick(View view, int position) {
                deletePop(position);
            }

            @Override
            public void onSendClick(View view, int position) {
                //选择要回赠给该礼物赠送者的礼物
                startActivityForResult(new Intent(MyGoodsDetial.this, SelectGoods.class), 0);
                // Set after the picker starts, but still before its result, because
                // onActivityResult runs later on the main thread.
                user_id = recyList.get(position).donor_id;
            }
        });
        // Created here so that onWindowFocusChanged, onPause and onResume find a non-null popup.
        loadingPop = new LoadingPop(this, listView);
    }


    /**
     * 显示删除弹窗
     *
     * @param position 要删除的view，所在的位置
     */
    protected void deletePop(final int position) {
        // A new confirmation popup per long press; the position captured is the row's index at the
        // moment of the press.
        DeletePop deletePop = new DeletePop(this, listView);
        deletePop.showPop();
        deletePop.setOnDeleteListener(new DeletePop.OnDeleteListener() {

            @Override
            public void onDeleteListener() {
                removeRecord(position);
            }
        });
    }

    protected void removeRecord(final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(this));
        // The record object is held rather than the index, so the success path can find its
        // current position with indexOf even if rows moved during the request.
        final Bean_GoodsDetial.GoodsDetial record = recyList.get(position);
        params.put("giftid", record.id);
        PostTools.postData("https://api.gifts.example/api/Member/?action=delgift", params, new PostCallBack() {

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
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // getBoolean and getString throw when a key is missing, which lands in the
                        // catch and shows the network-error popup.
                        if (object.getBoolean("status")) {
                            new PostResultPop(MyGoodsDetial.this,
                                    listView, R.drawable.icon_right,
                                    object.getString("msg"), "").showPop();
                            // The row leaves the screen and the list only after the server reports
                            // success, at its current index if still held. On failure the list is
                            // unchanged.
                            int index = recyList.indexOf(record);
                            if (index >= 0) {
                                listView.notifyRemove(index);
                                recyList.remove(index);
                            }
                        } else {
                            new PostResultPop(MyGoodsDetial.this,
                                    listView, R.drawable.icon_error,
                                    object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                        new PostResultPop(MyGoodsDetial.this, listView,
                                R.drawable.icon_error, "网络错误", "请检查网络后重试")
                                .showPop();
                    }
                } else {
                    new PostResultPop(MyGoodsDetial.this, listView,
                            R.drawable.icon_error, "网络错误", "请检查网络后重试")
                            .showPop();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause and resume to the loading popup only while it is showing.
        if (loadingPop.isShowing())
            loadingPop.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadingPop.isShowing())
            loadingPop.onResume();
    }

    public void getData() {

    }

    @Override
    public void onLoadMore() {
        // Increments first so getGoodsDetial sends the next page number; onError rolls the
        // increment back.
        pageIndex++;
        getGoodsDetial();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, since the picker started with code 0 is the only activity
        // started for a result.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection or a missing intent sends nothing.
        if (data != null && resultCode == RESULT_OK) {
            // Both extras are read as strings and put into the request as they are.
            String proId = data.getStringExtra("productId");
            String count = data.getStringExtra("quantity");
            sendGift(proId, count);
        }

    }

    private void sendGift(String productId, String quantity) {
        Map<String, String> params = new HashMap<String, String>();
        // The recipient is the donor stored by onSendClick, not the row at goodsPosition.
        params.put("user_id", user_id);
        params.put("productid", productId);
        params.put("quantity", quantity);
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.gifts.example/api/Member/?action=givegift", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("赠送礼物-----" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
                    // A success shows a fixed message; a failure shows the server's msg text.
                    if (info.status) {
                        new PostResultPop(MyGoodsDetial.this, listView,
                                R.drawable.icon_right, "赠送成功", "").showPop();
                    } else {
                        new PostResultPop(MyGoodsDetial.this, listView,
                                R.drawable.icon_error, info.msg, "").showPop();
                    }
                } else {
                    new PostResultPop(MyGoodsDetial.this, listView,
                            R.drawable.icon_error, "网络错误", "检查网络后重试").showPop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Only the base handler runs here, so a failed send shows no popup from this
                // class.
                super.onError(call, e);
            }
        });
    }
}
