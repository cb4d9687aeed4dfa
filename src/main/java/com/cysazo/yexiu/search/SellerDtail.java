/*
 * Shows one store's detail page and handles the actions a visitor can take on it. onCreate reads
 * the store id through initData, sets up the footprint list and its adapter, and then posts the
 * detail request. On success the response fills three shared lists: visitors, followers and
 * footprints. It then queues handler message 1, which builds the two avatar rows once their widths
 * are measured, and message 2, which resizes the footprint list and scrolls to the top. fillData
 * sets the texts, the favorite state and the banner. Every click goes through onClick, which
 * starts the favorite toggle, privilege, share, dial and map flows. The requesting flag and
 * currentUserPosition are state shared across these callbacks.
 */
package com.cysazo.yexiu.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.FootPrintAdapter;
import com.cysazo.yexiu.bean.Bean_FootPrint;
import com.cysazo.yexiu.bean.Bean_GetTicket;
import com.cysazo.yexiu.bean.Bean_SellerDetail;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
import com.cysazo.yexiu.bean.Bean_SliderPic;
import com.cysazo.yexiu.bean.Bean_VipRight;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.dialog.SelectMapPop;
import com.cysazo.yexiu.dialog.ShareSelectPage;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.ImageCycleView;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The activity is its own click listener, so the views wired in allClick, tv_address and the two
 * buttons inside the privilege dialog all arrive in onClick and are told apart only by view id.
 */
public class SellerDtail extends Activity implements View.OnClickListener {
    /**
     * @field act - 上下文
     */
    private Activity act;
    /**
     * @field iv_back - 返回按钮
     */
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    /**
     * @field iv_call - 电话按钮
     */
    @ViewInject(R.id.iv_call)
    private ImageView iv_call;
    /**
     * @field viewPager - 轮播图
     */
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    /**
     * @field cycleView - 广告轮播器自定义View
     */
    @ViewInject(R.id.top_pic)
    private ImageCycleView cycleView;
    
    /**
     * @field screenWidth - 屏幕宽度
     */
    private int screenWidth;
    /**
     * @field picHeight - 首页轮播图高度
     */
    private int picHeight;
    /**
     * @field llAddPhotoWidth - 商家到店linearlayout的宽度
     */
    private int llAddPhotoWidth;
    /**
     * @field llPhotoLayoutWidth - 单个头像布局的宽度
     */
    private int llPhotoLayoutWidth;
    /**
     * @field llAddPicWidth - 关注商家的linearlayout的宽度
     */
    private int llAddPicWidth;
    /**
     * @field imgPathList - 图片SliderPic集合
     */
    private List<Bean_SliderPic.SliderPic> imgPathList;
    
    /**
     * @field tv_seller_name - 商家名称和类型
     */
    @ViewInject(R.id.tv_seller_name)
    private TextView tv_seller_name;
    /**
     * @field tv_vip_right - 会员特权内容
     */
    @ViewInject(R.id.tv_vip_right)
    private TextView tv_vip_right;
    /**
     * @field tv_open_time - 开门时间和关门时间
     */
    @ViewInject(R.id.tv_open_time)
    private TextView tv_open_time;
    /**
     * @field tv_address - 商家地址
     */
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    /**
     * @field tv_people_number - 到店人数
     */
    @ViewInject(R.id.tv_people_number)
    private TextView tv_people_number;
    /**
     * @field tv_seller_introdution - 商家介绍
     */
    @ViewInject(R.id.tv_seller_introdution)
    private TextView tv_seller_introdution;
    /**
     * @field tv_footprint_number - 商家脚印数
     */
    @ViewInject(R.id.tv_footprint_number)
    private TextView tv_footprint_number;
    /**
     * @field tv_seller_detail - 商家详情
     */
    @ViewInject(R.id.tv_seller_detail)
    private TextView tv_seller_detail;
    /**
     * @field iv_share - 商家分享
     */
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    /**
     * @field ll_right - 会员特权
     */
    @ViewInject(R.id.ll_right)
    private LinearLayout ll_right;
    /**
     * @field iv_store - 收藏店铺
     */
    @ViewInject(R.id.iv_store)
    private ImageView iv_store;
    /**
     * @field ll_come - 到店
     */
    @ViewInject(R.id.ll_come)
    private LinearLayout ll_come;
    /**
     * @field ll_add_pic - 加关注
     */
    @ViewInject(R.id.ll_add_pic)
    private LinearLayout ll_add_pic;
    /**
     * @field ll_add_photo - 到店
     */
    @ViewInject(R.id.ll_add_photo)
    private LinearLayout ll_add_photo;
    /**
     * @field ll_foot_print - 脚印
     */
    @ViewInject(R.id.ll_foot_print)
    private LinearLayout ll_foot_print;
    /**
     * @field lv_footprint - 商家留下脚印
     */
    @ViewInject(R.id.lv_footprint)
    private ListView lv_footprint;
    /**
     * @field ll_leave_footprint - 我要留下脚印
     */
    @ViewInject(R.id.ll_leave_footprint)
    private LinearLayout ll_leave_footprint;
    /**
     * @field scrollView - 滚动控件
     */
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    /**
     * @field list - 脚印的bean
     */
    private List<Bean_FootPrint> list;
    /**
     * @field adapter - 脚印的适配器
     */
    private FootPrintAdapter adapter;
    /**
     * @field mHandler - handler
     */
    private Handler mHandler;
    /**
     * @field shareShopDetail - 分享的商店详情
     */
    private String shareShopDetail;
    /**
     * @field shareImgUrl - 分享的图片链接
     */
    private String shareImgUrl;
    /**
     * @field right - 会员特权的bean
     */
    private Bean_VipRight right;
    /**
     * @field dialog - 提示框
     */
    private Dialog dialog;
    /**
     * @field data - 商铺的详情
     */
    private Bean_SellerDetail.Data data;
    /**
     * @field shopName - 分享的店铺名称
     */
    private String shopName;
    /**
     * @field loading - 等待框
     */
    private LoadingPop loading;
    /**
     * @field shopid - 店铺id
     */
    private int shopid;
    /**
     * @field camePersonList - 到店头像的数据集合
     */
    private List<Bean_SellerDetail.Came> camePersonList;
    /**
     * @field sharePopupWindow - 分享窗口
     */
    private ShareSelectPage sharePopupWindow;
    /**
     * @field focusPersonList - 关注店铺头像数据集合
     */
    private List<Bean_SellerDetail.Came> focusPersonList;
    /**
     * @field isStore - 是否已收藏店铺，true--已收藏，false--未收藏
     */
    private boolean isStore;
    /**
     * @field selectMapPop - 地图选择控制Pop
     */
    private SelectMapPop selectMapPop;
    /**
     * @field currentUserPosition - 当前用户引用的位置头像位置
     */
    private int currentUserPosition;
    /**
     * @field telNumber - 商家的电话号码
     */
    private String telNumber;
    /**
     * Set at the start of getShopDetail and cleared in its onAfter; onWindowFocusChanged starts
     * the loading popup only while this is true.
     */
    private boolean requesting = false;
    /**
     * @field rl_bg - 提示框背景
     */
    private RelativeLayout rl_bg;
    /**
     * @field storeName - 店铺名称
     */
    private String storeName;
    private float mFirstPosition = 0.0F;
    private Boolean mScaling = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ViewUtils.inject, because the @ViewInject fields are
        // looked up in the inflated layout and every later use of them depends on that.
        setContentView(R.layout.seller_detail);
        ViewUtils.inject(this);
        act = this;
        // These lists must exist before the detail response arrives, because onResponse appends to
        // them with addAll rather than replacing them.
        imgPathList = new ArrayList<Bean_SliderPic.SliderPic>();
        camePersonList = new ArrayList<Bean_SellerDetail.Came>();
        focusPersonList = new ArrayList<Bean_SellerDetail.Came>();
        //动态设置宽度
        llPhotoLayoutWidth = dip2px(39);
        // The address view is wired here, and the rest of the clickable views are wired in
        // allClick; both go to the same onClick.
        tv_address.setOnClickListener(this);
        // initData sets shopid and creates the footprint list and adapter, so it must run before
        // getShopDetail(shopid) at the end of onCreate.
        initData();
        // The handler is built on the main thread and must exist before getShopDetail runs, since
        // the detail, favorite and unfavorite responses all post messages to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //填充到店和加关注的头像
                if(msg.what == 1){
                    // The width is read in a one-shot layout listener because it is not known
                    // until the next layout pass; every message 1 registers a fresh pair of
                    // listeners, and each one removes itself after its first call.
                    ViewTreeObserver vto = ll_add_photo.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ll_add_photo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            llAddPhotoWidth = ll_add_photo.getWidth();
                            //去当前宽度除以动态设定的宽度计算出每一行的控件个数
                            // Integer division drops the partial cell. For example, 360px / 78px
                            // (39dp at density 2) gives 4 avatars.
                            int number = llAddPhotoWidth/llPhotoLayoutWidth;
                            // setPersonPhoto clears the row and refills it, so repeated messages
                            // rebuild the row instead of appending to it.
                            setPersonPhoto(ll_add_photo, camePersonList,number);
                        }
                    });
                    ViewTreeObserver vto2 = ll_add_pic.getViewTreeObserver();
                    vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ll_add_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            llAddPicWidth = ll_add_pic.getWidth();
                            //去当前宽度除以动态设定的宽度计算出每一行的控件个数
                            int number = llAddPicWidth/llPhotoLayoutWidth;
                            setPersonPhoto(ll_add_pic, focusPersonList,number);
                        }
                    });
                }
                // Message 2 is sent right after message 1, once the footprint list has been filled
                // and the adapter notified, so the list is measured with its new rows before the
                // page is scrolled back to the top.
                if(msg.what == 2){
                    Tools.setListViewHeightBasedOnChildren(lv_footprint);
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        };
        if(imgPathList != null || camePersonList != null || focusPersonList != null || list != null){
            imgPathList.clear();
            camePersonList.clear();
            focusPersonList.clear();
            list.clear();
        }
        // shopid is -1 when the launching intent carried no shopid extra, and it is sent as is.
        getShopDetail(shopid);
        allClick();
    }

    /**
     * Converts dp to pixels with rounding to the nearest integer: 39dp at density 2.75 gives
     * 107.25 + 0.5 = 107.75, which truncates to 107.
     */
    public int dip2px( int dpValue){
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue*scale + 0.5f);
    }

    /**
     * @Description:初始化数据
     */
    private void initData(){
        loading = new LoadingPop(act,iv_back);
        loading.isReapt(false);
        //获取到了点击的商家id
        shopid = getIntent().getIntExtra("shopid", -1);
        list = new ArrayList<Bean_FootPrint>();
        // One dialog instance serves every privilege popup; showRightDialog replaces its content
        // view each time it is shown.
        dialog = new Dialog(this);  
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(adapter == null){
            // The adapter holds this same list instance, so later addAll or add(0, …) on list
            // followed by notifyDataSetChanged is how new footprints appear on screen.
            adapter = new FootPrintAdapter(this,list,AppPrefrence.getUserId(act),ll_leave_footprint);
        }
        lv_footprint.setAdapter(adapter);
        
    }
    
    /**
     * @Description:加载banner图片广告的viewpager
     */
    private void initViewPager() {
        // This is called only from fillData, and only when the store has album pictures;
        // displayImage later reuses the same width and height.
        screenWidth = Tools.getScreenWide(act);
        //图片宽高比为3:2
        picHeight = screenWidth * 2 / 3;  
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, picHeight);
        // imgPathList has just been filled by fillData, so the cycle view gets the full set of
        // slides here.
        cycleView.setImageResources(imgPathList, cycleViewListener);
        cycleView.setLayoutParams(params);
    }
    
    /**
     * @Description：获取会员特权的内容
     * @param id - 店铺id
     * @return void
     */
    private void getVipRightContent(int id){
        // On success the bean is kept in right before the dialog is shown; pickupVipRight later
        // reads right.data.id, so the pickup button only has data to send after this request has
        // succeeded.
        Map<String, String> params = new HashMap<String,String>();
        params.put("storeid", id+"");
        PostTools.postData("https://api.shop.example/api/Store?action=coupondetail", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取会员特权弹框内容--"+response);
                // An empty body is ignored without feedback; a status of false shows the server's
                // message as a toast and no dialog.
                if(!TextUtils.isEmpty(response)){
                    Gson gson = new Gson();
                    Bean_VipRight info = gson.fromJson(response, Bean_VipRight.class);
                    if(info != null){
                        if(info.status){
                            right = info;
                            showRightDialog();
                        }else{
                            Tools.toastMsg(act, info.msg);
                        }
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

        });
    }
    
    /**
     * @Description：获取商家的详情
     * @param id - 店铺id
     * @return void
     */
    private void getShopDetail(int id){
        // Raised before posting so that a focus change during the request starts the loading
        // popup.
        requesting = true;
        Map<String, String> params = new HashMap<String,String>();
        params.put("storeId", id+"");
        // The user id goes along with the store id, and the response's data.status is the value
        // fillData uses to set the favorite icon and isStore.
        params.put("user_id", AppPrefrence.getUserId(act));
        PostTools.postData("https://api.shop.example/api/Store?action=newhome", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("商家详情---"+response);
                if(!TextUtils.isEmpty(response)){
                    Gson gson = new Gson();
                    Bean_SellerDetail info = gson.fromJson(response, Bean_SellerDetail.class);
                    if(info != null && info.status){
                        // The lists are filled and the adapter notified before the two messages
                        // are sent, so the avatar rows and the list height are computed from the
                        // new data.
                        camePersonList.addAll(info.data.came);
                        focusPersonList.addAll(info.data.follow);
                        list.addAll(info.data.comment);
                        adapter.notifyDataSetChanged();
                        mHandler.sendEmptyMessage(1);
                        mHandler.sendEmptyMessage(2);
                        fillData(info);
                    }else{
                        Tools.toastMsg(act, "获取数据失败，请稍后重试!");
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
                // Clears the flag and stops the popup when the request ends, so a later focus
                // change does not restart it.
                requesting = false;
                if(loading != null && loading.isShowing()){
                    loading.stop();
                }
            }
        });
    }
    
    /**
     * @Description:全部的点击事件
     */
    private void allClick(){
        iv_back.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        ll_right.setOnClickListener(this);
        tv_seller_detail.setOnClickListener(this);
        ll_foot_print.setOnClickListener(this);
        ll_leave_footprint.setOnClickListener(this);
        iv_store.setOnClickListener(this);
        ll_come.setOnClickListener(this);
        ll_add_pic.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        lv_footprint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The click position indexes list directly because that list is the adapter's own
                // data; its CommentsID is sent to the detail screen as footprintid.
                Tools.debug("点击position---"+position+"----id----"+list.get(position).CommentsID);
                Intent intent = new Intent(act,FootPrintDetail.class);
                intent.putExtra("footprintid", list.get(position).CommentsID);
                startActivity(intent);
                Tools.debug("跳转到详情");
            }
        });
    }
    
    /**
     * @Description:填充数据
     */
    private void fillData(Bean_SellerDetail info){
        // Kept in a field so that the address tap can read coordinates later; until this runs,
        // data is null and onClick ignores address taps.
        data = info.data;
        storeName = data.store_name;
        shareShopDetail = data.store_detail;
        // The first album image becomes the share picture; a store with no album leaves
        // shareImgUrl unset.
        if(data.subalbums != null && data.subalbums.size() > 0){
            shareImgUrl = data.subalbums.get(0).original_path;
        };
        shopName = data.store_name;
        tv_seller_name.setText(data.store_name+"【"+data.categorys+"】");
        if(!TextUtils.isEmpty(data.privilegename)){
            tv_vip_right.setText(data.privilegename);
        }else{
            tv_vip_right.setText("暂无特权");
        };
        // Opening and closing times are joined with "--", for example "09:00--22:00".
        tv_open_time.setText(data.hours+"--"+data.houre);
        tv_address.setText(data.address);
        telNumber = data.storetel_no;
        // A status of 0 means not favorited, and -1 marks that the user has no avatar in the
        // follower row. Otherwise the user's index in the follow list is recorded so that
        // cancelShop can remove that avatar.
        if(data.status == 0){
            currentUserPosition = -1;
            iv_store.setImageResource(R.drawable.icon_store_empty);
            isStore = false;
        }else{
            currentUserPosition = getPhotoPosition(info.data.follow);
            iv_store.setImageResource(R.drawable.icon_store);
            isStore = true;
        }
        // Each album picture becomes a slide with click 0 and an empty link; onImageClick does
        // nothing either way.
        if(info.data.subalbums != null && info.data.subalbums.size() > 0){
            for(int i=0;i<info.data.subalbums.size();i++){
                Bean_SliderPic.SliderPic slide = new Bean_SliderPic.SliderPic();
                slide.img_url = info.data.subalbums.get(i).original_path;
                slide.click = 0;
                slide.link_url = "";
                imgPathList.add(slide);
            }
            initViewPager();
        }
        tv_people_number.setText(data.comecount+"人");
        tv_seller_introdution.setText(data.store_detail);
        // The count is written as plain digits because onActivityResult parses this text back into
        // an int to increment it.
        tv_footprint_number.setText(""+data.commentcount);
    }
    
    /**
     * Returns the index of the first follower whose user_id, turned into a string, equals the
     * stored user id; for example, user_id 42 matches the stored "42". Returns -1 when there is no
     * match or the list is empty.
     */
    private int getPhotoPosition(List<Bean_SellerDetail.Came> list){
        int index = -1;
        for(int i=0;i<list.size();i++){
            if(TextUtils.equals(list.get(i).user_id+"", AppPrefrence.getUserId(act))){
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * @Description:填充头像
     */
    private void setPersonPhoto(LinearLayout mView,List<Bean_SellerDetail.Came> list,int num){
        // Clears the row and inflates min(num, list.size()) avatars: with num 4 and 6 people it
        // shows 4, with num 0 the row stays empty, and avatar paths are appended to the image
        // host.
        mView.removeAllViews();
        for(int i=0;i<(num<list.size()?num:list.size());i++){
            View view = View.inflate(act, R.layout.photo, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
            ImageTools.LoadCircleImage(act, "http://img.shop.example"+list.get(i).avatar, imageView);
            mView.addView(view);
         }
    }
    /**
     * 广告轮播器自定义View的回调方法
     */
    private ImageCycleView.ImageCycleViewListener cycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {}
        @Override
        public void displayImage(String imageURL, FlushImageView imageView) {
            // override makes Glide size the image to the banner, for example 1080 by 720.
            Glide.with(SellerDtail.this).load("http://img.shop.example"+imageURL).override(screenWidth, picHeight).into(imageView);
        }
    };


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.tv_seller_detail:
            intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("title", "商家介绍");
            intent.putExtra("url", "https://api.shop.example/content/storedetail/"+shopid);
            startActivity(intent);
            break;
        case R.id.ll_foot_print:
            intent = new Intent(act,FootPrintList.class);
            intent.putExtra("shopid", shopid+"");
            startActivity(intent);
            break;
        case R.id.ll_come:
            intent = new Intent(this,ComePerson.class);
            intent.putExtra("type", 1);
            intent.putExtra("storeId", shopid);
            startActivity(intent);
            break;
        case R.id.ll_leave_footprint:
            // A guest gets a snackbar whose action opens Login, and the footprint form is not
            // opened.
            if(!AppPrefrence.getIsLogin(act)){
                  Tools.notifySnak(iv_back, "未登录不能发布脚印", "去登录",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SellerDtail.this,Login.class));
                    }
                });
                return;
            }
            intent = new Intent(this,LeaveFootPrint.class);
            intent.putExtra("id", shopid+"");
            // Request code 22 is the one onActivityResult checks before it takes the new footprint
            // from the result.
            startActivityForResult(intent, 22);
            break;
        case R.id.ll_add_pic:
            intent = new Intent(this,ComePerson.class);
            intent.putExtra("type", 2);
            intent.putExtra("storeId", shopid);
            startActivity(intent);
            break;
        // These two ids belong to views in the privilege dialog; showRightDialog sets this
        // activity as their listener, which is how they reach this switch.
        case R.id.iv_dialog_cancel:
            dialog.dismiss();
            break;
        case R.id.btn_pickup:
            // Uses the right bean from the last successful getVipRightContent; the dialog closes
            // whatever the pickup outcome is.
            pickupVipRight();
            dialog.dismiss();
            break;
        case R.id.iv_store:
            // isStore picks favorite or unfavorite; only the favorite path checks login, by
            // testing for an empty user id.
            if(!isStore){
                if(TextUtils.isEmpty(AppPrefrence.getUserId(act))){
                      Tools.notifySnak(iv_back, "未登录不能收藏店铺", "去登录",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(SellerDtail.this,Login.class));
                        }
                    });
                      return;
                }
                storeShop();
            }else{
                cancelShop();
            }
            break;
        case R.id.iv_share:
            Tools.debug("店铺分享---"+ shareShopDetail +"---图标链接---"+shareImgUrl);
            // A new popup is built on each tap with the current share fields; before the detail
            // response arrives, those fields have not been set.
            sharePopupWindow = new ShareSelectPage(act,shopName,"https://api.shop.example/content/store/"+shopid,shareShopDetail,shareImgUrl);
            sharePopupWindow.showPop();
            break;
        case R.id.ll_right:
            // The privilege content is requested only for a logged-in user; a guest gets a
            // snackbar that leads to Login.
            if(TextUtils.isEmpty(AppPrefrence.getUserId(act))){
                Tools.notifySnak(iv_back, "未登录不能查看特权", "去登录",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SellerDtail.this,Login.class));
                    }
                });
                return;
            }
            getVipRightContent(shopid);
            break;
        case R.id.iv_call:
            // A store with no phone number makes the call button do nothing.
            if(TextUtils.isEmpty(telNumber)){
                break;
            }
            // The number is trimmed and opened in the dialer with ACTION_DIAL, which shows it
            // there rather than calling directly.
            Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telNumber.trim()));
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialIntent);
            break;
        case R.id.tv_address:
            if(data == null){
                break;
            }
            // When both map packages are installed, a chooser popup is shown; it is created on the
            // first such tap with data's coordinates and then reused. When neither is installed, a
            // toast is shown. When exactly one is installed, it is opened directly.
            if(Tools.isInstallPackage("com.autonavi.minimap") && Tools.isInstallPackage("com.baidu.BaiduMap")){
                if(selectMapPop == null){
                    selectMapPop = new SelectMapPop(act, iv_back,data.longitude,data.latitude,data.district,data.store_name);
                }
                selectMapPop.showPop();
            }else if(!Tools.isInstallPackage("com.autonavi.minimap") && !Tools.isInstallPackage("com.baidu.BaiduMap")){
                Tools.toastMsg(act, "您的手机暂未安装地图");
            }else{
                if(Tools.isInstallPackage("com.autonavi.minimap")){//安装了高德地图
                    Tools.openGaode(data.longitude, data.latitude,data.district, data.store_name,act );
                }else if(Tools.isInstallPackage("com.baidu.BaiduMap")){//安装了百度地图
                    Tools.openBaidu(data.longitude, data.latitude,data.district, data.store_name, act);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * @Description:取消收藏商家
     */
    private void cancelShop(){
        // Sends the store id as kvalue with typeclass 1; on success the icon and isStore go back
        // to the not-favorited state, and the user's avatar is removed.
        Map<String, String> params = new HashMap<String,String>();
        params.put("kvalue", ""+shopid+"");
        params.put("user_id", AppPrefrence.getUserId(act));
        params.put("typeclass", "1");
        PostTools.postData("https://api.shop.example/api/Party/?action=cancelcollects", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("取消收藏商家---------"+response);
                if(!TextUtils.isEmpty(response)){
                    Gson gson = new Gson();
                    Bean_SimpleMsg info = gson.fromJson(response, Bean_SimpleMsg.class);
                    if(info.status){
                        new PostResultPop(SellerDtail.this,iv_back,R.drawable.icon_right,info.msg,"").showPop();
                        iv_store.setImageResource(R.drawable.icon_store_empty);
                        isStore = false;
                        // The row and the list are bounds-checked separately because the row shows
                        // at most as many avatars as fit its width, while focusPersonList holds
                        // every follower.
                        if(currentUserPosition >= 0 && currentUserPosition < ll_add_pic.getChildCount()){
                            ll_add_pic.removeViewAt(currentUserPosition);
                        }
                        if(currentUserPosition >= 0 && currentUserPosition < focusPersonList.size()){
                            focusPersonList.remove(currentUserPosition);
                        }
                        // Message 1 then rebuilds both avatar rows from the updated lists.
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

        });
    }
    /**
     * @Description:关注商家
     */
    private void storeShop(){
        // On success the user is put first in focusPersonList and in the row, and
        // currentUserPosition becomes 0, so a later cancelShop removes index 0.
        Map<String, String> params = new HashMap<String,String>();
        params.put("kvalue", ""+shopid+"");
        params.put("user_id", AppPrefrence.getUserId(act));
        params.put("type", "6");
        params.put("typeclass", "1");
        PostTools.postData("https://api.shop.example/api/Party/?action=partyoperate", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("收藏商家-----"+response);
                if(!TextUtils.isEmpty(response)){
                    Gson gson = new Gson();
                    Bean_SimpleMsg info = gson.fromJson(response, Bean_SimpleMsg.class);
                    if(info.status){
                        new PostResultPop(SellerDtail.this,iv_back,R.drawable.icon_right,info.msg,"").showPop();
                        iv_store.setImageResource(R.drawable.icon_store);
                        isStore = true;
                        View view = View.inflate(act, R.layout.photo, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
                        ImageTools.LoadCircleImage(act, "http://img.shop.example"+AppPrefrence.getPhoto(act), imageView);
                        currentUserPosition = 0;
                        // The stored user id is parsed as an int here; this path is reached only
                        // after onClick has checked that the id is not empty.
                        focusPersonList.add(0,new Bean_SellerDetail().new Came(Integer.parseInt(AppPrefrence.getUserId(act)), AppPrefrence.getPhoto(act)));
                        // This view is shown at once; the layout pass from the following message 1
                        // then rebuilds the row from focusPersonList.
                        ll_add_pic.addView(view,0);
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

        });
    }
    /**
     * @Description:领取会员特权
     */
    private void pickupVipRight() {
        // A non-member gets a snackbar, and no request is sent.
        if(!AppPrefrence.getIsVip(act)){
            Tools.notifySnak(iv_back, "只有会员才能领取，快去开通吧");
            return;
        }
        Map<String, String> params = new HashMap<String,String>();
        // right was set by the getVipRightContent success that opened this dialog, and its data.id
        // is the coupon id being claimed.
        Tools.debug("请求的特权id--->"+right.data.id);
        params.put("couponId", ""+right.data.id+"");
        params.put("user_id", AppPrefrence.getUserId(act));
        PostTools.postData("https://api.shop.example/api/coupon?action=pickcoupon", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("领取特权--->"+response);
                if(!TextUtils.isEmpty(response)){
                    Gson gson = new Gson();
                    Bean_GetTicket info = gson.fromJson(response, Bean_GetTicket.class);
                    // On success the returned ticket code and the store name are handed to the
                    // PickupRight screen; on failure the server's message is shown as a toast.
                    if(info.status){
                        Intent intent = new Intent(act,PickupRight.class);
                        intent.putExtra("shopName", shopName);
                        intent.putExtra("ticketCode", info.data.code);
                        startActivity(intent);
                    }else{
                        Tools.toastMsg(act, info.msg);
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

        });
    }

    /**
     * @Description:显示领取会员特权的弹窗
     */
    private void showRightDialog(){
        // Each call inflates a new view for the shared dialog; a background alpha of 150 out of
        // 255 makes it partly transparent.
        View view = View.inflate(this, R.layout.right_dialog, null);
        TextView tv_right_content = (TextView) view.findViewById(R.id.tv_right_content);
        ImageView iv_dialog_cancel = (ImageView) view.findViewById(R.id.iv_dialog_cancel);
        Button btn_pickup = (Button) view.findViewById(R.id.btn_pickup);
        RelativeLayout rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        rl_bg.getBackground().setAlpha(150);
        dialog.setContentView(view);
        tv_right_content.setText(right.data.pdetail);
        //领取按钮点击事件
        btn_pickup.setOnClickListener(this);
        //dialog参数设置
        Tools.setDialogParams(act, dialog,0.8f);
        //取消按钮点击事件
        iv_dialog_cancel.setOnClickListener(this);
        dialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share library first, whatever its request code, before the
        // footprint case is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 22 with extras is used: the new footprint goes to
        // the top of the list, and the counter text is parsed and incremented, for example from
        // "5" to "6", before the list is resized.
        if(data != null && resultCode == RESULT_OK && requestCode == 22){
            Bean_FootPrint addBean = (Bean_FootPrint) data.getSerializableExtra("addBean");
            list.add(0, addBean);
            int number = Integer.parseInt(tv_footprint_number.getText().toString());
            tv_footprint_number.setText((++number)+"");
            adapter.notifyDataSetChanged();
            Tools.setListViewHeightBasedOnChildren(lv_footprint);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The push manager gets a matching start and stop call from onResume and onPause, and the
        // loading popup is resumed or paused only while it is showing.
        XGPushManager.onActivityStarted(this);
        if(loading != null && loading.isShowing()){
            loading.onResume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
        if(loading != null && loading.isShowing()){
            loading.onPause();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading view is anchored to iv_back and started only once the window has focus, while
        // the detail request is in flight.
        if(hasFocus && requesting){
            // This can run more than once if the window regains focus while the detail request is
            // still pending.
            loading.start();
        }
    }
}
