/*
 * Runs the first registration step: the user enters a phone number, an SMS code, a password twice
 * and an optional referrer code, and must tick the agreement box. Tapping the send-code text posts
 * the phone number to request a code. If that succeeds, a 60-second countdown starts and blocks
 * resending. Submitting checks the inputs and posts the code for verification; only when the
 * server answers with a true status is the registration itself posted. A successful registration
 * stores the returned token, user and site details in AppPrefrence, opens RegistSec and closes
 * this screen, with one loading popup spanning both requests.
 */
package com.cysazo.yexiu.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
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

public class RegistFirst extends Activity implements View.OnClickListener {
    @ViewInject(R.id.et_input_code)
    private EditText et_input_code;
    @ViewInject(R.id.et_input_password)
    private EditText et_input_password;
    @ViewInject(R.id.et_confirm_password)
    private EditText et_confirm_password;
    @ViewInject(R.id.et_input_telnumber)
    private EditText et_input_telnumber;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.tv_send_code)
    private TextView tv_send_code;
    @ViewInject(R.id.rb_agree)
    private CheckBox rb_agree;
    @ViewInject(R.id.tv_read_protocol)
    private TextView tv_read_protocol;
    @ViewInject(R.id.et_referrer_code)
    private EditText et_referrer_code;

    /**
     * Kept as a field so the anonymous callbacks below can pass this activity as a Context without
     * writing RegistFirst.this.
     */
    private Activity act;
    /**
     * Reused for every protocol view: showProtocolDialog replaces its content each time, and the
     * cancel image inside it dismisses it through onClick.
     */
    private Dialog dialog;
    /**
     * Bound to btn_confirm. It is started in VerifyCode and left showing into commitRegInfo, so
     * one popup covers both requests.
     */
    private LoadingPop loading;
    /**
     * Filled by getInputContent and read later by VerifyCode and commitRegInfo, so the requests
     * use the values as they were at the last submit, not the live field text.
     */
    private String strTelNumber,strCode,strPassWord,strPassWord2,referrerCode;
    private RelativeLayout rl_bg;
    /**
     * Null until the first code request succeeds; onDestroy cancels it so ticks stop writing to
     * the views of a destroyed screen.
     */
    private CountDownTimer countDown;

    @Override
    protected void onCreate ( Bundle savedInstanceState ){
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.registfir );
        // Must follow setContentView, because it fills the @ViewInject fields from the inflated
        // layout; every view reference below depends on it.
        ViewUtils.inject ( this );
        act = this;
        dialog = new Dialog ( this );
        dialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        loading = new LoadingPop ( act,btn_confirm );
        loading.isReapt ( false );
        rb_agree.setOnClickListener ( this );
        tv_read_protocol.setOnClickListener ( this );
        btn_confirm.setOnClickListener ( this );
        tv_send_code.setOnClickListener ( this );
    }

    /*输入的内容判断*/
    private void getInputContent(){
        // Trimming makes input of only spaces count as empty in the check below.
        strTelNumber = et_input_telnumber.getText().toString().trim ();
        strCode = et_input_code.getText().toString().trim ();
        strPassWord = et_input_password.getText().toString().trim ();
        strPassWord2 = et_confirm_password.getText().toString().trim ();
        referrerCode = et_referrer_code.getText ().toString ().trim ();
        // The referrer code is left out of this check, so it may be empty and is still sent as is.
        if ( !TextUtils.isEmpty ( strTelNumber ) && !TextUtils.isEmpty ( strCode )
                && !TextUtils.isEmpty ( strPassWord ) && !TextUtils.isEmpty ( strPassWord2  ) ){
            if ( !strPassWord.equals ( strPassWord2 ) ){
                Tools.toastMsg ( RegistFirst.this,"两次输入密码不一样，请重新输入" );
                // Only the confirmation box is cleared; the first password stays, so the user
                // retypes just the second one.
                et_confirm_password.setText ( null );
            }else {
                VerifyCode (  );
            }
        }else {
            Tools.toastMsg ( RegistFirst.this,"请将注册内容完善" );
        }
    }

    /*验证验证码是否正确*/
    private void VerifyCode(){
        // The popup is not stopped on the success path of this request; commitRegInfo takes over,
        // and its onAfter stops it.
        loading.start ();
        Map<String,String> map = new HashMap<> (  );
        map.put ( "phone",strTelNumber );
        map.put ( "code",strCode );
        map.put ( "type","check_phone" );
        PostTools.postData ( "https://api.app.example/api/account/?action=verifycode" ,map,new PostCallBack (){
            @Override
            public void onBefore ( Request request ){
                super.onBefore ( request );
            }

            @Override
            public void onResponse ( String response ){
                super.onResponse ( response );
                // An empty body ends the attempt with the popup hidden and no message.
                if ( !TextUtils.isEmpty ( response ) ){
                    try {
                        JSONObject obj = new JSONObject ( response );
                        // getBoolean and getString throw JSONException when a key is missing,
                        // which lands in the catch below with a generic failure toast.
                        boolean status = obj.getBoolean ( "status" );
                        String msg = obj.getString ( "msg" );
                        if ( status ){
                            commitRegInfo ();
                        }else {
                            loading.stop ();
                            Tools.toastMsg ( act,msg );
                        }
                    } catch ( JSONException e ) {
                        e.printStackTrace ();
                        loading.stop ();
                        Tools.toastMsg ( act,"验证失败，请重试" );
                    }
                }else {
                    loading.stop ();
                }

            }

            @Override
            public void onError ( Call call,Exception e ){
                super.onError ( call,e );
                // A network failure only hides the popup, so the user can press submit again.
                loading.stop ();
            }
        } );
    }

    @Override
    public void onClick ( View v ){
        switch ( v.getId () ){
            case R.id.btn_confirm://点击提交按钮
                // The agreement box gates submission before any input is read or sent.
                if ( !rb_agree.isChecked () ){
                    Tools.toastMsg ( act,"请同意用户注册协议" );
                    return;
                }
                getInputContent ();
                break;
            // The cancel image lives in the protocol dialog's layout; showProtocolDialog registers
            // this activity as its click listener.
            case R.id.iv_dialog_cancel:
                dialog.dismiss ();
                break;
            case R.id.tv_send_code://发送验证码
                // This local variable shadows the field, so requesting a code does not overwrite
                // the number saved by the last submit.
                String strTelNumber = et_input_telnumber.getText ().toString ().trim ();
                if ( TextUtils.isEmpty ( strTelNumber ) ){
                    Tools.toastMsg ( this,"请输入手机号码！" );
                }else {
                    getVerifyCode ( strTelNumber );
                }
                break;
            case R.id.rb_agree:
                // A CheckBox toggles its state before the click listener runs, so isChecked here
                // already gives the new state and the icon follows it.
                if ( rb_agree.isChecked () ){
                    rb_agree.setButtonDrawable ( R.drawable.icon_sex_select );
                }else {
                    rb_agree.setButtonDrawable ( R.drawable.icon_sex_unselect );
                }
                break;
            case R.id.tv_read_protocol:
                showProtocolDialog ();
                break;
        }
    }

    /*提交用户注册信息*/
    private void commitRegInfo(){
        // There is no loading.start here because the popup started in VerifyCode is still showing;
        // only its text changes.
        loading.setNotify ( "提交信息中..." );
        Map<String,String> map = new HashMap<> (  );
        map.put ( "siteid",AppPrefrence.getCityId ( act ) );
        map.put ( "type","reg" );
        map.put ( "code",strCode );
        // The password is sent through Tools.getRSAPwd, while the success branch stores the
        // entered value in AppPrefrence.
        map.put ( "password",Tools.getRSAPwd ( strPassWord ) );
        map.put ( "phone",strTelNumber );
        map.put ( "action","register" );
        // Sent even when empty, since getInputContent does not require it.
        map.put ( "referrer",referrerCode );
        PostTools.postData ( "https://api.app.example/api/account/?action=register",map ,new PostCallBack (){
            @Override
            public void onBefore ( Request request ){
                super.onBefore ( request );
            }

            @Override
            public void onAfter (  ){
                super.onAfter (  );
                // onAfter hides the popup for each outcome of this request; the check skips a
                // popup that is already hidden.
                if ( loading != null && loading.isShowing () ){
                    loading.stop ();
                }
            }

            @Override
            public void onResponse ( String response ){
                super.onResponse ( response );
                Tools.debug ( "注册信息---1---" + response );
                if ( !TextUtils.isEmpty ( response ) ){
                    Bean_RegistInfo msg = new Gson ().fromJson ( response,Bean_RegistInfo.class );
                    if ( msg.status ){
                        Tools.toastMsg ( act,msg.msg );
                        // The token saved here is what RegistSec sends with its profile and avatar
                        // requests.
                        AppPrefrence.setToken ( act,msg.token );
                        AppPrefrence.setUserId ( act,msg.data.id );
                        AppPrefrence.setNick ( act,msg.data.nick_name );
                        AppPrefrence.setUserPwd ( act,strPassWord );
                        AppPrefrence.setUserPhone ( act,strTelNumber );
                        AppPrefrence.setUserId ( act,msg.data.id );
                        // The site id from the server replaces the one sent as siteid; joining it
                        // to a string turns it into text for storage.
                        AppPrefrence.setCityId ( act ,msg.data.site_id+ "");
                        startActivity ( new Intent ( act,RegistSec.class ) );
                        // Finishing here keeps the back key on the next step from returning to
                        // this form.
                        finish ();
                    }else {
                        Tools.toastMsg ( act,msg.msg );
                    }
                }
            }

            @Override
            public void onError ( Call call,Exception e ){
                super.onError ( call,e );
            }
        } );
    }

    /*获取手机验证码*/
    private void getVerifyCode(final String phone){
        Map<String,String> map = new HashMap<> (  );
        map.put ( "phone",phone );
        map.put ( "type","reg" );
        // Sends whatever token AppPrefrence holds at that moment.
        map.put ( "token",AppPrefrence.getToken ( act ) );
        PostTools.postData ( "https://api.app.example/api/account/?action=getcode",map ,new PostCallBack (){
            @Override
            public void onBefore ( Request request ){
                super.onBefore ( request );
            }

            @Override
            public void onResponse ( String response ){
                super.onResponse ( response );
                Tools.debug ("获取手机验证码---"+response );
                if ( !TextUtils.isEmpty ( response ) ){
                    Bean_SimpleInfo info = new Gson ().fromJson ( response,Bean_SimpleInfo.class );
                    // Only a successful request starts the countdown, so a refused request leaves
                    // the send-code text clickable for another try.
                    if ( !info.status ){
                        Tools.toastMsg ( act,info.msg );
                    }else {
                        tvCountTime ();
                    }
                }
            }

            @Override
            public void onError ( Call call,Exception e ){
                super.onError ( call,e );
            }
        } );
    }

    /*计时器*/
    private void tvCountTime(){
        // Runs 60000 ms with a tick every 1000 ms. onTick shows whole seconds by integer division,
        // so 42500 ms left reads 42.
        countDown = new CountDownTimer ( 60000,1000 ){
            @Override
            public void onTick ( long millisUntilFinished ){
                tv_send_code.setText ( millisUntilFinished / 1000 + "秒重新获取" );
                // Clickability is cleared on every tick, which stops repeat taps from starting a
                // second request and timer while counting.
                tv_send_code.setClickable ( false );
            }
            @Override
            public void onFinish (){
                tv_send_code.setText ( "重新获取验证码" );
                // Resending is allowed again only once the full minute has run out.
                tv_send_code.setClickable ( true );
            }
        };
        countDown.start ();
    }

    /*展示协议内容dialog*/
    private void showProtocolDialog(){
        // A fresh view is inflated on each call and replaces the dialog's content, so the page
        // loads again each time the protocol is opened.
        View view = View.inflate ( this,R.layout.protocol,null );
        WebView webView = (WebView) view.findViewById ( R.id.mWebView );
        ImageView iv_dialog_cancel = (ImageView) view.findViewById ( R.id.iv_dialog_cancel );
        webView.loadUrl ( "https://api.app.example/content/articles/RegAgreement" );
        dialog.setContentView ( view );
        // Tools.setDialogParams receives 0.8f for this dialog before it is shown.
        Tools.setDialogParams ( this,dialog,0.8f );
        iv_dialog_cancel.setOnClickListener ( this );
        dialog.show ();
    }

    @Override
    protected void onResume (  ){
        super.onResume (  );
        // Lifecycle changes are passed to the popup only while it is showing.
        if ( loading != null && loading.isShowing () ){
            loading.onResume ();
        }
    }

    @Override
    public void onPause (  ){
        super.onPause (  );
        if ( loading != null && loading.isShowing () ){
            loading.onPause ();
        }
    }

    @Override
    protected void onDestroy (  ){
        super.onDestroy (  );
        // Null when no code was ever requested successfully, hence the check.
        if ( countDown != null ){
            countDown.cancel ();
        }
    }
}
