/*
 * One screen runs three password flows, picked by the "updatePayPwd" intent extra, which also
 * becomes the title: changing the payment password, changing the login password, or, for any other
 * title, setting a payment password. initView relabels the rows, caps payment-password fields at 6
 * characters and gives the confirm button a mode number. getEditContent reads and checks the
 * trimmed input into the str* fields, then calls one of three POST methods. Each one sends the
 * stored token and passwords passed through Tools.getRSAPwd, shows the popup until onAfter, and
 * acts on the server's status and msg.
 */
package com.cysazo.yexiu.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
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

public class UpdatePassword extends BaseActivity {
    @ViewInject(R.id.et_new_phone)
    private EditText et_old_password;
    @ViewInject(R.id.et_new_password)
    private EditText et_new_password;
    @ViewInject(R.id.et_new_password2)
    private EditText et_new_password2;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    /**
     * Also selects the mode; a missing extra is null, fails both equals checks and so falls into
     * the set-payment-password branch.
     */
    private String title;
    @ViewInject(R.id.tv_old_pwd)
    private TextView tv_old_pwd;
    @ViewInject(R.id.tv_new_pwd)
    private TextView tv_new_pwd;
    @ViewInject(R.id.tv_new_pwd2)
    private TextView tv_new_pwd2;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    private LoadingPop loading;
    /**
     * Filled by getEditContent just before a request; the three request methods read these fields,
     * so they must run after it.
     */
    private String strOldPdw;
    private String strNewPwd;
    private String strNewPwd2;
    /**
     * True while the old-password row is in use; the set mode clears it so the empty-field check
     * is skipped.
     */
    private boolean flag = true;
    /**
     * Result carrier that setPayPwd fills with "hasSet" before setResult.
     */
    private Intent intent;
    /**
     * Assigned after initView, but only read from watchers and callbacks, which fire later.
     */
    private Activity act;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);
        ViewUtils.inject(this);
        title=getIntent().getStringExtra("updatePayPwd");
        intent = new Intent();
        initView();
        act=this;
    }
    private void initView() {
        initTitle(title,"",-1);
        // Mode 0: all three fields get the 6-character watcher.
        if("修改支付密码".equals(title)){
            tv_old_pwd.setText("原始支付密码：");
            tv_new_pwd.setText("新支付密码：");
            tv_new_pwd2.setText("重置新密码：");
            et_old_password.addTextChangedListener(watcher(et_old_password));
            et_new_password.addTextChangedListener(watcher(et_new_password));
            et_new_password2.addTextChangedListener(watcher(et_new_password2));
            btn_confirm.setOnClickListener(updatePwdListener(0));
        }else if("修改密码".equals(title)){
            tv_old_pwd.setText("原始登录密码：");
            tv_new_pwd.setText("新登录密码：");
            tv_new_pwd2.setText("重置新密码：");
            btn_confirm.setOnClickListener(updatePwdListener(1));
        }else{
            // Set mode: the old-password field is neither relabelled nor watched, and flag=false
            // makes its value irrelevant.
            ll_bottom.setVisibility(View.GONE);
            flag=false;
            tv_new_pwd.setText("输入支付密码：");
            tv_new_pwd2.setText("确认支付密码：");
            et_new_password.addTextChangedListener(watcher(et_new_password));
            et_new_password2.addTextChangedListener(watcher(et_new_password2));
            btn_confirm.setOnClickListener(updatePwdListener(2));
        }
        loading =new LoadingPop(this, btn_confirm);
        loading.isReapt(true);
    }
    private TextWatcher watcher(final EditText editText) {
        // A new watcher per call, so each EditText keeps its own cursor and text state.
        return new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;
            private final int charMaxNum = 6;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                editStart = editText.getSelectionStart();
                editEnd = editText.getSelectionEnd();
                // Example: "123456" with '7' typed at the end leaves the cursor at 7. Length 7 >
                // 6, so delete(6,7) removes the typed character and the cursor is put back to 6.
                // setText fires this watcher again, but length is then 6, so it stops.
                if (temp.length() > charMaxNum) {
                    Tools.toastMsg(act,"支付密码只能设置为6位");
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart - 1;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        };
    }
    private View.OnClickListener updatePwdListener(final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is 0 for changing the payment password, 1 for the login password and 2 for
                // setting a payment password.
                getEditContent(type);
            }
        };
    }
    /**
     * 修改登录密码
     */
    protected void updateLoginPwd() {
        loading.setNotify("提交信息中...");
        loading.start();

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(this));
        // Old and both new passwords go through getRSAPwd; the token identifies the account.
        params.put("password", Tools.getRSAPwd(strOldPdw));
        params.put("newpassword1", Tools.getRSAPwd(strNewPwd));
        params.put("newpassword2", Tools.getRSAPwd(strNewPwd2));

        PostTools.postData("https://api.shop.example/api/Member/?action=changepassword", params,
                new PostCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                    }
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        Tools.debug("修改登录密码---"+response);
                        Bean_SimpleMsg info=parseMsg(response);
                        // null means the body was empty or not JSON. The method just returns, and
                        // onAfter still dismisses the popup.
                        if (info == null) {
                            return;
                        }
                        if (info.status) {
                            Tools.toastMsg(act,"修改登录密码成功,请重新登录");
                            // Login is started, then the stored session (login flag, ids, name,
                            // phone, token, constellation) is blanked, then this screen closes, so
                            // the user must sign in with the new password.
                            startActivity(new Intent(act,Login.class));
                            AppPrefrence.setIsLogin(act,false);
                            AppPrefrence.setUserId(act,"");
                            AppPrefrence.setUserName(act,"");
                            AppPrefrence.setUserPhone(act,"");
                            AppPrefrence.setToken(act,"");
                            AppPrefrence.setConstellation(act,"");
                            UpdatePassword.this.finish();
                        }else{
                            Tools.toastMsg(act,info.msg);
                        }

                    }
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (loading != null && loading.isShowing())
                            loading.stop();
                    }
                });
    }
    private void getEditContent(int type) {
        strOldPdw = et_old_password.getText().toString().trim();
        strNewPwd = et_new_password.getText().toString().trim();
        strNewPwd2 = et_new_password2.getText().toString().trim();
        // With flag false the emptiness check is skipped: in set mode two empty fields pass here
        // and the equals check below, then fail the length test.
        if (flag&&(TextUtils.isEmpty(strOldPdw) || TextUtils.isEmpty(strNewPwd) || TextUtils
                .isEmpty(strNewPwd2))) {
            Tools.toastMsg(this, "请将内容填写完整");
        } else if (!strNewPwd.equals(strNewPwd2)) {
            Tools.toastMsg(this, "两次输入密码不一致，请重新输入");
        } else {
            // Only the set mode checks length here. For mode 0 the watcher caps fields at 6 but
            // shorter values still go through; for mode 1 any non-empty matching pair is sent.
            if(type==1){
                updateLoginPwd();
            }else if(type==0){
                updatePayPwd();
            }else{
                // Example: "12345" twice passes the equality check but has length 5, so the length
                // toast shows and nothing is sent.
                if(strNewPwd.length()==6&&strNewPwd2.length()==6){
                    setPayPwd();
                }else{
                    Tools.toastMsg(act,"支付密码长度为6位");
                }
                }
        }
    }
    /**
     * 设置支付密码
     */
    private void setPayPwd() {
        loading.setNotify("提交信息中...");
        loading.start();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(act));
        // No old password is sent in this mode; both new entries are encoded and sent.
        params.put("newpwd", Tools.getRSAPwd(strNewPwd));
        params.put("newpwd1", Tools.getRSAPwd(strNewPwd2));

        PostTools.postData("https://api.shop.example/api/Member/?action=setpaypwd", params,
                new PostCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                    }
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        Tools.debug("设置支付密码---"+response);
                        Bean_SimpleMsg info=parseMsg(response);
                        if (info == null) {
                            return;
                        }
                        if (info.status) {
                            // RESULT_OK is set on success and on failure, so the caller must read
                            // "hasSet" to tell them apart.
                            intent.putExtra("hasSet",true);
                            setResult(RESULT_OK,intent);
                            // Local flags record that a payment password now exists, so this
                            // device need not ask the server again.
                            AppPrefrence.setPayPwd(UpdatePassword.this.act,true);
                            AppPrefrence.setPayPwdSlideState(UpdatePassword.this.act,true);
                            UpdatePassword.this.finish();
                        }else{
                            // On failure the screen stays open with the server's msg so the user
                            // can retry.
                            intent.putExtra("hasSet",false);
                            setResult(RESULT_OK,intent);
                            Tools.toastMsg(act,info.msg);
                        }
                    }
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (loading != null && loading.isShowing())
                            loading.stop();
                    }
                });
    }
    /**
     * 修改支付密码
     */
    private void updatePayPwd() {
        loading.setNotify("提交信息中...");
        loading.start();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(act));
        params.put("oldpwd", Tools.getRSAPwd(strOldPdw));
        params.put("newpwd", Tools.getRSAPwd(strNewPwd));
        params.put("newpwd1", Tools.getRSAPwd(strNewPwd2));
        PostTools.postData("https://api.shop.example/api/Member/?action=updatepaypwd", params,
                new PostCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                    }
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        Tools.debug("修改支付密码---"+response);
                        // Parsed inline rather than through parseMsg. A JsonParseException returns
                        // silently, and an empty body is skipped.
                        if (!TextUtils.isEmpty(response)) {
                            Bean_SimpleMsg info;
                            try {
                                info=new Gson().fromJson(response,Bean_SimpleMsg.class);
                            } catch (JsonParseException e) {
                                return;
                            }
                            if (info.status) {
                                // The server's msg is toasted on success and on failure; finish()
                                // does not stop the toast.
                                finish();
                            }
                            Tools.toastMsg(act,info.msg);
                        }
                    }
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (loading != null && loading.isShowing())
                            loading.stop();
                    }
                });
    }

    /** The server's answer, or null when the body is empty or not JSON. */
    private Bean_SimpleMsg parseMsg(String response) {
        // Both callers check for null and return, leaving onAfter as the only thing that runs
        // after a bad reply.
        try {
            return new Gson().fromJson(response,Bean_SimpleMsg.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
