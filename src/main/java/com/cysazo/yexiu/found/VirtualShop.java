/*
 * Shows a shop of virtual goods priced in 嗅豆: a horizontal strip of categories and a two-column
 * list of hot goods, each loaded by a POST when the screen is created. Tapping buy or ask on a
 * goods card opens one reused full-screen popup built by createPop. The popup's item position,
 * count and unit price are stored in fields that yeClick, buyGoods, askForGoods and sendGoods read
 * later. A purchase goes from the popup's buy button to PayPopupWindow, then to OnSuccess and
 * buyGoods, which reopens the popup in send mode. Asking for or sending a gift first picks a
 * contact in ContactsNewActivity and completes in onActivityResult; the balance and discount are
 * re-read in every onResume.
 */
package com.cysazo.yexiu.found;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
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
import com.cysazo.yexiu.adapter.VirtualShopClassAdapter;
import com.cysazo.yexiu.adapter.VirtualShopGoodsAdapter;
import com.cysazo.yexiu.bean.Bean_ShopClass;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class VirtualShop extends BaseActivity implements Toolbar.OnMenuItemClickListener ,LoadMoreRecyclerView.LoadMoreListener,PayPopupWindow.OnPasswordDoneListener{

    /**
     * Categories shown in topClass; filled only by getGoodsClass and read by position when a
     * category is tapped.
     */
    private List<Bean_ShopClass.ShopClass> classList;
    /**
     * Goods backing the goods adapter; positions passed to createPop index into this list and stay
     * valid only while it is not reloaded.
     */
    private List<Bean_ShopGoods.GoodsList> goodsList;
    private Toolbar toolBar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RecyclerView topClass;
    private VirtualShopClassAdapter classAdapter;
    private VirtualShopGoodsAdapter shopGoodsAdapter;
    private Bean_ShopClass bean_ShopClass;
    private Bean_ShopGoods bean_ShopGoods;
    private LoadMoreRecyclerView listView;
    private FrameLayout imgMyGoods;
    private TextView txtAccount;
    private PopupWindow goodsPop;
    private ImageView imgPopPic;
    private TextView txtPopPrice;
    private TextView txtPopDiscount;
    private TextView txtPopIntro;
    private TextView txtPopName;
    private TextView txtPopPraise;
    private Button btnPopAsk;
    private Button btnPopBuy;
    private Button btnPopSend;
    private TextView edtPopCount;
    private View goodsPopView;
    /**
     * Index in goodsList of the item shown in the popup; buyGoods, askForGoods, sendGoods and the
     * ask button all read the item through it.
     */
    private int goodsPosition;
    private ImageView imgHasBuy;
    /**
     * Price multiplier as a fraction; 1 means no discount. onResume turns the stored percent into
     * this value, so 80 becomes 0.8f.
     */
    private float discount = 1;
    /**
     * Quantity chosen in the popup; createPop resets it to 1 and the minus button never lets it
     * drop below 1.
     */
    private int goodsCount=1;
    /**
     * Unit price of the selected item, copied from its sell_price in createPop; every total shown
     * or charged is derived from it.
     */
    private int goodsPrice = 0;
    private boolean isMine = false;
    private LinearLayout llPriceContent;
    private LoadingPop loadingPop;
    private PayPopupWindow payPopup;
    /**
     * Becomes true once the first goods request finishes, whether it succeeded or not, so a later
     * window-focus change does not start the loading indicator again.
     */
    private boolean goodsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getGoodsData, because that request's onAfter calls loadingPop,
        // which initView creates.
        setContentView(R.layout.virtual_shop);
        isMine = getIntent().getBooleanExtra("isMine",false);
        initView();
        initPopView();
        getGoodsData();
        getGoodsClass();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The indicator starts only once the window has focus, so it appears after the activity is
        // on screen. It does not start if the goods request has already finished.
        if(hasFocus&&!goodsLoaded)loadingPop.start();

    }

    /**
     * Last balance returned by the server; kept only for display in txtAccount.
     */
    private int account = 0;
    /**
     * Fetches the user's balance with the stored token and writes it into txtAccount with the
     * currency suffix. Nothing changes when the response is empty, the status is false or parsing
     * throws.
     */
    private void getUserAccount() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.shop.example/api/Member/?action=blance", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("account"+response);
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        if(object.getBoolean("status")){
                            // The "data" field must be an integer; any other type throws, and the
                            // catch below leaves the old balance text on screen.
                            account = object.getInt("data");
                            txtAccount.setText(account+"嗅豆");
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
     * Loads categories for the stored city id and appends them to classList. Each call appends, so
     * calling it twice would show duplicates.
     */
    private void getGoodsClass(){
        Map<String, String> params = new HashMap<>();
        params.put("siteid", AppPrefrence.getCityId(this));
        PostTools.postData("https://api.shop.example/api/product?action=categorylist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("class"+response);
                if(!TextUtils.isEmpty(response)){
                    // Gson maps the whole response; a body that is not JSON throws here and is not
                    // caught inside this callback.
                    bean_ShopClass = new Gson().fromJson(response, Bean_ShopClass.class);
                    if(bean_ShopClass!=null&&bean_ShopClass.status){
                        if(bean_ShopClass.data!=null)classList.addAll(bean_ShopClass.data);
                        classAdapter.notifyDataSetChanged();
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
     * Paging state for getGoodsData; a page shorter than pageSize means the server has no more
     * items.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Requests one page of hot goods. Page 1 replaces the list and later pages append; the page
     * size decides whether the list offers more.
     */
    private void getGoodsData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageindex", pageIndex+"");
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("pagesize", pageSize+"");
        PostTools.postData("https://api.shop.example/api/product?action=hot", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("goodsList"+response);
                if(!TextUtils.isEmpty(response)){
                    bean_ShopGoods = new Gson().fromJson(response, Bean_ShopGoods.class);
                    if(bean_ShopGoods!=null&&bean_ShopGoods.status){
                        if(pageIndex==1)goodsList.clear();
                        if(bean_ShopGoods.data!=null){
                            goodsList.addAll(bean_ShopGoods.data);
                            // With pageSize 10, a page of 7 items tells the list there is no more
                            // to load, while a page of exactly 10 leaves loading enabled.
                            if(bean_ShopGoods.data.size()<pageSize){
                                listView.notifyMoreFinish(false);
                            }else{
                                listView.notifyMoreFinish(true);
                            }
                        }else{
                            listView.notifyMoreFinish(false);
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
                // onAfter runs after success and failure alike, so the loading indicator is always
                // stopped once the request ends.
                goodsLoaded = true;
                if (loadingPop.isShowing())loadingPop.stop();
            }
        });
    }

    /**
     * Inflates the goods popup once and keeps references to its views; createPop fills them for
     * each item and the PopupWindow is built around this same view.
     */
    private void initPopView() {
        goodsPopView = LayoutInflater.from(this).inflate(R.layout.shop_goods_pop, null);

        llPriceContent = (LinearLayout) goodsPopView.findViewById(R.id.ll_price_content);
        imgPopPic = (ImageView) goodsPopView.findViewById(R.id.img_pop_pic);
        txtPopDiscount = (TextView) goodsPopView.findViewById(R.id.txt_pop_discount_price);
        // Adds the strike-through flag while keeping the existing paint flags, so this field shows
        // the original price crossed out next to the discounted one.
        txtPopDiscount.getPaint().setFlags(txtPopDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        txtPopIntro = (TextView) goodsPopView.findViewById(R.id.txt_pop_intro);
        txtPopName = (TextView) goodsPopView.findViewById(R.id.txt_pop_name);
        txtPopPraise = (TextView) goodsPopView.findViewById(R.id.txt_pop_praise);
        txtPopPrice = (TextView) goodsPopView.findViewById(R.id.txt_pop_price);
        btnPopAsk = (Button) goodsPopView.findViewById(R.id.btn_pop_askfor);
        btnPopBuy = (Button) goodsPopView.findViewById(R.id.btn_pop_buy);
        btnPopSend = (Button) goodsPopView.findViewById(R.id.btn_pop_send);
        edtPopCount = (TextView) goodsPopView.findViewById(R.id.edt_pop_count);
        //isHasBuy
        imgHasBuy = (ImageView) goodsPopView.findViewById(R.id.img_has_buy);
        // The bought marker starts hidden; only createPop type 0 shows it.
        imgHasBuy.setVisibility(View.GONE);

    }

    /**
     * Builds both lists, the toolbar, the item click handlers, the pay popup and the loading
     * indicator. The lists are created first because the adapters receive them here and later
     * calls only change their contents.
     */
    private void initView() {
        classList = new ArrayList<>();
        goodsList = new ArrayList<>();
        shopGoodsAdapter = new VirtualShopGoodsAdapter(goodsList, this);
        //toolbar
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
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle("");
        //class list
        topClass = (RecyclerView) findViewById(R.id.recy_shop_class);
        // Two rows scrolling horizontally, so categories fill column by column.
        topClass.setLayoutManager(new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.HORIZONTAL));
        topClass.setItemAnimator(new DefaultItemAnimator());
        classAdapter = new VirtualShopClassAdapter(this, classList);
        topClass.setAdapter(classAdapter);
        classAdapter.setOnItemClickLitener(new VirtualShopClassAdapter.OnItemClickLitener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // Opens the category page, passing its title and id taken from the tapped
                // position.
                Intent intent = new Intent(VirtualShop.this,VirtualShopClassDetial.class);
                intent.putExtra("title",classList.get(position).title);
                intent.putExtra("id",classList.get(position).id);
                startActivity(intent);
            }
        });
        //find view
        imgMyGoods = (FrameLayout) findViewById(R.id.img_my_goods);
        // Alpha 200 of 255 makes the floating goods button's background slightly transparent.
        imgMyGoods.getBackground().setAlpha(200);
        txtAccount = (TextView) findViewById(R.id.txt_account);
        //listView
        listView = (LoadMoreRecyclerView) findViewById(R.id.list_shop);
        // Two columns scrolling vertically. The bottom view and automatic loading are turned off
        // below, so onLoadMore does not fire on its own.
        listView.setLayoutManager(new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL));
        listView.setLoadMoreListener(this);
        listView.setAdapter(shopGoodsAdapter);
        listView.setVisiableBottom(false);
        listView.setAutoLoadMoreEnable(false);
        shopGoodsAdapter.setOnItemClickLitener(new VirtualShopGoodsAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, final int position) {
            }
        });
        shopGoodsAdapter.setOnButtonClickListener(new VirtualShopGoodsAdapter.OnButtonClickLitener() {
            @Override
            public void onBuyClick(View view, final int position) {
                // Only a logged-in user gets the buy popup; otherwise a snackbar offers a link to
                // the login screen.
                if (AppPrefrence.getIsLogin(VirtualShop.this)) createPop(1,position,false);
                else {
                    Tools.notifySnak(imgMyGoods, "登录之后才能进行购买", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShop.this, Login.class));
                        }
                    });
                }
            }

            @Override
            public void onAskClick(View view, int position) {
                if(AppPrefrence.getIsLogin(VirtualShop.this))createPop(2,position,false);
                else{
                    Tools.notifySnak(imgMyGoods, "登录之后才能向好友索要礼物","去登录",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShop.this, Login.class));
                        }
                    });
                }
            }

            @Override
            public void onCollect(View view, int position,boolean isCollect) {
                // The adapter reports the new collect state; true posts an add and false posts a
                // cancel. Both calls only log the response, so the card's state is never rolled
                // back.
                if(AppPrefrence.getIsLogin(VirtualShop.this)){
                    if(isCollect)addCollect(position);
                    else cancleCollect(position);
                }else{
                    Tools.notifySnak(imgMyGoods,"登录之后才能收藏商品","去登录",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShop.this,Login.class));
                        }
                    });
                }
            }
        });
        //pop
        if(payPopup==null){
            payPopup = new PayPopupWindow(this, "", txtAccount);
        }
        payPopup.setOnPasswordDoneListener(this);
        //加载中
        loadingPop = new LoadingPop(this,listView);
    }

    /**
     * Removes the item at pos from the user's collection by its product id. The response is only
     * logged.
     */
    protected void cancleCollect(int pos) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", goodsList.get(pos).id);
        params.put("user_id", AppPrefrence.getUserId(this));
        PostTools.postData("https://api.shop.example/api/product?action=cancelatt", params, new PostCallBack() {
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
     * Adds the item at pos to the user's collection, sending its id as kvalue together with the
     * fixed type and typeclass codes this endpoint takes. The response is only logged.
     */
    protected void addCollect(int pos) {
        Map<String, String> params = new HashMap<>();
        params.put("kvalue", goodsList.get(pos).id);
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("type", "5");
        params.put("typeclass", "3");
        PostTools.postData("https://api.shop.example/api/Party/?action=partyoperate", params, new PostCallBack() {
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

//    0 已购买直接赠送 1 购买 2 向别人索要
    protected void createPop(int type,int position,boolean isVisiable) {
        // Resetting the count and price first means a popup reopened for another item starts at
        // quantity 1.
        goodsCount = 1;
        goodsPrice = 0;
        // Created on first use and reused afterwards. Full-screen and focusable, over the
        // startBackground colour at alpha 180 of 255.
        if(goodsPop==null){
            goodsPop = new PopupWindow(goodsPopView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
            goodsPop.setBackgroundDrawable(new ColorDrawable(VirtualShop.this.getResources().getColor(R.color.startBackground)));
            goodsPop.getBackground().setAlpha(180);
            goodsPop.setAnimationStyle(R.style.goodsPopStyle);
        }
        goodsPosition = position;
        //数量
        edtPopCount.setText("1");
        goodsPrice = goodsList.get(position).sell_price;
        if(discount<1){
            // The displayed price is truncated to an int: price 150 at discount 0.8 shows 120, and
            // price 99 at 0.85 shows 84, since 84.15 drops its fraction.
            txtPopPrice.setText((int)(goodsPrice *discount)+"嗅豆");
            txtPopDiscount.setText(goodsPrice+"嗅豆");
        }else{
            txtPopPrice.setText(goodsPrice+"嗅豆");
        }
        txtPopIntro.setText(goodsList.get(position).blessing);
        // Loads the image at a square size of half the screen width minus 10 px; a 1080 px wide
        // screen gives 530 by 530.
        Glide
                .with(this)
                .load("http://img.shop.example"+goodsList.get(position).img_url)
                .override((int)(Tools.getScreenWide(this)/2f-10), (int) (Tools.getScreenWide(this)/2f-10))
                .into(imgPopPic);
        txtPopName.setText(goodsList.get(position).name);
        // Positive charm shows the increase text; zero and negative values take the else branch,
        // which shows the absolute value, so -3 shows 3.
        if(goodsList.get(position).charm>0){
            txtPopPraise.setText("为对方增加"+goodsList.get(position).charm+"个魅力值");
        }else{
            txtPopPraise.setText("减少对方"+Math.abs(goodsList.get(position).charm)+"个魅力值");
        }
        // Each case sets all four views and the price row, so nothing from a previous opening
        // carries over; a type outside 0 to 2 keeps the previous visibility.
        switch (type){
            case 0:
                btnPopAsk.setVisibility(View.GONE);
                btnPopBuy.setVisibility(View.GONE);
                btnPopSend.setVisibility(View.VISIBLE);
                imgHasBuy.setVisibility(View.VISIBLE);
                //数量布局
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
                llPriceContent.setVisibility(View.VISIBLE);
                break;
        }

        // Shown centred over the window, anchored to the toolbar only to get its window.
        goodsPop.showAtLocation(toolBar, Gravity.CENTER, 0 ,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause and resume are passed to the loading indicator only while it is showing.
        if(loadingPop!=null&&loadingPop.isShowing()){
            loadingPop.onResume();
        }
        // Runs on every resume, so the balance is refreshed after returning from top-up, login or
        // a purchase.
        if(AppPrefrence.getIsLogin(this))getUserAccount();
        // The stored value is a percent: 100 gives 1.0, which shows no crossed-out price, and 85
        // gives 0.85.
        discount = AppPrefrence.getUserDiscount(this) / 100f;
    }
    public void onPause() {
        super.onPause();
        if(loadingPop!=null&&loadingPop.isShowing()){
            loadingPop.onPause();
        }
    }
    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()){
            case R.id.img_close:
                goodsPop.dismiss();
                break;
            case R.id.ll_account:
                if(!AppPrefrence.getIsLogin(this)){
                    Tools.notifySnak(imgMyGoods,"登录之后才能进行充值","去登录",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShop.this, Login.class));
                        }
                    });
                }else{
                    startActivity(new Intent(this,MyXiuDou.class));
                }
                break;
            case R.id.img_pop_min:
                goodsCount--;
                // Clamps the count at 1, so pressing minus at 1 leaves the quantity and price
                // unchanged.
                if(goodsCount<1)goodsCount = 1;
                edtPopCount.setText(""+goodsCount);
                if(discount<1){
                    // Count and unit price multiply as ints before the float discount, and the
                    // result is truncated: 3 × 150 × 0.8 shows 360, with 450 crossed out.
                    txtPopPrice.setText((int)(goodsCount*goodsPrice *discount)+"嗅豆");
                    txtPopDiscount.setText(goodsCount*goodsPrice+"嗅豆");
                }else{
                    txtPopPrice.setText((int)(goodsCount*goodsPrice *discount)+"嗅豆");
                }
                break;
            case R.id.img_pop_add:
                // There is no upper limit on the count.
                goodsCount++;
                edtPopCount.setText(""+goodsCount);
                if(discount<1){
                    txtPopPrice.setText((int)(goodsCount*goodsPrice *discount)+"嗅豆");
                    txtPopDiscount.setText(goodsCount*goodsPrice+"嗅豆");
                }else{
                    txtPopPrice.setText((int)(goodsCount*goodsPrice *discount)+"嗅豆");
                }
                break;
            case R.id.btn_pop_buy:
                // Only sets the charged total and opens the password popup; the purchase request
                // starts in OnSuccess. Count 2 at 150 with discount 0.9 sets 270.
                payPopup.setPrice((int) (goodsPrice * discount * goodsCount) + "嗅豆");
                payPopup.showPop();
                // Closing the goods popup here means it only appears again when buyGoods succeeds
                // and reopens it in send mode.
                goodsPop.dismiss();
                break;
            case R.id.btn_pop_askfor:
                // Request code 0 marks an ask; the popup stays open until onActivityResult
                // receives a chosen contact and closes it.
                startActivityForResult(new Intent(this, ContactsNewActivity.class).putExtra("isAsk", true).
                        putExtra("goodsUrl","http://img.shop.example"+goodsList.get(goodsPosition).img_url), 0);
                break;
            case R.id.btn_pop_send:
                // Request code 1 marks a send. The popup closes right away, but goodsPosition and
                // the count text stay set for sendGoods.
                startActivityForResult(new Intent(this, ContactsNewActivity.class).putExtra("isAsk", true).
                        putExtra("notify","是否赠送好友礼物?"), 1);
                goodsPop.dismiss();
                break;
            case R.id.img_my_goods:
                // The owned-goods page needs login; the login prompt is anchored to the goods
                // list.
                if (AppPrefrence.getIsLogin(this)){
                    startActivity(new Intent(this, MyGoods.class));
                }
                else {
                    Tools.notifySnak(listView, "登录之后才能查看物品信息", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(VirtualShop.this, Login.class));
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        Tools.debug("moremoremore");
        listView.removeLoadming();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_theme_party, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens search with type 7. Returning false leaves the click available to other handlers.
        if(item.getItemId() == R.id.theme_search){
            Intent searchIntent = new Intent(this, SearchMain.class);
            searchIntent.putExtra("type", 7);
            startActivity(searchIntent);
        }
        return false;
    }

    @Override
    public void OnPasswordDone(String pwd) {

    }

    @Override
    public void OnSuccess() {
        buyGoods();
    }
    /**
     * Buys goodsCount units of the item at goodsPosition. The server computes the charge, since
     * only the id and quantity are sent.
     */
    private void buyGoods(){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("product_id", goodsList.get(goodsPosition).id);
        params.put("quantity",goodsCount+"");
        PostTools.postData("https://api.shop.example/api/product?action=goodsbuy", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("buyGoods"+response);
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        if(object!=null&&object.getBoolean("status")){
                            // After a successful purchase the popup reopens in type 0, offering to
                            // send the gift at once. The caller gets RESULT_OK with isBuy, and the
                            // balance is fetched again.
                            createPop(0,goodsPosition,true);
                            setResult(RESULT_OK,new Intent().putExtra("isBuy",true));
                            getUserAccount();
                        }else{
                            // Shows the server's msg. A response with no msg throws, and the catch
                            // below drops it without showing anything.
                            new PostResultPop(VirtualShop.this,toolBar,R.drawable.icon_error,object.getString("msg"),"").showPop();
                        }
                    } catch (Exception e) {
                    }
                }else{
                    new PostResultPop(VirtualShop.this,toolBar,R.drawable.icon_error,"购买出错","请检查网络后重试").showPop();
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
    public void OnFailer(String type) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
            if(requestCode==0&&resultCode==RESULT_OK){
                String id = data.getStringExtra("id");
                askForGoods(id);
                // The ask popup is kept open while the contact is picked and is closed only after
                // a contact is chosen.
                goodsPop.dismiss();
            }
            if(resultCode==RESULT_OK&&requestCode==1){
                String id = data.getStringExtra("id");
                sendGoods(id);
            }
        }
    }
    /**
     * Sends the selected item to the user id given. The quantity is read from the popup's count
     * text, which createPop reset to "1" when it reopened the popup after the purchase.
     */
    protected void sendGoods(String id){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",id);
        params.put("productid", goodsList.get(goodsPosition).id);
        params.put("token",AppPrefrence.getToken(this));
        params.put("quantity",edtPopCount.getText().toString());
        PostTools.postData("https://api.shop.example/api/Member/?action=givegift", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("askfor"+response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if(object.getBoolean("status")){
                            // Success and failure both show the server's msg, with a tick or error
                            // icon; an empty response shows a network error instead.
                            new PostResultPop(VirtualShop.this,listView, R.drawable.icon_right,object.getString("msg"),"").showPop();
                        }else{
                            new PostResultPop(VirtualShop.this,listView, R.drawable.icon_error,object.getString("msg"),"").showPop();
                        }
                    } catch (Exception e) {
                    }
                }else{
                    new PostResultPop(VirtualShop.this,listView, R.drawable.icon_error,"网络错误","请检查网络后重试").showPop();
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
     * Asks the user with the given id to give goodsCount units of the item at goodsPosition,
     * identifying the requester by the stored token.
     */
    private void askForGoods(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        params.put("donorid",id);
        params.put("productid", goodsList.get(goodsPosition).id);
        params.put("quantity",goodsCount+"");
        PostTools.postData("https://api.shop.example/api/Member/?action=adddemand", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (TextUtils.isEmpty(response)) {
                    new PostResultPop(VirtualShop.this,listView, R.drawable.icon_error,"网络错误","请检查网络后重试!").showPop();
                }else{
                    try {
                        JSONObject object = new JSONObject(response);
                        if(object!=null&&object.getBoolean("status")){
                            // On success a fixed confirmation is shown rather than the server's
                            // msg; on failure the server's msg is shown.
                            new PostResultPop(VirtualShop.this,listView, R.drawable.icon_right,"已告知对方","").showPop();
                        }else{
                            new PostResultPop(VirtualShop.this,listView, R.drawable.icon_error,object.getString("msg"),"").showPop();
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
}
