/*
 * Links a third-party sign-in (openId plus platform) to a phone number through SMS verification,
 * then signs the user in. Tapping the send-code label calls getVerifyCode, which on success starts
 * countTime. Tapping login calls verifyCode, and only a passing check leads to bindTelPhone.
 * bindTelPhone saves the returned profile and token through AppPrefrence, logs into the EMClient
 * chat service, then returns RESULT_OK to the host activity and finishes it. All three requests
 * share the one loading popup, and the phone number captured on the login tap feeds both the
 * verify and bind requests.
 */
package com.cysazo.yexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
import com.cysazo.yexiu.chat.DemoHelper;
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
 * Lint's ValidFragment check is suppressed because this fragment only has a four-argument
 * constructor, and all of its context comes from that constructor.
 */
@SuppressLint("ValidFragment")
public class ThirdLoginFragment extends Fragment implements View.OnClickListener{

    private View view;
    private Button btn_login;
    private EditText et_input_telnumber;
    private EditText et_input_code;
    private TextView tv_send_code;
    /**
     * Captured on the login tap and read again by bindTelPhone, so the bound number is the
     * verified one even if the field is edited while a request is in flight.
     */
    private String inputPhoneNumber;
    private String inputCode;
    private Activity act;
    /**
     * Sent to the bind endpoint as "openid", with platform sent as "type".
     */
    private String openId;
    private String platform;
    private String imgurl;
    /**
     * A single popup is shared by all requests; each onAfter null-checks it, but onClick does not.
     */
    private LoadingPop loading;

    public ThirdLoginFragment(Activity act, String openId, String platform, String imgurl) {
        this.act = act;
        this.openId = openId;
        this.platform = platform;
        this.imgurl = imgurl;
    }

    /**
     * Must be called before the user can tap either control, because onClick calls start on
     * getLoading() with no null check.
     */
    public void setLoading(LoadingPop loading){
        this.loading = loading;
    }

    private LoadingPop getLoading(){
        return loading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.third_login,null);
        et_input_telnumber = (EditText) view.findViewById(R.id.et_input_telnumber);
        tv_send_code = (TextView) view.findViewById(R.id.tv_send_code);
        et_input_code = (EditText) view.findViewById(R.id.et_input_code);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        // Both controls report to this fragment's onClick, which tells them apart by view id.
        tv_send_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                // Values are trimmed, so input made only of spaces counts as empty below.
                inputPhoneNumber = et_input_telnumber.getText().toString().trim();
                inputCode = et_input_code.getText().toString().trim();
                // Each failed check toasts and breaks before the popup starts, so no request is
                // sent.
                if(TextUtils.isEmpty(inputPhoneNumber)){
                    Tools.toastMsg(act,"手机号码不能为空");
                    break;
                }
                if(TextUtils.isEmpty(inputCode)){
                    Tools.toastMsg(act,"验证码不能为空");
                    break;
                }
                // The popup stays up across verifyCode and, on success, bindTelPhone; the last
                // request's onAfter closes it.
                getLoading().setNotify("验证信息中...");
                getLoading().start();
                verifyCode();
                break;
            case R.id.tv_send_code:
                // A local value is used here, so login still re-reads the field rather than
                // reusing this number.
                String strTelNumber = et_input_telnumber.getText().toString().trim();
                if(TextUtils.isEmpty(strTelNumber)){
                    Tools.toastMsg(act,"请输入手机号码！");
                    break;
                }
                getLoading().setNotify("获取验证码中...");
                getLoading().start();
                getVerifyCode(strTelNumber);
                break;
        }
    }

    /**
     * 验证验证码的正确性
     */
    private void verifyCode() {
        Map<String,String> params = new HashMap<>();
        params.put("phone",inputPhoneNumber);
        params.put("code",inputCode);
        // The same "check_phone" type is sent when the code is requested in getVerifyCode.
        params.put("type","check_phone");
        PostTools.postData("https://api.shop.example/api/account/?action=verifycode", params, new PostCallBack() {
            // Per-request flag that tells onAfter whether the bind request has taken over the
            // popup.
            private boolean bindStarted;
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getBoolean and getString throw JSONException if a key is missing; that
                        // is caught below, bindStarted stays false, and onAfter closes the popup.
                        boolean status = obj.getBoolean("status");
                        String msg = obj.getString("msg");
                        if(status){
                            getLoading().setNotify("绑定手机号中...");
                            getLoading().start();
                            // Set before bindTelPhone so this request's onAfter, which runs after
                            // onResponse, leaves the popup open for the bind request.
                            bindStarted = true;
                            bindTelPhone();
                        }else{
                            Tools.toastMsg(act,msg);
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
                // Example: status false gives a toast, bindStarted stays false, and the popup
                // stops; status true leaves it running until bindTelPhone's onAfter.
                if(!bindStarted&&getLoading()!=null&&getLoading().isShowing()){
                    getLoading().stop();
                }
            }
        });

    }

    /**
     * 绑定手机号
     */
    private void bindTelPhone() {
        Map<String,String> params = new HashMap<>();
        params.put("openid",openId);
        params.put("type",platform);
        params.put("phone",inputPhoneNumber);
        PostTools.postData("https://api.shop.example/api/account/?action=oauthlock", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // the response carries the login token, so it is not logged
                Tools.debug("绑定手机号---");
                // An empty body changes nothing, though onAfter still closes the popup.
                if(TextUtils.isEmpty(response)){
                    return;
                }
                // Gson maps the JSON into Bean_RegistInfo; everything below reads info.data and
                // info.token.
                Bean_RegistInfo info = new Gson().fromJson(response,Bean_RegistInfo.class);
                // On success each profile field is written to preferences before the login flag is
                // set and the activity closes.
                if(info.status==true){
                    Tools.hideSoftKeyboard(act);
                    AppPrefrence.setUserName(act,info.data.user_name);//用户名
                    AppPrefrence.setUserId(act,info.data.id);//用户id
                    AppPrefrence.setXiuDou(act,info.data.amount);//用户所拥有的秀豆
                    AppPrefrence.setNick(act,info.data.nick_name);//用户昵称
                    AppPrefrence.setPhoto(act,info.data.headUrl);//用户头像
                    AppPrefrence.setStoreName(act,info.data.store_name);//商铺名称
                    AppPrefrence.setStoreId(act,info.data.store_id);//商铺id
                    AppPrefrence.setRealName(act,info.data.real_name);//用户真实名字
                    AppPrefrence.setHobby(act,info.data.hobby);//用户的兴趣爱好
                    AppPrefrence.setJob(act,info.data.job);//用户的工作岗位
                    AppPrefrence.setFocusMe(act,info.data.countMy);//关注我的人数
                    AppPrefrence.setMyFocus(act,info.data.myCount);//我关注的人数
                    AppPrefrence.setIsVip(act,info.data.is_vip);
                    AppPrefrence.setAutoPay(act,info.data.is_auto);
                    AppPrefrence.setExpirationTime(act,info.data.expiration_time);
                    AppPrefrence.setGrade(act,info.data.grade);
                    // Appending "" turns groupid into the String the setter is given.
                    AppPrefrence.setGroupId(act,info.data.groupid+"");
                    AppPrefrence.setAge(act,info.data.age);
                    AppPrefrence.setUserDiscount(act,info.data.userdiscount);
                    // The id is stored both as user id and as the yexiu number.
                    AppPrefrence.setYeXiuNumber(act,info.data.id);
                    AppPrefrence.setPayPwd(act,info.data.is_pay);
                    // is_auto is stored twice, as the auto-pay flag and as the password-free
                    // payment switch state.
                    AppPrefrence.setPayPwdSlideState(act,info.data.is_auto);//是否开启免密支付
                    AppPrefrence.setToken(act,info.token);
                    AppPrefrence.setSex(act,info.data.sex);
                    AppPrefrence.setManager(act,info.data.is_manager);
                    AppPrefrence.setManagerUse(act,info.data.manageruse);
                    AppPrefrence.setManagerChecked(act,info.data.managerinfo);
                    AppPrefrence.setConstellation(act,info.data.constellation);
                    AppPrefrence.setIsLogin(act,true);
                    // Province and city are joined with no separator, so "A" plus "B" is stored as
                    // "AB".
                    AppPrefrence.setAddress(act,info.data.provice+info.data.city);
                    AppPrefrence.setUserPhone(act,info.data.mobile);
                    AppPrefrence.setPushMsg(act,info.data.isMessagePush);
                    AppPrefrence.setPushNearPerson(act,info.data.isOrderPush);
                    // 登录后,登录环信服务器
                    EMClient.getInstance().login(info.data.id, Tools.get32MD5Str(info.data.id), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            // Only after a chat login succeeds are groups and conversations loaded
                            // and the nick and avatar set; the avatar URL is the image host
                            // followed by headUrl.
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(info.data.nick_name);
                            DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar("http://img.app.example"+info.data.headUrl);
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    });

                    // The caller gets RESULT_OK plus a SUCCESS extra of true, then the host
                    // activity is closed.
                    Intent intent = new Intent();
                    intent.putExtra("SUCCESS",true);
                    act.setResult(act.RESULT_OK,intent);
                    act.finish();
                }else{
                    // A failed bind shows the server's message and leaves the screen open for
                    // another try.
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
                // Runs whether or not the bind worked, closing the popup that verifyCode started.
                if(getLoading()!=null&&getLoading().isShowing()){
                    getLoading().stop();
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String strTelNumber) {
        Map<String,String> params = new HashMap<>();
        params.put("phone",strTelNumber);
        params.put("type","check_phone");
        // Sends the saved token with the request along with the phone and type.
        params.put("token",AppPrefrence.getToken(act));
        PostTools.postData("https://api.shop.example/api/account/?action=getcode", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取手机验证码---"+response);
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleInfo info = new Gson().fromJson(response,Bean_SimpleInfo.class);
                    // The countdown starts only when the server accepts the request; a refusal
                    // only toasts its message.
                    if(!info.status){
                        Tools.toastMsg(act,info.msg);
                    }else{
                        countTime();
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
                if(getLoading()!=null&&getLoading().isShowing()){
                    getLoading().stop();
                }
            }
        });
    }

    /**
     * 验证码倒计时
     */
    private void countTime() {
        // Runs 60000 ms with a tick every 1000 ms. The first tick comes right after start, so the
        // label reads about 60秒重新获取 and counts down from there.
        new CountDownTimer(60000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                tv_send_code.setText(millisUntilFinished/1000+"秒重新获取");
                // Set on every tick, so the label ignores taps during the countdown.
                tv_send_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_send_code.setText("重新获取验证码");
                // Re-enables the label so a new code can be requested after 60 seconds.
                tv_send_code.setClickable(true);
            }
        }.start();

    }
}
