/*
 * Confirms that the user still controls the stored phone number by sending an SMS code to it and
 * checking the code typed back. The number comes from AppPrefrence and is shown in a disabled
 * field, so the user cannot edit it. getCode posts a "check_phone" request and on success starts a
 * 60-second lockout of the get-code row. verifyCode posts the typed code with the same type. On a
 * true status it sets result code 11, then either clears the gesture password (forgot-gesture
 * title) or opens UpdatePhone in change-phone mode, and finishes.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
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
 * 验证原手机号码
 */
public class VerifyOldPhone extends BaseActivity implements View.OnClickListener {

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
    private LoadingPop loading;
    /**
     * Read from the "title" extra in initView. It picks the header text and what a successful
     * verification does.
     */
    private String title;
    /**
     * Held so countTime can cancel an earlier countdown and onDestroy can stop the current one.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_phone);
        ViewUtils.inject(this);
        initView();
        // Built after initView. The listeners use it only once a click arrives, by which point it
        // exists.
        loading = new LoadingPop(this, ll_get_code);
        loading.isReapt(true);
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        // The forgot-gesture title is shown as given. Any other or missing title shows the
        // verify-old-phone header.
        if("忘记手势密码".equals(title)){
            initTitle(title,"",-1);
        }else{
            initTitle("验证原手机号码", "", -1);
        }

        et_new_phone.setText(AppPrefrence.getUserPhone(this));
        // The field only displays the stored number. Both requests read the phone from
        // AppPrefrence, not from this field.
        et_new_phone.setEnabled(false);
        ll_get_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views use this activity as listener, so the view id decides which request
        // runs.
        switch (v.getId()) {
            case R.id.ll_get_code:
                getCode();
                break;
            case R.id.btn_confirm:
                verifyCode();
                break;
        }
    }

    /**
     * Rejects an empty trimmed code locally. Otherwise it posts stored phone, code, type
     * "check_phone" and token.
     */
    private void verifyCode() {
        String strCode = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(strCode)) {
            Tools.toastMsg(this, "请输入验证码");
        } else {
            loading.setNotify("提交信息中...");
            loading.start();
            Map<String, String> params = new HashMap<>();
            params.put("phone", AppPrefrence.getUserPhone(VerifyOldPhone.this));
            params.put("code", strCode);
            params.put("type", "check_phone");
            params.put("token", AppPrefrence.getToken(VerifyOldPhone.this));
            PostTools.postData("https://api.service.example/api/Member/?action=verifycode", params, new PostCallBack() {
                @Override
                public void onError(Call call, Exception e) {
                    super.onError(call, e);
                }

                @Override
                public void onResponse(String response) {
                    super.onResponse(response);
                    Tools.debug("原始手机号验证码是否正确---" + response);
                    if(!TextUtils.isEmpty(response)){
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean status = obj.getBoolean("status");
                            String msg = obj.getString("msg");
                            if (status) {
                                Intent resultIntent = new Intent();
                                // Result code 11 is set before either branch, so the caller gets
                                // it whether the gesture password was cleared or UpdatePhone was
                                // opened.
                                setResult(11,resultIntent);
                                if("忘记手势密码".equals(title)){
                                    AppPrefrence.setGuesturePwd(VerifyOldPhone.this,"");
                                }else{
                                    Intent intent = new Intent(VerifyOldPhone.this, UpdatePhone.class);
                                    // UpdatePhone reads the "update" extra and enters change mode
                                    // only for this exact title string.
                                    intent.putExtra("update", "修改手机号码");
                                    startActivity(intent);
                                }
                                finish();
                            }
                            // Runs after finish as well, so a successful check still shows the
                            // server's msg.
                            Tools.toastMsg(VerifyOldPhone.this, msg);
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
    }

    /**
     * Posts no user input: the stored phone, type "check_phone" and token. A true status starts
     * the lockout, a false one shows msg.
     */
    private void getCode() {
        loading.setNotify("获取验证码中...");
        loading.start();
        Map<String, String> params = new HashMap<>();
        params.put("phone", AppPrefrence.getUserPhone(this));
        params.put("type", "check_phone");
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.service.example/api/Member/?action=getcode", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("修改手机号---原始手机号获取验证码--" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        boolean status = obj.getBoolean("status");
                        String msg = obj.getString("msg");
                        if (status) {
                            countTime();

                        } else {
                            Tools.toastMsg(VerifyOldPhone.this, msg);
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
     * Cancels any earlier timer first, so two countdowns never write the label at once. The row is
     * disabled at once instead of waiting for the first tick.
     */
    private void countTime() {
        if (timer != null) {
            timer.cancel();
        }
        ll_get_code.setClickable(false);
        // 60 seconds with 1-second ticks. For example, 59,800 ms left floors to "59" in the label.
        timer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_getCode.setText(millisUntilFinished / 1000 + "秒重新获取");
                tv_getCode.setClickable(false);
                ll_get_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_getCode.setText("重新获取验证码");
                tv_getCode.setClickable(true);
                ll_get_code.setClickable(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled and cleared so no tick runs against the destroyed views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
