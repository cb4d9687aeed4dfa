/*
 * Shows one category of virtual goods in a two-column staggered list, where the user can buy an
 * item, ask a friend for it, collect it or send it. Intent extras give the title and the category
 * id; onCreate builds the views, then the detail popup, then posts the first page request, whose
 * response fills the shared goods list. Tapping buy or ask on a card opens a reused detail popup
 * through createPop, which stores the item's index in goodsPosition; the later payment, purchase,
 * ask and send steps all read goods.get(goodsPosition) together with goodsCount. Buying goes
 * through PayPopupWindow, whose OnSuccess callback posts the purchase; asking and sending first
 * pick a contact in ContactsNewActivity and finish in onActivityResult.
 */
package com.cysazo.yexiu.found;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.VirtualShopGoodsAdapter;
import com.cysazo.yexiu.bean.Bean_ShopGoods;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PayPopupWindow;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.MyXiuDou;
import com.cysazo.yexiu.search.SearchMain;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;
import com.cysazo.yexiu.view.PasswordInputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/** 虚拟物品商店二级分类数据
 */

public class VirtualShopClassDetial extends BaseActivity implements Toolbar.OnMenuItemClickListener, LoadMoreRecyclerView.LoadMoreListener,PayPopupWindow.OnPasswordDoneListener {
    private Toolbar toolBar;
    private VirtualShopGoodsAdapter shopGoodsAdapter;
    private TextView txtTitle, txtAccount;
    private FrameLayout imgMyGoods;
    /**
     * Views inside the goods detail popup; they are bound once in initPopView and refilled by
     * createPop for each item shown.
     */
    private TextView txtPopIntro, txtPopDiscount, txtPopName, txtPopPrice, txtPopPraise,edtPopCount;
    private Button btnPopAsk, btnPopBuy,btnPopSend;
    private ImageView imgPopPic,imgHasBuy;
    private LinearLayout llPriceContent;
    /**
     * goodsPop is created lazily on the first createPop call and then reused, so its view
     * references stay valid across items.
     */
    private PopupWindow goodsPop,inputPop;
    private View goodsPopView,inputView;
    private LoadMoreRecyclerView goodsListView;
    private LoadingPop loadingPop;
    /**
     * Set in the page request's onAfter; onWindowFocusChanged reads it to decide whether the
     * loading indicator still needs to start.
     */
    private boolean goodsLoaded = false;
    private String title = "";
    private List<Bean_ShopGoods.GoodsList> goods;
    private Bean_ShopGoods bean_ShopGoods;
    /**
     * pageIndex 1 means the next response replaces the list instead of appending to it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * goodsCount is the quantity chosen in the popup (at least 1), goodsPrice the unit sell_price
     * of the item shown, and goodsPosition its index in goods, used by every later request.
     */
    private int goodsCount = 1, goodsPrice = 0, goodsPosition;
    /**
     * Price multiplier taken from the stored user discount divided by 100, so a stored 80 gives
     * 0.8; a value of 1 or more means no reduction is shown.
     */
    private float discount = 1;
    private String id = "";
    /**
     * Last balance parsed from the balance request, also written into txtAccount.
     */
    private int account = 0;
    private PayPopupWindow payPopup;
    private PasswordInputView edtPassword;
    private TextView txtInputPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView creates goods, the list view and loadingPop, which
        // getGoodsData and its callback use, and initPopView binds the popup views that createPop
        // later fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virtual_shop_class_detial);
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        initView();
        initPopView();
        getGoodsData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the loading indicator only when focus arrives while the first page is still
        // pending; if the response arrived first, goodsLoaded is already true and the indicator
        // never starts.
        if (hasFocus && !goodsLoaded){
            loadingPop.start();
        }
    }

    /**
     * Posts the current page of this category for the current user. On a successful status it
     * merges the result into goods and tells the list whether more pages may exist.
     */
    private void getGoodsData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageindex", pageIndex + "");
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("pagesize", pageSize + "");
        params.put("category", id);
        PostTools.postData("https://api.shop-service.example/api/product?action=find", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("goodsList" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_ShopGoods = new Gson().fromJson(response, Bean_ShopGoods.class);
                    if (bean_ShopGoods != null && bean_ShopGoods.status) {
                        // The first page replaces old content, so a reload does not duplicate
                        // items.
                        if (pageIndex == 1) {
                            goods.clear();
                        }
                        if (bean_ShopGoods.data != null) {
                            goods.addAll(bean_ShopGoods.data);
                            // A short page ends paging: with pageSize 10, a page of 7 items calls
                            // notifyMoreFinish(false), while exactly 10 keeps load-more enabled.
                            if (bean_ShopGoods.data.size() < pageSize) {
                                goodsListView.notifyMoreFinish(false);
                            } else {
                                goodsListView.notifyMoreFinish(true);
                            }
                        }else {
                            goodsListView.notifyMoreFinish(false);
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
                goodsLoaded = true;
                if (loadingPop.isShowing()){
                    loadingPop.stop();
                }
            }
        });
    }

    private void initInputView(){
        inputView = LayoutInflater.from(this).inflate(R.layout.shop_input_password_pop,null);
        txtInputPrice = (TextView) inputView.findViewById(R.id.txt_input_price);
        edtPassword = (PasswordInputView) inputView.findViewById(R.id.edt_password);
        edtPassword.setPasswordWidth(Tools.dip2px(this,8));
        edtPassword.setBorderWidth(1);
        edtPassword.setInputListener(new PasswordInputView.OnInputListener() {
            @Override
            public void onInputDone(String text) {
                Tools.toastMsg(VirtualShopClassDetial.this,text);
            }
        });
    }

    /**
     * Inflates the detail popup layout once and binds its views; the PopupWindow that shows it is
     * built later in createPop.
     */
    private void initPopView() {
        goodsPopView = LayoutInflater.from(this).inflate(R.layout.shop_goods_pop, null);
        imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);
        llPriceContent = (LinearLayout) goodsPopView.findViewById(R.id.ll_price_content);
        txtPopDiscount = (TextView) goodsPopView.findViewById(R.id.txt_pop_discount_price);
        // Adds the strike-through flag to the existing paint flags so the original price shows
        // crossed out next to the discounted one.
        txtPopDiscount.getPaint().setFlags(txtPopDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txtPopIntro = (TextView) goodsPopView.findViewById(R.id.txt_pop_intro);
        txtPopName = (TextView) goodsPopView.findViewById(R.id.txt_pop_name);
        txtPopPraise = (TextView) goodsPopView.findViewById(R.id.txt_pop_praise);
        txtPopPrice = (TextView) goodsPopView.findViewById(R.id.txt_pop_price);
        btnPopAsk = (Button) goodsPopView.findViewById(R.id.btn_pop_askfor);
        btnPopBuy = (Button) goodsPopView.findViewById(R.id.btn_pop_buy);
        edtPopCount = (TextView) goodsPopView.findViewById(R.id.edt_pop_count);
        btnPopSend = (Button) goodsPopView.findViewById(R.id.btn_pop_send);
        imgHasBuy = (ImageView) goodsPopView.findViewById(R.id.img_has_buy);
    }

    /**
     * Sets up the toolbar, the list with its adapter and card callbacks, the payment popup and the
     * loading indicator; goods is created here and shared with the adapter, so later responses
     * change it in place.
     */
    private void initView() {
        goods = new ArrayList<>();
        shopGoodsAdapter = new VirtualShopGoodsAdapter(goods, this);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.icon_back_gray);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.setOnMenuItemClickListener(this);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(title);
        imgMyGoods = (FrameLayout) findViewById(R.id.img_my_goods);
        // Alpha is on a 0 to 255 scale, so 200 leaves the floating button background slightly
        // see-through.
        imgMyGoods.getBackground().setAlpha(200);
        txtAccount = (TextView) findViewById(R.id.txt_account);
        goodsListView = (LoadMoreRecyclerView) findViewById(R.id.list_shop);
        // Two columns stacked vertically; cards of different heights fill each column
        // independently.
        goodsListView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        goodsListView.setLoadMoreListener(this);
        goodsListView.setAdapter(shopGoodsAdapter);
        goodsListView.setVisiableBottom(false);
        // Starts with load-more turned off until the first response shows whether a full page came
        // back.
        goodsListView.notifyMoreFinish(false);
        shopGoodsAdapter.setOnItemClickLitener(new VirtualShopGoodsAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        shopGoodsAdapter.setOnButtonClickListener(new VirtualShopGoodsAdapter.OnButtonClickLitener() {
            @Override
            public void onBuyClick(View view, int position) {
                if (!AppPrefrence.getIsLogin(VirtualShopClassDetial.this)){
                    Tools.notifySnak(imgMyGoods,"登录之后才能进行购买","去登录",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShopClassDetial.this,Login.class));
                        }
                    });
                }else {
                    // Type 1 opens the popup in buy mode: price row and buy button visible.
                    createPop(1,position);
                }
            }

            @Override
            public void onAskClick(View view, int position) {
                if (!AppPrefrence.getIsLogin(VirtualShopClassDetial.this)){
                    Tools.notifySnak(imgMyGoods,"登录之后才能向好友索要礼物","去登录",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShopClassDetial.this,Login.class));
                        }
                    });
                }else {
                    // Type 2 opens the popup in ask mode: only the ask button visible, no price.
                    createPop(2,position);
                }
            }

            @Override
            public void onCollect(View view, int position, boolean isCollect) {
                if (!AppPrefrence.getIsLogin(VirtualShopClassDetial.this)){
                    Tools.notifySnak(goodsListView,"登录之后才能收藏商品","去登录",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShopClassDetial.this,Login.class));
                        }
                    });
                }else {
                    // isCollect comes from the card and chooses between adding and removing the
                    // item from the user's collection.
                    if (isCollect){
                        collectGoods(position);
                    }else {
                        cancleCollect(position);
                    }

                }
            }
        });
        // The payment popup shows its result against txtAccount and reports back through
        // OnPasswordDone, OnSuccess and OnFailer.
        if (payPopup == null) {
            payPopup = new PayPopupWindow(this, "", txtAccount);
        }
        payPopup.setOnPasswordDoneListener(this);
        loadingPop = new LoadingPop(this,goodsListView);
    }

    /**
     * Removes the item at this list position from the user's collection; the response is only
     * logged.
     */
    protected void cancleCollect(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", goods.get(position).id);
        params.put("user_id", AppPrefrence.getUserId(this));
        PostTools.postData("https://api.shop-service.example/api/product?action=cancelatt", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug(response);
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
     * Adds the item to the user's collection; it reads the id from the last parsed response's data
     * rather than from goods, and the response is only logged.
     */
    protected void collectGoods(int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("kvalue", bean_ShopGoods.data.get(position).id);
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("type", "5");
        params.put("typeclass", "3");
        PostTools.postData("https://api.shop-service.example/api/Party/?action=partyoperate", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug(response);
            }
        });
    }

    /**
     * Fills and shows the detail popup for goods.get(position), with type choosing the buttons: 0
     * after a purchase (send button and bought badge), 1 buy, 2 ask; any other value keeps the
     * previous visibility. It resets quantity to 1 each time.
     */
    protected void createPop(int type, int position) {
        goodsCount = 1;
        goodsPrice = 0;
        if (goodsPop == null) {
            // Focusable and full-screen, so it takes input and covers the activity until
            // dismissed.
            goodsPop = new PopupWindow(goodsPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            goodsPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.startBackground)));
            // Dims the background to 180 of 255 alpha behind the centred popup content.
            goodsPop.getBackground().setAlpha(180);
            goodsPop.setAnimationStyle(R.style.goodsPopStyle);
        }
        goodsPosition = position;
        edtPopCount.setText("1");
        goodsPrice = goods.get(position).sell_price;
        // Discounted price is truncated to an int: a unit price of 150 with discount 0.8 shows 120
        // and a crossed-out 150.
        if (discount < 1) {// 有优惠
            txtPopPrice.setText((int)(goodsPrice * discount) + "嗅豆");
            txtPopDiscount.setText(goodsPrice + "嗅豆");
        } else {
            txtPopPrice.setText(goodsPrice + "嗅豆");
        }
        txtPopIntro.setText(goods.get(position).blessing);
        txtPopName.setText(goods.get(position).name);
        if (goods.get(position).charm > 0) {
            txtPopPraise.setText("为对方增加" + goods.get(position).charm + "个魅力值");
        } else {
            txtPopPraise.setText("为对方增加" + goods.get(position).charm + "个魅力值");
        }
        // Image is sized to half the screen width minus 10 px for both sides; on a 1080 px wide
        // screen that is 530 by 530.
        Glide.with(this).load("http://img.shop-service.example" + goods.get(position).img_url).override((int) (Tools.getScreenWide(this) / 2.0f - 10), (int) (Tools.getScreenWide(this) / 2.0f - 10)).into(imgPopPic);
        switch (type) {
            case 0:
                btnPopAsk.setVisibility(View.GONE);
                btnPopBuy.setVisibility(View.GONE);
                btnPopSend.setVisibility(View.VISIBLE);
                imgHasBuy.setVisibility(View.VISIBLE);
                llPriceContent.setVisibility(View.GONE);
                break;
            case 1:
                btnPopAsk.setVisibility(View.GONE);
                btnPopBuy.setVisibility(View.VISIBLE);
                btnPopSend.setVisibility(View.GONE);
                imgHasBuy.setVisibility(View.GONE);
                llPriceContent.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnPopAsk.setVisibility(View.VISIBLE);
                btnPopBuy.setVisibility(View.GONE);
                btnPopSend.setVisibility(View.GONE);
                imgHasBuy.setVisibility(View.GONE);
                llPriceContent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Anchored to the toolbar only to reach its window; the popup is centred on screen.
        goodsPop.showAtLocation(toolBar, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the loading indicator only while it is showing.
        if (loadingPop != null && loadingPop.isShowing()){
            loadingPop.onResume();
        }
        // Discount is reread on every resume, so a change made while away applies to the next
        // popup and price update.
        discount = AppPrefrence.getUserDiscount(this) / 100f;
        if (AppPrefrence.getIsLogin(this)){
            getUserAccount();
        }
    }

    /**
     * Posts the login token to the balance action; on a true status the integer data becomes the
     * new balance and is shown. An empty response, a false status or a parse failure leaves the
     * shown balance unchanged.
     */
    private void getUserAccount() {
        Map<String,String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.shop-service.example/api/Member/?action=blance", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("account" + response);
                if (!TextUtils.isEmpty(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")){
                            account = object.getInt("data");
                            txtAccount.setText(account + "嗅豆");
                        }
                    }catch (Exception e){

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

    @Override
    public void onPause() {
        super.onPause();
        if (loadingPop != null && loadingPop.isShowing()){
            loadingPop.onPause();
        }
    }

    /**
     * Handles clicks from the activity layout and from the popup layout, switching on the view id.
     */
    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()){
            case R.id.img_close:
                goodsPop.dismiss();
                break;
            case R.id.ll_account:
                if (!AppPrefrence.getIsLogin(this)){
                    Tools.notifySnak(goodsListView,"登录之后才能进行充值","去登录",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShopClassDetial.this,Login.class));
                        }
                    });
                }else {
                    startActivity(new Intent(this, MyXiuDou.class));
                }
                break;
            case R.id.img_pop_min:
                // Quantity never drops below 1: pressing minus at 1 gives 0, which is reset to 1.
                goodsCount -= 1;
                if (goodsCount < 1) {
                    goodsCount = 1;
                }
                edtPopCount.setText(goodsCount + "");
                if (discount < 1) {// 有优惠
                    // Total is count times unit price times discount, truncated: 2 x 150 x 0.8
                    // shows 240 with a crossed-out 300.
                    txtPopPrice.setText((int)(goodsCount * goodsPrice * discount) + "嗅豆");
                    txtPopDiscount.setText((goodsCount * goodsPrice) + "嗅豆");
                } else {
                    // With no discount the multiplier is normally 1, so this shows count times
                    // unit price.
                    txtPopPrice.setText((int)(goodsCount * goodsPrice * discount) + "嗅豆");
                }
                break;
            case R.id.img_pop_add:
                goodsCount += 1;
                edtPopCount.setText(goodsCount + "");
                if (discount < 1) {// 有优惠
                    txtPopPrice.setText((int)(goodsCount * goodsPrice * discount) + "嗅豆");
                    txtPopDiscount.setText((goodsCount * goodsPrice) + "嗅豆");
                } else {
                    txtPopPrice.setText((int)(goodsCount * goodsPrice * discount) + "嗅豆");
                }
                break;
            case R.id.btn_pop_buy:
                // Sets the same total the popup showed; the purchase itself is posted only when
                // PayPopupWindow reports success through OnSuccess.
                payPopup.setPrice((int)(goodsPrice*discount*goodsCount)+"嗅豆");
                payPopup.showPop();
                goodsPop.dismiss();
                break;
            case R.id.btn_pop_askfor:
                // Request code 0 marks an ask; onActivityResult sends the request to the chosen
                // contact and then closes the popup.
                startActivityForResult(new Intent(this,ContactsNewActivity.class).putExtra("isAsk",true).putExtra("goodsUrl","http://img.shop-service.example" + goods.get(goodsPosition).img_url),0);
                break;
            case R.id.btn_pop_send:
                // Request code 1 marks a gift; the popup is closed at once and onActivityResult
                // sends the gift to the chosen contact.
                startActivityForResult(new Intent(this,ContactsNewActivity.class).putExtra("isAsk",true).putExtra("notify","是否赠送好友礼物?"),1);
                goodsPop.dismiss();
                break;
            case R.id.img_my_goods:
                if (!AppPrefrence.getIsLogin(this)){
                    Tools.notifySnak(goodsListView,"登录之后才能查看物品信息","去登录",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShopClassDetial.this,Login.class));
                        }
                    });
                }else {
                    startActivity(new Intent(this,MyGoods.class));
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Only removes the load-more footer; pageIndex is not changed and no further page is
        // requested here.
        goodsListView.removeLoadming();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_theme_party, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.theme_search){
            Intent searchIntent = new Intent(this, SearchMain.class);
            searchIntent.putExtra("type", 7);
            startActivity(searchIntent);
        }
        // Returning false leaves the click open to other handlers even after the search screen
        // opens.
        return false;
    }

    @Override
    public void OnPasswordDone(String pwd) {

    }

    @Override
    public void OnSuccess() {
        buyGoods();
    }

    @Override
    public void OnFailer(String type) {

    }

    /**
     * Posts the purchase of goodsCount units of the item at goodsPosition. On a true status it
     * reopens the popup in send mode for the same item and refreshes the balance; on a false
     * status it shows the server message, and on an empty response a network error.
     */
    private void buyGoods(){
        Map<String,String> params = new HashMap<>();
        params.put("user_id",AppPrefrence.getUserId(this));
        params.put("product_id",goods.get(goodsPosition).id);
        params.put("quantity",goodsCount+"");
        PostTools.postData("https://api.shop-service.example/api/product?action=goodsbuy", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("buyGoods" + response);
                if (!TextUtils.isEmpty(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null && object.getBoolean("status")) {
                            // createPop resets goodsCount and the shown count to 1, so a later
                            // gift from this popup sends quantity 1.
                            createPop(0,goodsPosition);
                            getUserAccount();
                        }else {
                            new PostResultPop(VirtualShopClassDetial.this,toolBar, R.drawable.icon_error,object.getString("msg"),"").showPop();
                        }
                    }catch (Exception e){

                    }
                }else {
                    new PostResultPop(VirtualShopClassDetial.this,toolBar, R.drawable.icon_error,"购买出错","请检查网络后重试").showPop();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need a non-null result Intent and RESULT_OK; a cancelled contact pick does
        // nothing. The id extra is the chosen contact.
        if (data != null){
            if (requestCode == 0 && resultCode == RESULT_OK){
                String id = data.getStringExtra("id");
                askForGoods(id);
                goodsPop.dismiss();
            }
            if (resultCode == RESULT_OK && requestCode == 1){
                String id = data.getStringExtra("id");
                sendGoods(id);
            }
        }
    }

    /**
     * 赠送物品
     */
    protected void sendGoods(String id) {
        // user_id here is the receiving contact, not the current user, and the quantity is read
        // from the popup's count text rather than from goodsCount.
        Map<String,String> params = new HashMap<>();
        params.put("user_id",id);
        params.put("productid",goods.get(goodsPosition).id);
        params.put("token", AppPrefrence.getToken(this));
        params.put("quantity",edtPopCount.getText().toString());
        PostTools.postData("https://api.shop-service.example/api/Member/?action=givegift", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("askfor" + response);
                if (!TextUtils.isEmpty(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")){
                            // Shows the server message with a success or error icon depending on
                            // the returned status.
                            new PostResultPop(VirtualShopClassDetial.this,goodsListView, R.drawable.icon_right,object.getString("msg"),"").showPop();
                        }else {
                            new PostResultPop(VirtualShopClassDetial.this,goodsListView, R.drawable.icon_error,object.getString("msg"),"").showPop();
                        }
                    }catch (Exception e){

                    }

                }else {
                    new PostResultPop(VirtualShopClassDetial.this,goodsListView, R.drawable.icon_error,"网络错误","请检查网络后重试").showPop();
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
     * Posts a request asking the chosen contact (donorid) for goodsCount units of the item at
     * goodsPosition, authenticated by the user's token. A true status shows a fixed confirmation,
     * a false status the server message, and an empty response a network error.
     */
    private void askForGoods(String id) {
        Map<String,String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        params.put("donorid",id);
        params.put("productid",goods.get(goodsPosition).id);
        params.put("quantity",goodsCount+"");
        PostTools.postData("https://api.shop-service.example/api/Member/?action=adddemand", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (TextUtils.isEmpty(response)){
                    new PostResultPop(VirtualShopClassDetial.this,goodsListView, R.drawable.icon_error,"网络错误","请检查网络后重试!").showPop();
                }else {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object != null && object.getBoolean("status")){
                            new PostResultPop(VirtualShopClassDetial.this,goodsListView, R.drawable.icon_right,"已告知对方","").showPop();
                        }else {
                            new PostResultPop(VirtualShopClassDetial.this,goodsListView, R.drawable.icon_error,object.getString("msg"),"").showPop();
                        }
                    }catch (Exception e){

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
}
