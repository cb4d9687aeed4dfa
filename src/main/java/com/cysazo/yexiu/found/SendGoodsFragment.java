/*
 * Shows a paged list of the gifts the user has sent, fetched from the server 15 records at a time,
 * and lets the user delete a record, give a record's gift again in a chosen quantity, or send a
 * new gift picked in another screen. Records build up in recyList, which the adapter shares, so
 * getGoodsDetial fills that one list in place while onLoadMore moves pageIndex forward and
 * failures move it back. The detail popup is inflated once in initPopView and reused by createPop,
 * which stores goodsPosition for rebackGoods. The fetch started in onAttach relies on initView
 * having created recyList and listView by the time its callbacks run.
 */
package com.cysazo.yexiu.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SendGoodsListAdapter;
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
 * LoadMoreListener supplies onLoadMore for paging, and OnClickListener receives the clicks of
 * every button in the gift popup.
 */
public class SendGoodsFragment extends Fragment implements LoadMoreRecyclerView.LoadMoreListener, View.OnClickListener {

    /**
     * Created once and passed to the adapter, then only cleared and appended to, so the adapter
     * always reads this same list object.
     */
    private List<Bean_GoodsDetial.GoodsDetial> recyList;
    private SendGoodsListAdapter goodsAdapter;
    private View view;
    private LoadMoreRecyclerView listView;
    private Bean_GoodsDetial bean_GoodsDetial;
    /**
     * pageIndex counts from 1; pageSize is both the requested page length and the count at which a
     * page is taken to be full.
     */
    private int pageIndex = 1, pageSize = 15;
    /**
     * True when the last page came back full, which means another page may exist.
     */
    private boolean hasMore;
    private LoadingPop loadingPop;
    /**
     * Index in recyList of the record shown in the popup, read later by rebackGoods.
     */
    private int goodsPosition;
    private View goodsPopView;
    private TextView txtPopIntro, txtPopName, txtPopPraise, txtPopDiscount;
    private Button btnPopAsk, btnPopBuy;
    private ImageView imgClose, imgMin, imgAdd, imgPopPic;
    private PopupWindow goodsPop;
    private TextView edtPopCount, txtPopPrice;
    /**
     * Quantity shown in the popup; createPop resets it to 1 and the minus button never lets it go
     * below 1.
     */
    private int goodsCount = 1;
    /**
     * Recipient for sendGift, stored when the send button of a row is tapped.
     */
    private String user_id;
    private AlertDialog.Builder alertDialog;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initPopView();
    }

    /**
     * Optional; while it is null, no loading spinner is shown.
     */
    public void setLoadingPop(LoadingPop loadingPop) {
        this.loadingPop = loadingPop;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetches only when nothing is loaded yet, so attaching again keeps the pages already
        // gathered instead of reloading them.
        if(recyList == null || recyList.size() == 0) {
            pageIndex = 1;
            getGoodsDetial();
        }
    }

    private void getGoodsDetial() {
        // The spinner is shown only for the first page; later pages rely on the list's own
        // load-more footer.
        if(loadingPop != null && !loadingPop.isShowing() && pageIndex == 1) {
            loadingPop.start();
        }
        // 请求送出的礼物记录
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("token", AppPrefrence.getToken(getActivity()));
        PostTools.postData("https://api.giftshop.example/api/Member/?action=giftdetail", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("goodsDetial" + response);
                if(!TextUtils.isEmpty(response)) {
                    bean_GoodsDetial = new Gson().fromJson(response, Bean_GoodsDetial.class);
                    if(bean_GoodsDetial != null && bean_GoodsDetial.status) {
                        // Page 1 replaces the whole list, while later pages append to it.
                        if(pageIndex == 1) {
                            recyList.clear();
                        }
                        if(bean_GoodsDetial.data != null) {
                            recyList.addAll(bean_GoodsDetial.data);
                            // With pageSize 15, a page of 15 items sets hasMore to true and a page
                            // of 9 sets it to false, which stops further loads.
                            if(bean_GoodsDetial.data.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore  = true;
                            }
                        } else {
                            hasMore = false;
                        }
                    }
                } else if(pageIndex > 1) {
                    // Moves back to the page that failed, so the next onLoadMore asks for that
                    // same page again.
                    pageIndex--;
                }
                if(recyList != null && recyList.size() != 0) {
                    // The bottom bar appears once the list holds at least pageSize items (size >
                    // 14); a shorter list fits on one page and gets no footer.
                    if(recyList.size() > pageSize - 1) {
                        listView.setVisiableBottom(true);
                        if(!hasMore) {
                            listView.setCanLoadNofity("已经到底啦");
                        }
                    }
                    listView.notifyMoreFinish(hasMore);
                } else {
                    // An empty list shows a notice that no gift has been sent yet, instead of a
                    // footer.
                    listView.setCanLoadNofity("还未送出过礼物");
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // A network error undoes the increment from onLoadMore in the same way, and the
                // footer is released with the unchanged hasMore.
                if(pageIndex > 1) {
                    pageIndex--;
                }
                listView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The isShowing check also covers later pages, for which no spinner was started.
                if(loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    /**
     * Resets the quantity, builds the PopupWindow on first use only, fills it from the record at
     * position, and shows it. It needs initPopView to have run first, because edtPopCount and the
     * other popup views are set there.
     */
    protected void createPop(int position) {
        goodsCount = 1;
        edtPopCount.setText("" + goodsCount);
        if(goodsPop == null) {
            goodsPop = new PopupWindow(goodsPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            goodsPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.startBackground)));
            // An alpha of 180 out of 255 makes the backdrop about 70% opaque, dimming the screen
            // behind the popup.
            goodsPop.getBackground().setAlpha(180);
            goodsPop.setAnimationStyle(R.style.goodsPopStyle);
        }
        goodsPosition = position;
        ImageTools.LoadImage(this, "http://img.giftshop.example" + recyList.get(position).img_url, imgPopPic);
        txtPopIntro.setText(recyList.get(position).remark);
        txtPopName.setText(recyList.get(position).name);
        if(recyList.get(position).charm > 0) {
            txtPopPraise.setText("为对方增加" + recyList.get(position).charm + "个魅力值");
        } else {
            txtPopPraise.setText("为对方增加" + recyList.get(position).charm + "个魅力值");
        }
        // The anchor view only supplies a window to attach to; Gravity.CENTER with zero offsets
        // puts the popup in the middle of the screen.
        goodsPop.showAtLocation(txtPopDiscount, Gravity.CENTER, 0, 0);
    }

    /**
     * The null guard inflates and binds the popup views once. The price and ask-for views are
     * hidden and the buy button is relabelled for giving, so the shop layout can be reused here;
     * every click goes to onClick.
     */
    private void initPopView() {
        if(goodsPopView == null) {
            goodsPopView  = LayoutInflater.from(getActivity()).inflate(R.layout.shop_goods_pop, null);
            imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);
            txtPopDiscount = (TextView) goodsPopView.findViewById(R.id.txt_pop_discount_price);
            // The strike-through flag is ORed in so that the paint flags already set are kept.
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
            btnPopBuy.setOnClickListener(this);
            edtPopCount = (TextView) goodsPopView.findViewById(R.id.edt_pop_count);
            imgClose = (ImageView) goodsPopView.findViewById(R.id.img_close);
            imgClose.setOnClickListener(this);
            imgMin = (ImageView) goodsPopView.findViewById(R.id.img_pop_min);
            imgMin.setOnClickListener(this);
            imgAdd = (ImageView) goodsPopView.findViewById(R.id.img_pop_add);
            imgAdd.setOnClickListener(this);
        }
    }

    private void initView() {
        if(recyList == null) {
            recyList = new ArrayList<>();
        }
        if(goodsAdapter == null) {
            goodsAdapter = new SendGoodsListAdapter(recyList, this);
        }
        // The list view is looked up and configured on each call, while the list and adapter
        // created above persist, so the footer state is rebuilt from the current size and hasMore.
        listView = (LoadMoreRecyclerView) view.findViewById(R.id.recy_load_more);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(goodsAdapter);
        // Same rule as after a fetch: the footer shows only when at least pageSize records are
        // held.
        listView.setVisiableBottom(recyList.size() > pageSize - 1);
        listView.notifyMoreFinish(hasMore);
        listView.setLoadMoreListener(this);
        goodsAdapter.setOnLongItemClickLitener(new SendGoodsListAdapter.OnLongItemClickLitener() {
            @Override
            public void onLongItemClick(View view, int position) {
                deletePop(position);
            }

            @Override
            public void onSendClick(View view, int position) {
                // The recipient is the user of the tapped record. It is kept in user_id until
                // onActivityResult passes the chosen product and quantity to sendGift.
                startActivityForResult(new Intent(getActivity(), SelectGoods.class), 0);
                user_id = recyList.get(position).user_id;
            }
        });
    }

    /**
     * Shows a confirmation popup; the server request is made only when the user confirms the
     * deletion.
     */
    protected void deletePop(int position) {
        DeletePop deletePop = new DeletePop(getActivity(), listView);
        deletePop.showPop();
        deletePop.setOnDeleteListener(new DeletePop.OnDeleteListener() {
            @Override
            public void onDeleteListener() {
                removeRecord(position);
            }
        });
    }

    protected void removeRecord(int position) {
        // 删除赠送记录
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(getContext()));
        // The record object is captured, not just its position, so the success path can find it
        // even if rows moved while the request was in flight.
        final Bean_GoodsDetial.GoodsDetial record = recyList.get(position);
        params.put("giftid", record.id);
        PostTools.postData("https://api.giftshop.example/api/Member/?action=delgift", params, new PostCallBack(){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if(!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if(object.getBoolean("status")) {
                            new PostResultPop(getContext(), listView, R.drawable.icon_right, object.getString("msg"), "").showPop();
                            // The record is looked up again when the server reports success, and
                            // it leaves the view and recyList at its current index if still held.
                            int index = recyList.indexOf(record);
                            if(index >= 0) {
                                listView.notifyRemove(index);
                                recyList.remove(index);
                            }
                        } else {
                            new PostResultPop(getContext(), listView, R.drawable.icon_error, object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON, or that lacks status or msg, shows the
                        // same network error as an empty response.
                        new PostResultPop(getContext(), listView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
                    }
                } else {
                    new PostResultPop(getContext(), listView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and then reused, so later calls return the same hierarchy,
        // including the list view that initView binds.
        if(view == null) {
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


    @Override
    public void onLoadMore() {
        // The page is advanced before the fetch; getGoodsDetial moves it back if the request fails
        // or returns an empty body.
        pageIndex++;
        getGoodsDetial();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                goodsPop.dismiss();
                break;
            case R.id.img_pop_min:
                // Example: at 1, a tap gives 0, which is reset to 1, so the displayed count stays
                // at 1.
                goodsCount--;
                if(goodsCount < 1) {
                    goodsCount = 1;
                }
                edtPopCount.setText(""+goodsCount);
                break;
            case R.id.img_pop_add:
                // No upper limit is applied here; the server receives whatever count was reached.
                goodsCount++;
                edtPopCount.setText(""+goodsCount);
                break;
            case R.id.btn_pop_buy:
                // The request is sent with the current count, and the popup closes at once without
                // waiting for the result.
                rebackGoods();
                goodsPop.dismiss();
                break;
        }
    }

    /**
     * Gives again the gift of the record last opened in the popup (goodsPosition, set in
     * createPop). It reuses that record's stored recipient, product and blessing, with the count
     * chosen in the popup.
     */
    private void rebackGoods() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", recyList.get(goodsPosition).user_id);
        params.put("productid", recyList.get(goodsPosition).product_id);
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("quantity", "" + goodsCount);
        params.put("remark", recyList.get(goodsPosition).blessing);
        PostTools.postData("https://api.giftshop.example/api/Member/?action=givegift", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("giveGift" + response);
                if(!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if(object.getBoolean("status")) {
                            new PostResultPop(getActivity(), listView, R.drawable.icon_right, object.getString("msg"), "").showPop();
                        } else {
                            new PostResultPop(getActivity(), listView, R.drawable.icon_error, object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                        new PostResultPop(getActivity(), listView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
                    }
                } else {
                    new PostResultPop(getActivity(), listView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return that carries data sends a gift; a cancelled or empty return does
        // nothing.
        if(data != null) {
            if(resultCode == Activity.RESULT_OK) {
                String proId = data.getStringExtra("productId");
                String count = data.getStringExtra("quantity");
                sendGift(proId, count);
            }
        }
    }

    /**
     * Sends the chosen product and quantity to the user_id stored by the last row tap. Success
     * shows a fixed confirmation, and failure shows the message the server returned.
     */
    private void sendGift(String productId, String quantity) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("productid", productId);
        params.put("quantity", quantity);
        params.put("token", AppPrefrence.getToken(getActivity()));
        PostTools.postData("https://api.giftshop.example/api/Member/?action=givegift", params, new PostCallBack(){
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("赠送礼物-----" + response);
                if(!TextUtils.isEmpty(response)) {
                    // Unlike the other callbacks, this parses with Gson into Bean_SimpleInfo and
                    // reads status and msg as fields.
                    Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
                    if(info.status) {
                        new PostResultPop(getActivity(), listView, R.drawable.icon_right, "赠送成功", "").showPop();
                    } else {
                        new PostResultPop(getActivity(), listView, R.drawable.icon_error, info.msg, "").showPop();
                    }
                } else {
                    new PostResultPop(getActivity(), listView, R.drawable.icon_error, "网络错误", "检查网络后重试").showPop();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }

}
