/*
 * Shows the user's gift messages (message list type 3) page by page, 15 at a time, in a
 * LoadMoreRecyclerView whose load-more callback raises pageIndex and calls getGoodsData again. An
 * empty or failed page rolls pageIndex back so the same page is asked for next time. A long press
 * deletes a message on the server and locally. A tap stores the row's user id in userId, then, for
 * type 6, offers to give that gift, or for type 7, offers to pick a gift in SelectGoods (sent from
 * onActivityResult) or to send a demand. sendGoods always sends to the last tapped userId.
 */
package com.cysazo.yexiu.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.GoodsMsgListAdapter;
import com.cysazo.yexiu.bean.Bean_GoodsMessage;
import com.cysazo.yexiu.dialog.AskGoodsConfirmPop;
import com.cysazo.yexiu.dialog.DeletePop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.MsgMangerPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.found.SelectGoods;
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

public class GoodsMessage extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener {


    private LoadMoreRecyclerView recyView;
    private Bean_GoodsMessage bean_GoodsMessage;
    private GoodsMsgListAdapter goodsMsgListAdapter;
    private DeletePop deletePop;
    private LoadingPop loadingPop;
    /**
     * The adapter is built on this same list, so changes here show after recyView is notified.
     */
    private List<Bean_GoodsMessage.MessageData> goodsList;
    private int pageIndex = 1;
    /**
     * Sent as the page size and compared with each page's row count to decide hasMore.
     */
    private int pageSize = 15;
    private boolean hasMore = false;
    /**
     * True until the first focus or until the request finishes; it keeps the spinner from starting
     * after the data has already arrived.
     */
    private boolean loadingPending = true;
    private AskGoodsConfirmPop askGoodsConfirmPop;
    private MsgMangerPop msgMangerPop;
    /**
     * Set on every row tap and read later by sendGoods, including from onActivityResult after
     * SelectGoods returns.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_title);
        initView();
        getGoodsData();
    }

    private void getGoodsData() {

        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        params.put("pageSize", pageSize + "");
        params.put("pageIndex", pageIndex + "");
        params.put("type", "3");
        PostTools.postData("https://api.app.example/api/message?action=msglist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("goodsMsg" + response);
                if (!TextUtils.isEmpty(response)) {
                    // The list is emptied for page 1 before parsing, so a page-1 response that
                    // fails the status check leaves it empty.
                    if (pageIndex == 1) {
                        goodsList.clear();
                    }
                    bean_GoodsMessage = new Gson().fromJson(response, Bean_GoodsMessage.class);
                    if (bean_GoodsMessage != null && bean_GoodsMessage.status) {
                        if (bean_GoodsMessage.data != null && bean_GoodsMessage.data.size() > 0) {
                            // Stores the id of the first row of page 1, the newest message.
                            if (pageIndex == 1) {
                                // The saved id is the first row's id from page 1, which the
                                // existing comment calls the newest message.
                                AppPrefrence.setGiftId(GoodsMessage.this, bean_GoodsMessage.data.get(0).id);
                            }
                            goodsList.addAll(bean_GoodsMessage.data);
                            // A full page of 15 rows sets hasMore true; a page of 7 rows sets it
                            // false.
                            if (bean_GoodsMessage.data.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        } else {
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
                    }
                    // The footer is shown only past 10 rows; there is no branch here that hides it
                    // again.
                    if (goodsList.size() > 10) {
                        recyView.setVisiableBottom(true);
                        if (!hasMore) {
                            recyView.setCanLoadNofity("已经到底啦");
                        }
                    }
                    recyView.notifyMoreFinish(hasMore);
                } else {
                    // Empty body: the increment from onLoadMore is undone, so from pageIndex 3 it
                    // goes back to 2 and the next load-more asks for 3 again; page 1 is never
                    // rolled back.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    recyView.notifyMoreFinish(hasMore);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // A failed request is rolled back the same way as an empty response.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                recyView.notifyMoreFinish(hasMore);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Cleared here too so a focus change after the response does not start the
                // spinner.
                loadingPending = false;
                if (loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    private void initView() {
        initTitle("礼物消息", "", -1);
        goodsList = new ArrayList<>();
        goodsMsgListAdapter = new GoodsMsgListAdapter(goodsList, this);

        goodsMsgListAdapter.setOnItemClickLitener(new GoodsMsgListAdapter.OnItemClickLitener() {
            @Override
            public void onItemLongClick(View view, final int position) {

                // One DeletePop is reused, and its listener is replaced on each long press so it
                // acts on the position just pressed.
                if (deletePop == null) {
                    deletePop = new DeletePop(GoodsMessage.this, recyView);
                }

                deletePop.showPop();
                deletePop.setOnDeleteListener(new DeletePop.OnDeleteListener() {
                    @Override
                    public void onDeleteListener() {
                        // deleteMsg runs before the local removal because it reads the message id
                        // at this position; the row is removed whatever the server answers.
                        deleteMsg(position);
                        goodsList.remove(position);
                        recyView.notifyRemove(position);
                    }
                });
            }

            @Override
            public void onItemClick(View view, final int position) {
                // Set before the type check, so a tap on any row changes the target of later
                // sendGoods calls.
                userId = goodsList.get(position).info.user_id;
                // Only type 6 and type 7 rows open a pop; other types only update userId.
                if (goodsList.get(position).type == 6) {
                    if (askGoodsConfirmPop == null) {
                        askGoodsConfirmPop = new AskGoodsConfirmPop(GoodsMessage.this, "", recyView);
                    }
                    askGoodsConfirmPop.setNotify("是否赠送礼物?");
                    askGoodsConfirmPop.setOnConfirmListener(new AskGoodsConfirmPop.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The stored quantity is turned into a string for the request.
                            sendGoods(goodsList.get(position).info.product_id, "" + goodsList.get(position).info.quantity);
                        }
                    });
                    askGoodsConfirmPop.showPop();
                } else if (goodsList.get(position).type == 7) {
                    if (msgMangerPop == null) {
                        msgMangerPop = new MsgMangerPop(GoodsMessage.this, recyView);
                    }
                    msgMangerPop.showPop();
                    msgMangerPop.setOnDeleteListener(new MsgMangerPop.OnDeleteListener() {
                        @Override
                        public void onDeleteListener() {
                            // Opens the gift picker; onActivityResult does not check this request
                            // code and sends whatever gift comes back with RESULT_OK.
                            startActivityForResult(new Intent(GoodsMessage.this, SelectGoods.class), 0);
                        }

                        @Override
                        public void onSendListener() {
                            // Asks the message's sender (donorid) for this row's product and
                            // quantity.
                            askForGoods(goodsList.get(position).info.user_id, goodsList.get(position).info.product_id, "" + goodsList.get(position).info.quantity);
                        }

                        @Override
                        public void onAskListener() {

                        }
                    });
                }

            }
        });

        recyView = (LoadMoreRecyclerView) findViewById(R.id.recy_load_more);
        recyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyView.setItemAnimator(new DefaultItemAnimator());
        recyView.setAdapter(goodsMsgListAdapter);
        recyView.setVisiableBottom(false);
        recyView.setAutoLoadMoreEnable(true);
        recyView.setLoadMoreListener(this);
        loadingPop = new LoadingPop(this, recyView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gift was picked in SelectGoods: send it to the selected user
        if (data != null && resultCode == RESULT_OK) {
            // Null extras are passed on as they are; sendGoods adds them to the request map
            // unchanged.
            String proId = data.getStringExtra("productId");
            String count = data.getStringExtra("quantity");
            sendGoods(proId, count);
        }
    }

    private void askForGoods(String id, String goodsId, String count) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppPrefrence.getToken(this));
        // The donor is the user who will be asked for the gift.
        map.put("donorid", id);
        map.put("productid", goodsId);
        map.put("quantity", "" + count);
        PostTools.postData("https://api.app.example/api/Member/?action=adddemand", map, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (TextUtils.isEmpty(response)) {
                    new PostResultPop(GoodsMessage.this, recyView, R.drawable.icon_error, "网络错误", "请检查网络后重试!").showPop();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null && jsonObject.getBoolean("status")) {
                            new PostResultPop(GoodsMessage.this, recyView, R.drawable.icon_right, "已告知对方", "").showPop();
                        } else {
                            // The failure pop shows the server's msg; a missing msg throws and the
                            // catch below drops it silently, so no pop appears.
                            new PostResultPop(GoodsMessage.this, recyView, R.drawable.icon_error, jsonObject.getString("msg"), "").showPop();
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

    protected void sendGoods(String proId, String count) {
        Map<String, String> map = new HashMap<>();
        // Recipient is the userId of the last tapped row, not a parameter of this method.
        map.put("user_id", userId);
        map.put("productid", proId);
        map.put("token", AppPrefrence.getToken(this));
        map.put("quantity", count);
        PostTools.postData("https://api.app.example/api/Member/?action=givegift", map, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("askfor" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Both outcomes show the server's msg, with only the icon differing; parse
                        // errors are swallowed with no pop.
                        if (jsonObject.getBoolean("status")) {
                            new PostResultPop(GoodsMessage.this, recyView, R.drawable.icon_right, jsonObject.getString("msg"), "").showPop();
                        } else {
                            new PostResultPop(GoodsMessage.this, recyView, R.drawable.icon_error, jsonObject.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    new PostResultPop(GoodsMessage.this, recyView, R.drawable.icon_error, "网络错误", "请检查网络后重试").showPop();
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

    private void deleteMsg(int position) {
        Map<String, String> params = new HashMap<>();
        // Reads the id at position, so it must run before the row is removed from goodsList.
        params.put("msgid", goodsList.get(position).id);
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.app.example/api/message?action=delmsg", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The response is only logged; the list was already changed by the caller.
                Tools.debug("delSys" + response);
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus while loadingPending is still true starts the spinner; onAfter
        // stops it if it is showing.
        if (hasFocus && loadingPending) {
            loadingPending = false;
            loadingPop.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a spinner that is showing gets the lifecycle calls; the null check covers calls
        // before initView.
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onPause();
        }
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
    }

    /**
     * Called by recyView when the user scrolls to the end with auto load-more enabled.
     */
    @Override
    public void onLoadMore() {
        // Incremented before the request, so the fetch asks for the next page. It is rolled
        // back if that request comes back empty.
        pageIndex++;
        getGoodsData();
    }
}
