/*
 * Shows the membership purchase screen: the signed-in user's header, the package price list loaded
 * from the server, the packages the user already holds, and an auto-renewal switch. onCreate wires
 * the views and requests prices, while onResume calls initView, which fills the header and, for a
 * logged-in user, reloads the user's packages. Tapping a package's open button either buys it
 * directly through openVip or first opens a PayPopupWindow, whose OnSuccess callback calls openVip
 * with the saved vipId. One LoadingPop spinner is shared by all requests: it starts on the first
 * window focus or in openVip, and whichever request finishes stops it.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.UserVipAdapter;
import com.cysazo.yexiu.bean.Bean_OpenVip;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
import com.cysazo.yexiu.bean.Bean_UserVip;
import com.cysazo.yexiu.bean.Bean_VipPrice;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PayPopupWindow;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;
import com.cysazo.yexiu.view.SlideSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 开通会员 页面
 */
public class OpenMember extends BaseActivity implements PayPopupWindow.OnPasswordDoneListener {
    private VipPriceAdapter adapter;
    private UserVipAdapter userAdapter;
    @ViewInject(R.id.slip_btn2)
    private SlideSwitch slip_btn2;
    private int autoPay;                // 0代表关闭，1代表打开
    @ViewInject(R.id.tv_auto_pay_money)
    private TextView tv_auto_pay_money; // 自动扣款时的钱
    @ViewInject(R.id.iv_user_photo)
    private RadiusImageView iv_user_photo;
    @ViewInject(R.id.tv_identify)
    private TextView tv_identify;
    @ViewInject(R.id.tv_instruction)
    private TextView tv_instruction;
    @ViewInject(R.id.ll_service_protocol)
    private LinearLayout ll_service_protocol;
    @ViewInject(R.id.iv_vip)
    private ImageView iv_vip;

    @ViewInject(R.id.open_vip_lv)
    private ListView open_vip_lv;
    @ViewInject(R.id.user_vip_lv)
    private ListView user_vip_lv;

    /**
     * Backing list of VipPriceAdapter, filled only by getVipPrice; getView reads it by position,
     * so it must hold the same rows the adapter reports through getCount.
     */
    private List<Bean_VipPrice.Bean_Price> bean;
    /**
     * The same list instance is passed to UserVipAdapter, so getUserVip changes it in place rather
     * than replacing it.
     */
    private List<Bean_UserVip.UserVip> userVipList;

    @ViewInject(R.id.btn_login)
    private Button btn_login;

    private PayPopupWindow payWindow;
    /**
     * Package id kept between showPayPopupWindow and OnSuccess, because the password popup's
     * callback does not carry it.
     */
    private int vipId;
    private LoadingPop loading;

    @ViewInject(R.id.iv_picture)
    private ImageView iv_picture;

    @ViewInject(R.id.iv_level_pic)
    private ImageView iv_level_pic;

    private int screenWidth, picHeight;

    /**
     * Price of the last tapped package, cast to int, which openVip subtracts from the stored
     * balance once the purchase succeeds.
     */
    private int xiudouNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_member);
        ViewUtils.inject(this);
        initTitle("开通会员", "", -1);
        loading = new LoadingPop(this, slip_btn2);
        loading.isReapt(true);
        // isAutoPay was never attached, so the auto-renewal switch sent nothing.
        slip_btn2.setSlideListener(isAutoPay);
        // The response handler uses bean, adapter and open_vip_lv, which are assigned further down
        // in this method.
        getVipPrice();
        ll_service_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OpenMember.this, WebViewActivity.class).putExtra("title", "服务协议").putExtra("url", "https://api.appmaker.example/content/articles/vipagreement"));
            }
        });

        bean = new ArrayList<>();
        if (adapter == null) {
            adapter = new VipPriceAdapter();
        }
        open_vip_lv.setAdapter(adapter);

        userVipList = new ArrayList<>();
        if (userAdapter == null) {
            userAdapter = new UserVipAdapter(userVipList, this);
        }
        user_vip_lv.setAdapter(userAdapter);

        screenWidth = Tools.getScreenWide(this);
        // Sizes both banners from the screen width at fixed aspect ratios; with a 1080 px wide
        // screen picHeight is (int)(1080 / 2.58) = 418 and levelHeight is (int)(1080 / 1.97) =
        // 548.
        picHeight = (int) (screenWidth / 2.58);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, picHeight);
        iv_picture.setLayoutParams(params);
        int levelHeight = (int) (screenWidth / 1.97);
        params = new LinearLayout.LayoutParams(screenWidth, levelHeight);
        iv_level_pic.setLayoutParams(params);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // 初始化用户信息
        if (AppPrefrence.getIsLogin(this)) {
            if (AppPrefrence.getIsVip(this)) {
                iv_vip.setVisibility(View.VISIBLE);
                tv_identify.setTextColor(getResources().getColor(R.color.red));
            } else {
                iv_vip.setVisibility(View.GONE);
                tv_identify.setTextColor(getResources().getColor(R.color.black));
            }
            tv_identify.setText(AppPrefrence.getNick(this));
            tv_instruction.setVisibility(View.GONE);
            btn_login.setVisibility(View.GONE);
            // The stored photo value is appended to the image host, so it has to be a path that
            // starts with a slash.
            Glide.with(this).load("http://img.appmaker.example" + AppPrefrence.getPhoto(this)).into(iv_user_photo);
            // Only a logged-in user's packages are requested, since the request sends the stored
            // token.
            getUserVip();
        } else {
            tv_identify.setText("游客");
            tv_identify.setTextColor(getResources().getColor(R.color.green));
            tv_instruction.setVisibility(View.VISIBLE);
            iv_vip.setVisibility(View.GONE);
            btn_login.setVisibility(View.VISIBLE);
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OpenMember.this, Login.class));
                }
            });
            iv_user_photo.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * 获取用户已开通的VIP列表
     */
    private void getUserVip() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.appmaker.example/api/Member/?action=user_package", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("用户会员包---" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_UserVip info = new Gson().fromJson(response, Bean_UserVip.class);
                    if (info.status) {
                        // The old rows are cleared whenever status is true, but the list is
                        // refilled and re-measured only when data has at least one entry.
                        userVipList.clear();
                        if (info.data != null && info.data.size() > 0) {
                            userVipList.addAll(info.data);
                            userAdapter.notifyDataSetChanged();
                            // Measures the ListView to the full height of its rows, so the list
                            // shows all of them without its own scrolling.
                            Tools.setListViewHeightBasedOnChildren(user_vip_lv);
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
                // Clearing isFirst here stops onWindowFocusChanged from starting the spinner after
                // this request has already finished.
                isFirst = false;
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }

    /**
     * 会员价格
     */
    private void getVipPrice() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.appmaker.example/api/Member/?action=package", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("会员价格---" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_VipPrice info = new Gson().fromJson(response, Bean_VipPrice.class);
                    if (info.status) {
                        // The message field of the price response is shown as the auto-renewal
                        // amount text.
                        tv_auto_pay_money.setText(info.msg);
                        if (info.data != null && info.data.size() > 0) {
                            // Rows are appended without clearing, which holds because getVipPrice
                            // runs only once, from onCreate.
                            bean.addAll(info.data);
                            adapter.notifyDataSetChanged();
                            Tools.setListViewHeightBasedOnChildren(open_vip_lv);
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
                isFirst = false;
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }

    /**
     * Each switch change records the new state in autoPay and sends it straight to the server
     * through openAutoPay.
     */
    private SlideSwitch.SlideListener isAutoPay = new SlideSwitch.SlideListener() {
        @Override
        public void open() {
            autoPay = 1;
            openAutoPay(autoPay);
        }

        @Override
        public void close() {
            autoPay = 0;
            openAutoPay(autoPay);
        }
    };

    /**
     * 开启或关闭自动续费
     */
    protected void openAutoPay(final int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        // The flag goes out as the string "1" to enable renewal or "0" to disable it.
        params.put("type", flag + "");
        PostTools.postData("https://api.appmaker.example/api/Member/?action=closeauto", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("开启/关闭自动续费--------" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_SimpleMsg info = new Gson().fromJson(response, Bean_SimpleMsg.class);
                    if (info.status) {
                        // The local auto-pay preference changes only when the server reports
                        // success; an empty or failed response leaves the earlier value in place.
                        if (flag == 1) {
                            AppPrefrence.setAutoPay(OpenMember.this, true);
                        } else {
                            AppPrefrence.setAutoPay(OpenMember.this, false);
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

    private void showPayPopupWindow(String price, int id) {
        // The popup is anchored on tv_auto_pay_money, and this activity is registered as its
        // listener so that OnSuccess and OnFailer arrive here.
        payWindow = new PayPopupWindow(this, price, tv_auto_pay_money);
        payWindow.showPop();
        vipId = id;
        payWindow.setOnPasswordDoneListener(this);
    }

    /**
     * Renders one row per price entry; getView binds by position straight from bean.
     */
    private class VipPriceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bean.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder vh;
            // A new row is inflated only when no view can be reused, and its ViewHolder travels
            // with it as the view tag.
            if (convertView == null) {
                view = View.inflate(OpenMember.this, R.layout.open_vip_item, null);
                vh = new ViewHolder();
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            // Injection runs on every bind, so a reused holder has its fields set again from the
            // view it belongs to.
            ViewUtils.inject(vh, view);
            vh.tv_type.setText(bean.get(position).title + ":");
            vh.tv_time.setText(bean.get(position).privilege + "");
            vh.tv_month_number.setText(bean.get(position).grade + "");
            vh.tv_perMonth_price.setText(bean.get(position).amount + "");
            vh.tv_old_price.setText(bean.get(position).discount + "嗅豆");

            // The listener is set again on each bind so that position always matches the row being
            // shown, including on recycled views.
            vh.tv_open_vip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppPrefrence.getIsLogin(OpenMember.this)) {
                        Tools.notifySnak(iv_user_photo, "未登录不能开通会员", "去登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OpenMember.this, Login.class));
                            }
                        });
                    } else {
                        // The cast drops the fraction, so an amount of 120.9 is recorded as 120.
                        xiudouNumber = (int) bean.get(position).amount;
                        // With the payment-password switch on, the purchase waits for the password
                        // popup; with it off, the package is bought at once.
                        if (AppPrefrence.getPayPwdSlideState(OpenMember.this)) {
                            showPayPopupWindow(bean.get(position).amount + "", bean.get(position).id);
                        } else {
                            openVip(bean.get(position).id);
                        }
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.tv_type)
            TextView tv_type; // 类型
            @ViewInject(R.id.tv_time)
            TextView tv_time; // 期限
            @ViewInject(R.id.tv_month_number)
            TextView tv_month_number; // 抵扣私密战袍次数
            @ViewInject(R.id.tv_perMonth_price)
            TextView tv_perMonth_price; // 每月价格
            @ViewInject(R.id.tv_old_price)
            TextView tv_old_price; // 原价
            @ViewInject(R.id.tv_open_vip)
            TextView tv_open_vip; // 开通VIP
        }
    }

    @Override
    public void OnPasswordDone(String pwd) {
    }

    @Override
    public void OnSuccess() {
        // Buys the package saved as vipId when the password popup reports success.
        openVip(vipId);
    }

    /**
     * 开通会员，购买VIP
     */
    private void openVip(int id) {
        // Shows the spinner; onAfter hides it again whatever the outcome.
        loading.start();
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        params.put("package_id", id + "");
        PostTools.postData("https://api.appmaker.example/api/Member/?action=buyvip", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("开通会员---->" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_OpenVip info = new Gson().fromJson(response, Bean_OpenVip.class);
                    if (info.status) {
                        // Refreshes the header and reloads the user's packages, then makes their
                        // list visible.
                        initView();
                        user_vip_lv.setVisibility(View.VISIBLE);
                        // Top-level status means the request was handled, and data.status means
                        // the payment went through; with a stored balance of 500 and xiudouNumber
                        // of 120 the saved balance becomes 380.
                        if (info.data.status) {
                            int xiuNumber = AppPrefrence.getXiuDou(OpenMember.this);
                            xiuNumber -= xiudouNumber;
                            AppPrefrence.setXiuDou(OpenMember.this, xiuNumber);
                            PostResultPop resultPop = new PostResultPop(OpenMember.this, tv_auto_pay_money, -1, "支付成功", "");
                            resultPop.showPop();
                        } else {
                            PostResultPop resultPop = new PostResultPop(OpenMember.this, tv_auto_pay_money, -1, info.data.msg, "");
                            resultPop.showPop();
                        }
                    } else {
                        // When the request itself is rejected, the server's message is shown as a
                        // toast rather than a result popup.
                        Tools.toastMsg(OpenMember.this, info.msg);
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
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }

    @Override
    public void OnFailer(String type) {
        // Shown when the password popup reports a failed payment; no purchase request is sent.
        PostResultPop resultPop = new PostResultPop(this, tv_auto_pay_money, -1, "支付失败", "");
        resultPop.showPop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner's onResume and onPause are forwarded only while it is showing.
        if (loading != null && loading.isShowing()) {
            loading.onResume();
        }
        initView();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (loading != null && loading.isShowing()) {
            loading.onPause();
        }
    }

    /**
     * Read by onWindowFocusChanged and cleared there as well as in the onAfter handlers of
     * getVipPrice and getUserVip, so the spinner auto-starts at most once.
     */
    private boolean isFirst = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The spinner starts on the first focus gain, once the window is on screen, rather than in
        // onCreate. isFirst keeps later focus gains, and a first one after the packages have
        // loaded, from starting it again.
        if (hasFocus && isFirst) {
            loading.start();
            isFirst = false;
        }
    }
}
