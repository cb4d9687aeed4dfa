/*
 * Shows a user's profile, identified by the "user_id" intent extra, by posting a profile request
 * and filling the views from the JSON reply. It has two modes, chosen by comparing that id with
 * the stored signed-in id. The owner can change the avatar, background wall, labels and profile
 * text, and the reply also refreshes the locally stored profile fields. Visitors get like,
 * follow/unfollow, gift and chat actions. onCreate injects views, wires clicks in initView and
 * starts getPersonalInfo, whose reply fills the shared lists and posts a Handler message that
 * draws the follow-avatar rows once their layouts have widths. Picker and editor screens report
 * back through onActivityResult by request codes 1 to 5, which redraw labels, upload images, send
 * a gift or reload the profile.
 */
package com.cysazo.yexiu.mine;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
import com.cysazo.yexiu.chat.DemoHelper;
import com.cysazo.yexiu.chat.ui.ChatActivity;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.found.MyCircleActivity;
import com.cysazo.yexiu.found.MyGoods;
import com.cysazo.yexiu.found.SelectGoods;
import com.cysazo.yexiu.fragment.message.FollowMe;
import com.cysazo.yexiu.fragment.message.MyFollow;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.takephoto.ImageLoader;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.RadiusImageView;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 个人主页
 */
public class PersonalPage extends Activity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_edit)
    private ImageView iv_edit;
    @ViewInject(R.id.iv_pic_bg)
    private ImageView iv_pic_bg;
    @ViewInject(R.id.image_photo)
    private RadiusImageView image_photo;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_vip_flag)
    private ImageView iv_vip_flag;
    @ViewInject(R.id.tv_sex_age)
    private TextView tv_sex_age;
    @ViewInject(R.id.tv_like_number)
    private TextView tv_like_number;
    @ViewInject(R.id.tv_wealth_number)
    private TextView tv_wealth_number;
    @ViewInject(R.id.tv_xiu_number)
    private TextView tv_xiu_number;
    @ViewInject(R.id.tv_area)
    private TextView tv_area;
    @ViewInject(R.id.tv_signature)
    private TextView tv_signature;
    @ViewInject(R.id.tv_job)
    private TextView tv_job;
    @ViewInject(R.id.tv_hobby)
    private TextView tv_hobby;
    @ViewInject(R.id.iv_xiu_grade)
    private ImageView iv_xiu_grade;
    @ViewInject(R.id.tv_pay_attention)
    private TextView tv_pay_attention;
    @ViewInject(R.id.tv_send_message)
    private TextView tv_send_message;
    @ViewInject(R.id.tv_send_gift)
    private TextView tv_send_gift;
    @ViewInject(R.id.ll_add_label)
    private PredicateLayout ll_add_label;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewInject(R.id.ll_current_photo)
    private LinearLayout ll_current_photo;
    @ViewInject(R.id.ll_current_gift)
    private LinearLayout ll_current_gift;
    @ViewInject(R.id.ll_myGift)
    private LinearLayout ll_myGift;
    @ViewInject(R.id.ll_myAttention)
    private LinearLayout ll_myAttention;
    @ViewInject(R.id.ll_attention_me)
    private LinearLayout ll_attention_me;
    @ViewInject(R.id.ll_my_attention)
    private LinearLayout ll_my_attention;
    @ViewInject(R.id.ll_attentionMe)
    private LinearLayout ll_attentionMe;
    @ViewInject(R.id.tv_focus_number)
    private TextView tv_focus_number;
    @ViewInject(R.id.tv_concerned_number)
    private TextView tv_concerned_number;
    @ViewInject(R.id.iv_record)
    private ImageView iv_record;
    @ViewInject(R.id.tv_record_time)
    private TextView tv_record_time;

    /**
     * Comes from the "user_id" intent extra in initView. Comparing it with the stored signed-in id
     * decides owner or visitor mode throughout the class, and it is sent as the target id in every
     * request.
     */
    private String user_id;//用户id
    private LoadingPop loading;
    /**
     * The add-label button view. initTag inflates a fresh one each time, and addLabels appends it
     * after the labels only when its flag is 1.
     */
    private View additionView;
    /**
     * Filled by fillData from the comma-separated label string and replaced by the label editor
     * result. Its length drives addLabels.
     */
    private String[] labelArr;//标签
    /**
     * In fillData it receives the full avatar URL, and the big-photo viewer reads it. After a pick
     * with request code 2 it is replaced by the picked local paths, and the first path is
     * uploaded.
     */
    private List<String> photo;//上传头像的路径
    private List<String> pictureBg;//上传背景图片的路径
    private List<Bean_RegistInfo.User> myAttention;//我的关注
    private List<Bean_RegistInfo.User> attentionMe;//关注我的
    private String productId;//礼物id
    private String quantity;//礼物数量
    /**
     * Follow state as text: "0" means not followed, and the follow button sends any other value to
     * the unfollow call. It is also sent as the "id" parameter when unfollowing.
     */
    private String aidStr;//是否已经关注用户
    private String photoUrl;//用户头像
    private CheckBigPhoto checkBigPhoto;
    /**
     * Pixel width of one avatar cell, 45dp converted through dip2px. The follow rows divide their
     * own width by it to decide how many avatars fit.
     */
    private int llPhotoLayoutWidth;//单个头像所在布局的宽度
    private int myAttentionWidth,attentionMeWidth;
    /**
     * Receives message 1 from the profile reply and then defers drawing the two avatar rows until
     * layout has measured them.
     */
    private Handler mHandler;
    private String voicePlayPath = "";
    private MediaPlayer mediaPlayer;
    /**
     * True from a successful start of the voice clip until it completes or the user taps again. It
     * decides whether a tap starts or stops playback.
     */
    private boolean playState;
    /**
     * Order matters here: views are injected before initView uses them, the lists and handler
     * exist before the profile reply can arrive, and getPersonalInfo runs last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_page);

        ViewUtils.inject(this);

        initView();

        // The loading popup is anchored on tv_area and is only started later, in
        // onWindowFocusChanged, once the window can host it.
        loading = new LoadingPop(this, tv_area);
        loading.isReapt(true);
        
        // Created empty here so that the profile reply and setPersonPhoto can always clear and
        // read them without null checks.
        myAttention = new ArrayList<>();
        attentionMe = new ArrayList<>();
        photo = new ArrayList<>();
        pictureBg = new ArrayList<>();

        // Example: at a density of 2.0, 45 * 2.0 + 0.5 = 90.5, which truncates to 90 px per avatar
        // cell.
        llPhotoLayoutWidth = dip2px(45);//头像布局控件的宽度
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 is handled. It is sent after each successful profile load, once
                // myAttention and attentionMe have been refilled.
                if (msg.what == 1) {
                    // A one-time global layout listener waits until the row has a measured width,
                    // because getWidth returns 0 before layout.
                    ViewTreeObserver vto1 = ll_my_attention.getViewTreeObserver();
                    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so that later layout passes, including the ones caused
                            // by adding avatars, do not fire this again.
                            ll_my_attention.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            //获取布局的宽度
                            myAttentionWidth = ll_my_attention.getWidth();
                            // Example: a row 1080 px wide with 90 px cells fits 12 avatars. A row
                            // narrower than one cell gives 0, and nothing is drawn.
                            int number = myAttentionWidth / llPhotoLayoutWidth;//算一下屏幕内有几个头像所在布局
                            setPersonPhoto(ll_my_attention,myAttention,number);
                        }
                    });
                    ViewTreeObserver vto2 = ll_attention_me.getViewTreeObserver();
                    vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ll_attention_me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            //获取布局的宽度
                            attentionMeWidth = ll_attention_me.getWidth();
                            // Same calculation as for the "my follows" row, done on the "follows
                            // me" row with its own width.
                            int number = attentionMeWidth / llPhotoLayoutWidth;//算一下屏幕内有几个头像所在布局
                            setPersonPhoto(ll_attention_me,attentionMe,number);
                        }
                    });
                }
            }
        };
        // Runs even when user_id is empty; in that case the request is sent with an empty target.
        getPersonalInfo();
    }

    /**
     * Rebuilds the row from scratch and shows at most min(number, list size) entries. Example:
     * number 12 with 5 users shows 5; number 3 with 10 users shows the first 3.
     */
    private void setPersonPhoto(LinearLayout linearlayout, List<Bean_RegistInfo.User> list, int number) {
        linearlayout.removeAllViews();
        for(int i = 0;i<(number<list.size()?number:list.size());i++){
            // Entries whose user is null are skipped but still use up one of the allowed slots, so
            // fewer avatars than the limit may appear.
            if(list.get(i).user != null){
                View view = View.inflate(PersonalPage.this,R.layout.imagephoto,null);
                RadiusImageView img = (RadiusImageView) view.findViewById(R.id.img_select_photo);
                // The avatar value is a relative path that is appended to the image host prefix.
                // error(null) means a failed load shows no fallback image.
                Glide.with(PersonalPage.this).load("http://img.sample-app.example"+list.get(i).user.avatar).error(null).into(img);
                linearlayout.addView(view);
            }
        }
    }

    /**
     * Converts dp to pixels using the screen density. Adding 0.5 before the int cast rounds
     * positive values to the nearest pixel instead of truncating them.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView(){
        // When the extra is empty, only the back button gets a listener and a toast is shown, so
        // the other controls stay inert.
        user_id = getIntent().getStringExtra("user_id");

        iv_back.setOnClickListener(this);
        if(TextUtils.isEmpty(user_id)){
            Tools.toastMsg(this,"该用户不存在");
        }else{
            Tools.debug("个人主页id----"+user_id);

            // Visitor mode, where the signed-in id differs from the viewed id: the like state is
            // checked, the bottom action bar is shown, and the owner-only gift and follow sections
            // are hidden.
            if(!AppPrefrence.getUserId(PersonalPage.this).equals(user_id)){
                checkLike();
                ll_bottom.setVisibility(View.VISIBLE);
                tv_send_gift.setOnClickListener(this);
                tv_pay_attention.setOnClickListener(this);
                tv_send_message.setOnClickListener(this);

                ll_myGift.setVisibility(View.GONE);
                ll_myAttention.setVisibility(View.GONE);
                ll_attentionMe.setVisibility(View.GONE);
            }else{
                // Owner mode: iv_edit becomes the edit-profile icon and tapping the background
                // picks a new wall image. The bottom action bar is hidden.
                iv_edit.setImageResource(R.drawable.personal_edit);
                ll_bottom.setVisibility(View.GONE);
                iv_pic_bg.setOnClickListener(this);
                ll_myGift.setVisibility(View.VISIBLE);
                ll_myAttention.setVisibility(View.VISIBLE);
                ll_attentionMe.setVisibility(View.VISIBLE);
            }
            // These listeners are shared by both modes. onClick branches on owner or visitor where
            // behaviour differs, for example on iv_edit and image_photo.
            iv_edit.setOnClickListener(this);
            ll_myAttention.setOnClickListener(this);
            ll_attentionMe.setOnClickListener(this);
            ll_myGift.setOnClickListener(this);
            iv_record.setOnClickListener(this);
            image_photo.setOnClickListener(this);
        }


    }

    /**
     * 判断该用户是否已经被赞过
     */
    private void checkLike(){
        // Asks the server whether the signed-in user already likes this profile, sending the login
        // token and the target id.
        Map<String,String> params = new HashMap<>();
        params.put("token",AppPrefrence.getToken(this));
        params.put("user_id",user_id);
        PostTools.postData("https://api.sample-app.example/api/Member/?action=checklike", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("是否喜欢过该人---"+response);
                // An empty reply changes nothing, so the icon keeps its layout default.
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleInfo info = new Gson().fromJson(response,Bean_SimpleInfo.class);
                    // Already liked: the filled icon is shown and iv_edit's listener is removed so
                    // it cannot trigger clickLike again. Otherwise the empty icon is shown and the
                    // listener stays.
                    if(info.status){
                        iv_edit.setImageResource(R.drawable.icon_store);
                        iv_edit.setOnClickListener(null);
                    }else{
                        iv_edit.setImageResource(R.drawable.icon_store_empty);
                    }
                }
            }

        });
    }

    /**
     * 获取个人主页信息
     */
    private void getPersonalInfo(){
        Tools.debug("个人主页的id---"+user_id);
        Map<String,String> params = new HashMap<>();
        // duser_id is the viewer's own id and user_id is the profile being viewed. The reply's aid
        // follow state is relative to the viewer.
        params.put("duser_id",AppPrefrence.getUserId(PersonalPage.this));
        params.put("user_id",user_id);
        PostTools.postData("https://api.sample-app.example/api/account/?action=userinfo", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            // Runs after the request finishes. Clearing isFirst stops onWindowFocusChanged from
            // starting the loading popup after data has already arrived, and the popup is stopped
            // if it is showing.
            @Override
            public void onAfter() {
                super.onAfter();
                isFirst = false;
                if(loading != null && loading.isShowing()){
                    loading.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取个人主页信息---"+response);
                // Only a non-empty reply whose status is true and whose data is non-null updates
                // the page. Any other reply leaves the current content unchanged.
                if(!TextUtils.isEmpty(response)){
                    Bean_RegistInfo info = new Gson().fromJson(response,Bean_RegistInfo.class);
                    if(info.status && info.data!=null){

                        // A non-empty voice path shows the play control and keeps the path for
                        // playVoiceListener. Otherwise the play control and its duration label are
                        // hidden.
                        if(!TextUtils.isEmpty(info.data.voice_introduce)){
                            voicePlayPath = info.data.voice_introduce;
                            iv_record.setVisibility(View.VISIBLE);
                            tv_record_time.setVisibility(View.VISIBLE);
                        }else{
                            iv_record.setVisibility(View.GONE);
                            tv_record_time.setVisibility(View.GONE);
                        }
                        // The lists are cleared before refilling, so a reload after editing the
                        // profile (request code 5) replaces the avatars instead of appending
                        // duplicates.
                        myAttention.clear();
                        attentionMe.clear();
                        if(info.data.myattention != null && info.data.myattention.size()>0){
                            myAttention.addAll(info.data.myattention);//我的关注
                        }
                        if(info.data.attentionbymy != null && info.data.attentionbymy.size()>0){
                            attentionMe.addAll(info.data.attentionbymy);//已关注我
                        }

                        // Sent before fillData, but the listeners it installs only fire on the
                        // next layout pass, by which time both lists are filled.
                        mHandler.sendEmptyMessage(1);
                        // Skips updating views when the activity is already finishing because the
                        // reply arrived after the user left.
                        if (!isFinishing()) {
                            fillData(info.data);
                        }
                    }
                }
            }

        });
    }

    protected void fillData(Bean_RegistInfo.DetailData data) {
        // Background and avatar paths are relative and are appended to the image host prefix. The
        // full avatar URL is kept for the big-photo viewer.
        Glide.with(this).load("http://img.sample-app.example"+data.msn).error(null).into(iv_pic_bg);
        Glide.with(this).load("http://img.sample-app.example"+data.headUrl).error(null).into(image_photo);
        photoUrl = "http://img.sample-app.example"+data.headUrl;
        photo.add(photoUrl);
        if(data.is_vip){
            tv_name.setTextColor(getResources().getColor(R.color.red));
            iv_vip_flag.setVisibility(View.VISIBLE);
        }else{
            tv_name.setTextColor(getResources().getColor(R.color.white));
            iv_vip_flag.setVisibility(View.GONE);
        }
        tv_name.setText(data.nick_name);

        // Example: "a,b" becomes ["a","b"], a single "a" becomes ["a"], and empty or null becomes
        // a zero-length array, so initTag and the label editor always get a non-null array.
        // String.split also drops trailing empty pieces, so "a," gives ["a"].
        if(!TextUtils.isEmpty(data.lable)){
            if(data.lable.contains(",")){
                labelArr = data.lable.split(",");
            }else{
                labelArr = new String[]{data.lable};
            }
        }else {
            labelArr = new String[0];
        }

        // Visitor: labels are drawn without the add button (flag 2), and the follow button text
        // comes from aid, where 0 means not followed.
        if(!AppPrefrence.getUserId(PersonalPage.this).equals(user_id)){
            initTag(2);

            // aid is kept as text so onClick can compare it with "0" and cancelFocusPerson can
            // send it as the relation id.
            aidStr = data.aid+"";
            if(data.aid != 0){
                tv_pay_attention.setText("取消关注");
            }else {
                tv_pay_attention.setText("加关注");
            }
        }else{
            // Owner: labels are drawn with the add button (flag 1), the gift strip and follow
            // counts are filled, and the stored local profile is refreshed.
            initTag(1);

            //填充礼物view
            ll_current_gift.removeAllViews();
            // The gift strip is emptied first, then one image is added per gift. A null gift list
            // leaves it empty.
            if(data.giftlist != null){
                for(int i = 0;i<data.giftlist.size();i++){
                    View view = View.inflate(this,R.layout.gift_imageview,null);
                    ImageView img = (ImageView) view.findViewById(R.id.gift_imgView);
                    Glide.with(this).load("http://img.sample-app.example"+data.giftlist.get(i).img_url).error(null).into(img);
                    ll_current_gift.addView(view);
                }
            }

            //定义个人关注
            tv_concerned_number.setText(data.myCount+"人");
            // countMy fills the "follows me" count and myCount the "my follows" count.
            // updateLocalInfo stores the same two fields under matching names.
            tv_focus_number.setText(data.countMy+"人");
            updateLocalInfo(data);
        }

        // Replaces a null constellation with "" so the sex/age line does not show the text "null".
        if(data.constellation == null){
            data.constellation = "";
        }

        tv_sex_age.setText(data.sex+"   "+data.age+"   "+data.constellation);
        tv_like_number.setText(data.popcount+"");
        tv_wealth_number.setText(data.total_consume_point+"");
        tv_xiu_number.setText(data.id);
        // Grades 1 to 5 each map to one level badge. Any other grade leaves the badge background
        // unchanged.
        if(data.grade == 1){
            iv_xiu_grade.setBackgroundResource(R.drawable.icon_level_yeyouke);
        }else if(data.grade == 2){
            iv_xiu_grade.setBackgroundResource(R.drawable.icon_level_xiaoyexia);
        }else if(data.grade == 3){
            iv_xiu_grade.setBackgroundResource(R.drawable.icon_level_yetangzhu);
        }else if(data.grade == 4){
            iv_xiu_grade.setBackgroundResource(R.drawable.icon_level_yezhangmen);
        }else if(data.grade == 5){
            iv_xiu_grade.setBackgroundResource(R.drawable.icon_level_yemengzhu);
        }
        // Province and city are joined with no separator.
        tv_area.setText(data.provice+data.city);
        tv_signature.setText(data.signature);
        tv_job.setText(data.job);
        tv_hobby.setText(data.hobby);

        // Tapping the album strip opens the circle screen for this user in both modes.
        ll_current_photo.setOnClickListener(this);
        //填充相册
        ll_current_photo.removeAllViews();
        // The album strip shows at most three thumbnails: the first three when there are more,
        // otherwise all of them. Example: 5 pictures show 3, and 2 pictures show 2.
        if(data.piclist.size()>3){
            for(int i = 0;i<3;i++){
                View view = View.inflate(PersonalPage.this,R.layout.imageview,null);
                ImageView img = (ImageView) view.findViewById(R.id.img_select_photo);
                Glide.with(PersonalPage.this).load("http://img.sample-app.example"+data.piclist.get(i).original_path).error(null).into(img);
                ll_current_photo.addView(view);
            }
        }else{
            for(int i = 0;i<data.piclist.size();i++){
                View view = View.inflate(PersonalPage.this,R.layout.imageview,null);
                ImageView img = (ImageView) view.findViewById(R.id.img_select_photo);
                Glide.with(PersonalPage.this).load("http://img.sample-app.example"+data.piclist.get(i).original_path).error(null).into(img);
                ll_current_photo.addView(view);
            }
        }
    }

    /**
     * 更新本地保存的用户资料
     * @param data 资料
     */
    private void updateLocalInfo(Bean_RegistInfo.DetailData data){
        // Local profile fields are only written while logged in, so a logged-out viewer's stored
        // data is untouched.
        if(AppPrefrence.getIsLogin(this)) { //如果已登录
            AppPrefrence.setAge(this,data.age);
            AppPrefrence.setConstellation(PersonalPage.this,data.constellation);
            AppPrefrence.setFocusMe(PersonalPage.this,data.countMy);
            AppPrefrence.setMyFocus(PersonalPage.this,data.myCount);
            AppPrefrence.setNick(PersonalPage.this,data.nick_name);
        }
    }

    /**
     * labelArr must already be set, because addLabels reads its length. fillData sets it just
     * before calling this.
     */
    private void initTag(int flag) {
        //添加增加标签按钮
        additionView = View.inflate(this,R.layout.addlabel,null);
        ImageView iv_add_label = (ImageView) additionView.findViewById(R.id.iv_add_label);
        addLabels(labelArr.length,flag);
        // The listener is set after addLabels has placed additionView, but it is the same view
        // object, so taps are still handled by onClick.
        iv_add_label.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for every clickable view. Owner and visitor branches are chosen by
        // comparing user_id with the stored id where behaviour differs.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // Passes the current labels to the editor as an ArrayList. The edited list comes back
            // in onActivityResult under request code 1.
            case R.id.iv_add_label://编辑标签
                Intent intent1 = new Intent(this, ChooseLabelNew.class);
                ArrayList<String> labelList = new ArrayList<>();
                Collections.addAll(labelList, labelArr);
                intent1.putStringArrayListExtra("userlabel", labelList);
                startActivityForResult(intent1,1);
                break;
            // Opens the picker limited to one image. The result returns under request code 3,
            // which uploads it as the background.
            case R.id.iv_pic_bg://编辑背景墙
                pictureBg.clear();
                startActivityForResult(new Intent(this, SelectPhoto.class).putExtra("max",1).putExtra("count",0),3);
                break;
            case R.id.image_photo://编辑头像
                // Visitors tap the avatar to view it enlarged. The owner taps it to pick a new
                // avatar, which returns under request code 2.
                if(!AppPrefrence.getUserId(PersonalPage.this).equals(user_id)){
                    // CheckBigPhoto is created on the first tap only and shown on each.
                    if(checkBigPhoto==null){
                        checkBigPhoto = new CheckBigPhoto(photo,this,0,false);
                    }
                    checkBigPhoto.showAtLocation(image_photo,Gravity.CENTER,0,0);
                }else{
                    photo.clear();
                    startActivityForResult(new Intent(this, SelectPhoto.class).putExtra("max",1).putExtra("count",0),2);
                }
                break;
            // iv_edit has two roles: for a visitor it likes the user, and for the owner it opens
            // the profile editor with the current signature. Both need a login.
            case R.id.iv_edit://编辑资料
                if(AppPrefrence.getIsLogin(this)){
                    if(!TextUtils.equals(AppPrefrence.getUserId(this),user_id)){
                        clickLike();
                    }else{
                        // The editor returns under request code 5, and an "ISEDIT" flag of true
                        // triggers a full profile reload.
                        startActivityForResult(new Intent(PersonalPage.this, PasonalEdit.class).putExtra("introduction",tv_signature.getText().toString().trim()),5);
                    }
                }else {
                    // When not logged in, a snackbar offers a login action that opens the Login
                    // screen. The gift, follow and message branches below do the same.
                    Tools.notifySnak(iv_back, "您还未登录", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(PersonalPage.this, Login.class));
                        }
                    });
                }
                break;
            // Each tap toggles playback of the voice introduction path taken from the last profile
            // reply.
            case R.id.iv_record:
                playVoiceListener(voicePlayPath);
                break;
            case R.id.ll_current_photo://粉丝圈
                Intent intent = new Intent(PersonalPage.this,MyCircleActivity.class);
                intent.putExtra("id",user_id);
                startActivity(intent);
                break;
            case R.id.ll_myGift://我的礼品
                startActivity(new Intent(PersonalPage.this,MyGoods.class));
                break;
            // The follow lists only open for the owner. The same id check is repeated in the
            // "follows me" case below.
            case R.id.ll_myAttention://我的关注(个人主页)
                if(TextUtils.equals(AppPrefrence.getUserId(this),user_id)){
                    startActivity(new Intent(PersonalPage.this, MyFollow.class));
                }
                break;
            case R.id.ll_attentionMe://关注我的
                if(TextUtils.equals(AppPrefrence.getUserId(this),user_id)){
                    startActivity(new Intent(PersonalPage.this, FollowMe.class));
                }
                break;
            // The gift picker returns the product id and quantity under request code 4, and
            // sendGift then posts them.
            case R.id.tv_send_gift://赠送礼物
                if(AppPrefrence.getIsLogin(this)){
                    Intent intent2 = new Intent(PersonalPage.this, SelectGoods.class);
                    intent2.putExtra("type", "send");
                    startActivityForResult(intent2,4);
                }else {
                    Tools.notifySnak(iv_back, "未登录不能赠送礼物", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(PersonalPage.this, Login.class));
                        }
                    });
                }
                break;
            case R.id.tv_pay_attention://加关注
                if(AppPrefrence.getIsLogin(PersonalPage.this)){
                    // "0" means not followed, so the tap follows. Any other value takes the
                    // unfollow path.
                    if("0".equals(aidStr)){
                        addFocusPerson();
                    }else{
                        cancelFocusPerson();
                    }
                }else {
                    Tools.notifySnak(iv_back, "未登录不能关注", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(PersonalPage.this, Login.class));
                        }
                    });
                }
                break;
            // Opens the chat screen with this profile's user id as the chat partner.
            case R.id.tv_send_message://发消息
                if(AppPrefrence.getIsLogin(this)){
                    Intent intent2 = new Intent(this,ChatActivity.class);
                    intent2.putExtra("userId",user_id);
                    startActivity(intent2);
                }else {
                    Tools.notifySnak(iv_back, "未登录不能发消息", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(PersonalPage.this, Login.class));
                        }
                    });
                }
                break;
        }
    }


    /** 播放录音 */
    private void playVoiceListener(String path) {
        // When idle, any previous player is released and a new one prepares the path
        // synchronously, then starts. If setup throws, the exception is printed and playState
        // stays false, so the next tap tries again.
        if (playState == false) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);// 设置资源
                mediaPlayer.prepare();// 准备
                mediaPlayer.start(); // 开始进行播放
                playState = true;
                // On completion the flag is reset, so the next tap starts a fresh player from the
                // beginning.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (playState == true) {
                                    playState = false;
                                }
                            }
                        });
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            // While the flag is set, a tap stops playback if it is still running. The flag is
            // cleared either way, so the following tap rebuilds the player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playState = false;
            } else {
                playState = false;
            }
        }
    }

    /**
     * 喜欢该用户
     */
    private void clickLike() {
        // Posts a like for this user with the login token. The icon then reflects the server's
        // answer.
        Map<String,String> params = new HashMap<>();
        params.put("token",AppPrefrence.getToken(this));
        params.put("user_id",user_id);
        PostTools.postData("https://api.sample-app.example/api/Member/?action=likeuser", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("喜欢该用户---"+response);
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleMsg info = new Gson().fromJson(response,Bean_SimpleMsg.class);
                    // A successful like shows the filled icon but keeps the listener. A failure
                    // whose message says the user is already liked is treated like checkLike's
                    // positive case: filled icon and listener removed.
                    if(info.status){
                        iv_edit.setImageResource(R.drawable.icon_store);
                    }else{
                        if("已经喜欢过此用户".equals(info.msg)){
                            iv_edit.setImageResource(R.drawable.icon_store);
                            iv_edit.setOnClickListener(null);
                        }else{
                            iv_edit.setImageResource(R.drawable.icon_store_empty);
                        }
                    }
                }
            }

        });
    }

    /**
     * 取消关注
     */
    private void cancelFocusPerson() {
        // Unfollows using the target id, the stored relation id from aidStr, and the fixed type
        // "1".
        Map<String,String> params = new HashMap<>();
        params.put("token",AppPrefrence.getToken(PersonalPage.this));
        params.put("friend_id",user_id);
        params.put("id",aidStr);
        params.put("type","1");
        PostTools.postData("https://api.sample-app.example/api/Member/?action=unattention", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if(loading != null && loading.isShowing()){
                    loading.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("取消关注该好友-------"+response);
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleMsg info = new Gson().fromJson(response,Bean_SimpleMsg.class);
                    // Success is read from the nested data.status, not from a top-level status.
                    if(info.data != null && info.data.status){
                        Tools.toastMsg(PersonalPage.this,"取消关注成功");
                        // Resetting aidStr to "0" makes the next tap on the follow button call
                        // addFocusPerson.
                        aidStr = "0";
                        tv_pay_attention.setText("加关注");
                        // Returns RESULT_OK with type 1 so the caller knows an unfollow happened.
                        // addFocusPerson returns type 2.
                        setResult(RESULT_OK,new Intent().putExtra("type",1));
                    }
                }
            }

        });
    }

    /**
     * 添加关注
     */
    private void addFocusPerson() {
        // Follows this user with the login token. No relation id is sent.
        Map<String,String> params = new HashMap<>();
        params.put("token",AppPrefrence.getToken(PersonalPage.this));
        params.put("friend_id",user_id);
        PostTools.postData("https://api.sample-app.example/api/Member/?action=addattention", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if(loading != null && loading.isShowing()){
                    loading.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("关注该好友-------"+response);
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleMsg info = new Gson().fromJson(response,Bean_SimpleMsg.class);
                    if(info.data != null && info.data.status){
                        Tools.toastMsg(PersonalPage.this,"关注成功");
                        // Any non-"0" value sends the next tap to cancelFocusPerson. That call
                        // then sends "1" as the relation id instead of a value from the server.
                        aidStr = "1";
                        tv_pay_attention.setText("取消关注");
                        setResult(RESULT_OK,new Intent().putExtra("type",2));
                    }
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tools.debug("onactivity------------");
        // Cancelled results and results without data are ignored for every request code.
        if(data == null || resultCode != RESULT_OK){
            return;
        }
        // Request code 1 carries the edited labels under "result". They replace labelArr and are
        // redrawn with the add button, since only the owner can edit labels.
        if(requestCode == 1){
            List<String> flushLable = data.getStringArrayListExtra("result");
            labelArr = new String[flushLable.size()];
            for(int i = 0;i<flushLable.size();i++){
                labelArr[i] = flushLable.get(i);
            }
            addLabels(labelArr.length,1);
        }else if(requestCode == 2 && !data.getStringArrayListExtra("imgs").isEmpty()){
            // Request code 2: the picked avatar path replaces photo, is uploaded to the profile
            // server, and is also sent compressed to the chat profile manager.
            photo = data.getStringArrayListExtra("imgs");
            uploadPhoto();
            // The chat avatar upload runs on its own thread so that compressing and uploading the
            // image does not block the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(Tools.compImageByPath(photo.get(0)));
                }
            }).start();
        }else if(requestCode == 3 && !data.getStringArrayListExtra("imgs").isEmpty()){
            // Request code 3: the picked path replaces pictureBg and only its first entry is
            // uploaded.
            pictureBg = data.getStringArrayListExtra("imgs");
            uploadBg();
        }else if(requestCode == 4){
            // Request code 4: the picker returns product id and quantity as strings, and sendGift
            // forwards them unchanged.
            productId = data.getStringExtra("productId");
            quantity = data.getStringExtra("quantity");
            sendGift();
        }else if(requestCode ==5){
            // Request code 5: the profile is reloaded only when the editor reports a change, which
            // refills lists and views through getPersonalInfo.
            boolean b = data.getBooleanExtra("ISEDIT",false);
            if(b){
                getPersonalInfo();
            }
        }
    }

    /**
     * 赠送礼物
     */
    private void sendGift() {
        // Sends the chosen product and quantity to this user with the login token. The server's
        // message is shown on failure.
        Map<String,String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("productid",productId);
        params.put("quantity",quantity);
        params.put("token",AppPrefrence.getToken(PersonalPage.this));
        PostTools.postData("https://api.sample-app.example/api/Member/?action=givegift", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if(loading != null && loading.isShowing()){
                    loading.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("赠送礼物-----"+response);
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleInfo info = new Gson().fromJson(response,Bean_SimpleInfo.class);
                    if(info.status){
                        Tools.toastMsg(PersonalPage.this,"赠送成功");
                    }else {
                        Tools.toastMsg(PersonalPage.this,info.msg);
                    }
                }
            }

        });
    }



    /**
     * 背景墙上传到服务器
     */
    private void uploadBg() {
        // Uploads the first picked background image, converted to a string by
        // Tools.convertIconToString, as the "picture" parameter.
        Map<String,String> params = new HashMap<>();
        params.put("token",AppPrefrence.getToken(PersonalPage.this));
        params.put("picture", Tools.convertIconToString(pictureBg.get(0)));
        PostTools.postData("https://api.sample-app.example/api/Member/?action=uploadskinpic", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if(loading != null && loading.isShowing()){
                    loading.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("上传背景图片---"+response);
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleInfo info = new Gson().fromJson(response,Bean_SimpleInfo.class);
                    // On success the local file is decoded and shown at once instead of reloading
                    // the wall from the server. The server message is toasted whatever the status.
                    if(info.status){
                        iv_pic_bg.setImageBitmap(Tools.compImageByPath(pictureBg.get(0)));
                    }
                    Tools.toastMsg(PersonalPage.this,info.msg);
                }
            }

        });
    }

    /**
     * 头像上传到服务器
     */
    private void uploadPhoto() {
        Map<String,String> params = new HashMap<>();
        params.put("token",AppPrefrence.getToken(PersonalPage.this));
        // Uploads the first picked avatar as a string in the "picture" parameter, the same way
        // uploadBg sends the wall image.
        params.put("picture", Tools.convertIconToString(photo.get(0)));
        PostTools.postData("https://api.sample-app.example/api/Member/?action=uploadheadpic", params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if(loading != null && loading.isShowing()){
                    loading.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("上传用户头像结果---"+response);
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleInfo info = new Gson().fromJson(response,Bean_SimpleInfo.class);
                    if(info.status){
                        // On success the avatar view shows the local picked file, and the reply's
                        // data value is saved as the stored photo.
                        ImageLoader.getInstance(1, ImageLoader.Type.LIFO,PersonalPage.this).loadImage(photo.get(0),image_photo);
                        AppPrefrence.setPhoto(PersonalPage.this,info.data);
                    }
                }
            }

        });

    }

    /**
     * 加标签
     * @param m 标签数量
     * @param flag 为1时追加添加标签按钮
     */
    private void addLabels(int m, int flag){
        // Clears the label layout and adds one item per label. m must not exceed labelArr's
        // length; both callers pass exactly that length.
        ll_add_label.removeAllViews();
        for(int i = 0;i<m;i++){
            View view = View.inflate(this, R.layout.label_item,null);
            TextView textView = (TextView) view.findViewById(R.id.tv_tag);
            textView.setText(labelArr[i]);
            ll_add_label.addView(view);
        }
        // Only flag 1 appends additionView after the labels, so the add button is always the last
        // child.
        if(flag == 1) {
            ll_add_label.addView(additionView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the activity start to the push manager, and resumes the loading popup only if it
        // is showing. onPause mirrors this.
        XGPushManager.onActivityStarted(this);
        if(loading != null && loading.isShowing()){
            loading.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the activity stop to the push manager and pauses a showing loading popup.
        XGPushManager.onActivityStoped(this);
        if(loading != null && loading.isShowing()){
            loading.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the voice player so its native resources are freed when the page closes.
        // Clearing the field prevents a later release of the same player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stays true until the first window focus or the end of the first profile request, whichever
     * comes first. Either one prevents the loading popup from starting again.
     */
    private boolean isFirst = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading indicator is started on the first focus only, while the profile is still
        // loading, once the anchor view is attached to a window. Later focus changes do not restart it.
        if (hasFocus) {
            if (isFirst) {
                loading.start();
                isFirst = false;
            }

        }
    }
}
