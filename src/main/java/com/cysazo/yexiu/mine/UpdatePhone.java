/*
 * Screen that either changes the account's phone number or, under any other title, checks an SMS
 * code before moving on to payment-password setup. The mode comes from comparing the "update"
 * intent extra with the change-phone title string. The get-code row validates the input, then
 * getVerifyCode posts the phone to one of two getcode actions and, on success, countTime locks the
 * row for 60 seconds. The confirm button copies phone and code into the shared strPhone/strCode
 * fields and calls commit in change mode or verifyPayCode otherwise. Each request starts the
 * shared loading popup, and its onAfter stops it.
 */
package com.cysazo.yexiu.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码
 */
public class UpdatePhone extends BaseActivity {

    @ViewInject(R.id.ll_get_code)
    private LinearLayout ll_get_code;
    @ViewInject(R.id.tv_getCode)
    private TextView tv_getCode;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.et_new_phone)
    private EditText et_new_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.ll_top_desc)
    private LinearLayout ll_top_desc;
    @ViewInject(R.id.tv_current_phone)
    private TextView tv_current_phone;


    /**
     * Intent extra read in onCreate. It is compared with the change-phone title through a
     * constant-first equals, so a missing extra falls into the payment-code branch instead of
     * throwing.
     */
    private String title;
    /**
     * Written by both click listeners and read by the requests. commit therefore sends the number
     * in the field at confirm time, which may differ from the one the code was requested for.
     */
    private String strPhone;
    private String strCode;
    /**
     * Created in initView and anchored to ll_get_code. Every request starts it and stops it in
     * onAfter.
     */
    private LoadingPop loading;
    private Activity act;
    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_phone);
        // Fills the @ViewInject fields, so it must run before initView or any listener touches a
        // view.
        ViewUtils.inject(this);
        title = getIntent().getStringExtra("update");
        initTitle(title, "", -1);
        // Must be set before initView, because the LoadingPop there is built with act.
        act = this;
        initView();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPhone = et_new_phone.getText().toString().trim();
                strCode = et_code.getText().toString().trim();
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected here.
                if (TextUtils.isEmpty(strPhone)) {
                    Tools.toastMsg(UpdatePhone.this, "请输入手机号");
                } else if (TextUtils.isEmpty(strCode)) {
                    Tools.toastMsg(UpdatePhone.this, "请输入验证码");
                } else {
                    // Same mode test as initView and getVerifyCode. Only the exact change-phone
                    // title goes to commit.
                    if ("修改手机号码".equals(title)) {
                        commit();
                    } else {
                        verifyPayCode();
                    }

                }
            }
        });

    }

    /**
     * Sends phone and code without a token or type. When Bean_SimpleInfo.status is true it opens
     * UpdatePassword with the "updatePayPwd" extra and finishes. Any other answer leaves the
     * screen unchanged and shows no message.
     */
    protected void verifyPayCode() {
        loading.setNotify("提交信息中...");
        loading.start();
        Map<String, String> params = new HashMap<>();
        params.put("phone", strPhone);
        params.put("code", strCode);
        PostTools.postData("https://api.service.example/api/account/?action=verifycode", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("验证支付密码修改前的验证码是否正确---"+response);
                if(!TextUtils.isEmpty(response)){
                    Gson gson = new Gson();
                    Bean_SimpleInfo info = gson.fromJson(response, Bean_SimpleInfo.class);
                    if(info.status){
                        startActivity(new Intent(UpdatePhone.this,UpdatePassword.class).putExtra("updatePayPwd","设置支付密码"));
                        finish();
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            // Stops the popup whether the request succeeded or failed. The isShowing guard skips
            // the stop if the popup is already gone.
            @Override
            public void onAfter() {
                super.onAfter();
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }

    /**
     * Change-phone submission: phone, code, type "change_phone" and the stored token. The server
     * decides whether the code matches the new number.
     */
    private void commit() {
        loading.setNotify("提交信息中...");
        loading.start();
        Map<String, String> params = new HashMap<>();
        params.put("phone", strPhone);
        params.put("code", strCode);
        params.put("type", "change_phone");
        params.put("token", AppPrefrence.getToken(act));
        PostTools.postData("https://api.service.example/api/Member/?action=verifycode", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("修改手机号---" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // getBoolean and getString throw JSONException when "status" or "msg" is
                        // missing. The catch below only prints it, so the user sees no toast then.
                        JSONObject obj = new JSONObject(response);
                        boolean status = obj.getBoolean("status");
                        String msg = obj.getString("msg");
                        // On success the stored login fields are emptied, so the old session can't
                        // be reused and the user must sign in again through Login. finish then
                        // removes this screen.
                        if (status) {
                            Tools.toastMsg(act, "修改手机号码成功,请重新登录");
                            startActivity(new Intent(act, Login.class));
                            AppPrefrence.setIsLogin(act, false);
                            AppPrefrence.setUserId(act, "");
                            AppPrefrence.setUserName(act, "");
                            AppPrefrence.setUserPhone(act, "");
                            AppPrefrence.setToken(act, "");
                            AppPrefrence.setConstellation(act,"");
                            finish();
                        }
                        // Runs in both branches, so a successful change shows the success toast
                        // and then the server's msg.
                        Tools.toastMsg(act, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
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

    /**
     * Builds the popup and adapts the layout to the mode: the current-number block and the "new
     * phone" hint appear only in change mode.
     */
    private void initView() {
        loading = new LoadingPop(act, ll_get_code);
        loading.isReapt(true);
        if ("修改手机号码".equals(title)) {
            ll_top_desc.setVisibility(View.VISIBLE);
            tv_current_phone.setText(AppPrefrence.getUserPhone(act));
            et_new_phone.setHint("输入新手机号");
        } else {
            ll_top_desc.setVisibility(View.GONE);
        }

        // Validates only in change mode: the new number must be non-empty and differ from the
        // stored phone. In the other mode even an empty phone is sent to the server.
        ll_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPhone = et_new_phone.getText().toString().trim();
                if ("修改手机号码".equals(title)) {
                    if (TextUtils.isEmpty(strPhone)) {
                        Tools.toastMsg(UpdatePhone.this, "请输入新的手机号码");
                        return;
                    } else {
                        // Exact string comparison with the trimmed input, so a stored number with
                        // other spacing or a prefix counts as different.
                        if (strPhone.equals(AppPrefrence.getUserPhone(UpdatePhone.this))) {
                            Tools.toastMsg(act, "新手机号码与当前手机号码一致");
                            return;
                        }
                    }
                }

                getVerifyCode();
            }
        });
    }

    /**
     * Picks the endpoint and type by mode: change mode uses the Member getcode action with type
     * "change_phone", any other title the account getcode action with "findpwd". The token is
     * added in both cases.
     */
    protected void getVerifyCode() {
        loading.setNotify("获取验证码中...");
        loading.start();
        String requestUrl;
        Map<String, String> params = new HashMap<>();
        params.put("phone", strPhone);
        if ("修改手机号码".equals(title)) {
            params.put("type", "change_phone");
            requestUrl = "https://api.service.example/api/Member/?action=getcode";

        } else {
            requestUrl = "https://api.service.example/api/account/?action=getcode";
            params.put("type", "findpwd");
        }

        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData(requestUrl, params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug(title + "获取验证码---" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        boolean status = obj.getBoolean("status");
                        String msg = obj.getString("msg");
                        // Only a true status starts the countdown. On false the server's msg is
                        // shown and the row stays clickable for another try.
                        if (status) {
                            countTime();
                        } else {
                            Tools.toastMsg(act, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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

    /**
     * 60,000 ms countdown ticking every 1,000 ms. Integer division floors the label, so 42,300 ms
     * left shows "42". The row is made unclickable in onTick and clickable again in onFinish.
     */
    private void countTime() {
        timer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_getCode.setText(millisUntilFinished / 1000 + "秒重新获取");
                ll_get_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_getCode.setText("重新获取验证码");
                ll_get_code.setClickable(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick/onFinish calls from touching this activity's views after
        // it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


}
