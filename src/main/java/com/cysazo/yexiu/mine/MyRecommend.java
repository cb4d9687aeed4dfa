/*
 * Shows the user's referral profile and offers actions from it. onCreate wires three click
 * targets, builds a loading popup and requests the referral data once. The response fills the
 * avatar, a level badge, the name with VIP styling, the referral code with its QR image, the
 * profit total and the referred-person count. The infoDone flag, set when that request finishes,
 * stops onWindowFocusChanged from starting the popup again. onClick opens a share popup or one of
 * two detail screens.
 */
package com.cysazo.yexiu.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_MyReferrer;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.ShareSelectPage;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我的推荐
 */
public class MyRecommend extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.iv_photo)
    private RadiusImageView iv_photo;
    @ViewInject(R.id.iv_recommend_level)
    private ImageView iv_recommend_level;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.iv_vip)
    private ImageView iv_vip;
    @ViewInject(R.id.total_profit_money)
    private TextView total_profit_money;
    @ViewInject(R.id.total_recommend_person)
    private TextView total_recommend_person;
    @ViewInject(R.id.iv_recommend_qr)
    private ImageView iv_recommend_qr;
    @ViewInject(R.id.recommend_code)
    private TextView recommend_code;
    @ViewInject(R.id.total_profit)
    private LinearLayout total_profit;
    @ViewInject(R.id.total_recommend)
    private LinearLayout total_recommend;
    @ViewInject(R.id.invite_friend)
    private Button invite_friend;
    /**
     * Holds this activity for use inside the callback, the Glide call and the share popup.
     */
    private Activity act;
    private LoadingPop loading;
    /**
     * Set in the request's onAfter. Until then, every window focus gain starts the loading popup.
     */
    private boolean infoDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recommend);
        // Injection must precede the setOnClickListener calls, because those fields are null until
        // it runs.
        ViewUtils.inject(this);
        act = this;
        total_profit.setOnClickListener(this);
        total_recommend.setOnClickListener(this);
        invite_friend.setOnClickListener(this);
        initTitle("我的推荐", "", -1);
        // Anchored to iv_photo and created before getInfo, so the focus handler and the request's
        // onAfter can both reach it.
        loading = new LoadingPop(act,iv_photo);
        loading.isReapt(false);
        getInfo();
    }

    private void getInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.app.example/api/referrer?action=myreferrer", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("我的推荐==" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_MyReferrer info = new Gson().fromJson(response, Bean_MyReferrer.class);
                    // With a false status nothing is filled, and the views keep their layout
                    // defaults.
                    if (info.status) {
                        // The avatar load is skipped while the activity is finishing, because the
                        // response can arrive after the user has left. The photo path comes from
                        // stored preferences, not from this response.
                        if (!act.isFinishing()) {
                            Glide.with(act).load("http://img.app.example" + AppPrefrence.getPhoto(act)).error(null).into(iv_photo);
                        }
                        // Group values 1, 2 and 3 each pick their own badge. Any other value,
                        // including 0, shows level_zuan.
                        if (info.data.group == 1) {
                            iv_recommend_level.setImageResource(R.drawable.level_tong);
                        } else if (info.data.group == 2) {
                            iv_recommend_level.setImageResource(R.drawable.level_yin);
                        } else if (info.data.group == 3) {
                            iv_recommend_level.setImageResource(R.drawable.level_jin);
                        } else {
                            iv_recommend_level.setImageResource(R.drawable.level_zuan);
                        }
                        name.setText(info.data.nick_name);
                        // VIP styling is decided by the stored flag, not by the response. A VIP
                        // gets a red name and a visible icon; everyone else gets a black name with
                        // the icon removed.
                        if (AppPrefrence.getIsVip(act)) {
                            name.setTextColor(getResources().getColor(R.color.red));
                            iv_vip.setVisibility(View.VISIBLE);
                        } else {
                            iv_vip.setVisibility(View.GONE);
                            name.setTextColor(getResources().getColor(R.color.black));
                        }
                        recommend_code.setText("推荐码" + info.data.code);
                        // The QR code encodes the referral code as text, at 200dp converted to
                        // pixels for this screen.
                        iv_recommend_qr.setImageBitmap(Tools.genQrCode("" + info.data.code, Tools.dip2px(
                                MyRecommend.this, 200.0F)));
                        // The sum and total are shown as received, with a ￥ prefix and a 人 suffix.
                        total_profit_money.setText("￥" + info.data.sum);
                        total_recommend_person.setText(info.data.total + "人");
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
                // Set before the stop check, so any later focus gain leaves the popup alone.
                infoDone = true;
                if (loading!=null&&loading.isShowing()){
                    loading.stop();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_friend:
                Tools.debug("邀请好友----https://api.app.example/content/usercards/"+AppPrefrence.getUserId(act));
                // The share popup gets a title, a card address built from the stored user id, a
                // description text and a logo image path.
                new ShareSelectPage(
                        act,
                        "夜嗅|夜味道,嗅不同",
                        "https://api.app.example/content/usercards/" + AppPrefrence.getUserId(act),
                        "因为有了人海，才有了我们的相遇。平行的生活，从此有了交集。夜嗅，陪你。",
                 "/upload/201606/01/logo.png"
             ).showPop();
                break;
            case R.id.total_profit:
                // The profit and recommend blocks each open their own detail activity without
                // extras.
                startActivity(new Intent(this, TotalProfit.class));
                break;
            case R.id.total_recommend:
                startActivity(new Intent(this, TotalInvitePerson.class));
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Lifecycle events reach the popup only while it is showing.
        if (loading != null && loading.isShowing()) {
            loading.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loading != null && loading.isShowing()) {
            loading.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain until the data request has finished, so the popup starts
        // again whenever the window regains focus while data is still loading.
        if (hasFocus && !infoDone) {
            loading.start();
        }
    }
}
