/*
 * Runs the second registration step, where the user sets a nickname, sex, birthday and avatar. The
 * avatar is picked in SelectPhoto, returned through onActivityResult and uploaded at once; its
 * server path is kept in uploadPhotoUrl. Submission is refused until the avatar path, the nickname
 * and a birthday are all present. Submitting posts the profile with the stored token, saves the
 * returned user fields in AppPrefrence, marks the user logged in, sets a success result and
 * closes, then logs into the chat server with the user id. The back key needs two presses within
 * two seconds to leave.
 */
package com.cysazo.yexiu.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.bean.Bean_SimpleInfo;
import com.cysazo.yexiu.chat.DemoHelper;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.pickview.TimePickerView;
import com.cysazo.yexiu.takephoto.ImageLoader;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/*
 * 注册第二步
 * 用于完善昵称、性别、生日和头像
 */

public class RegistSec extends Activity implements View.OnClickListener {
    /**
     * No code links these buttons except onClick, which unchecks the other one and sets sex on
     * each click.
     */
    private RadioButton cb_man, cb_woman;

    private Button btn_confirm;
    /**
     * Created in onCreate and shown from onClick; its listener fills birthday.
     */
    private TimePickerView pvTime;  //时间选择器
    //昵称、生日
    private EditText et_input_nick;
    private TextView tv_choose_birthday;
    private Activity act;
    /**
     * sex defaults to "男", so a submit without touching either button sends that. birthday is set
     * only by the picker, and uploadPhotoUrl only by a successful upload.
     */
    private String sex = "男",name,birthday,tips,uploadPhotoUrl;
    /**
     * Time of the last warned back press; starting at 0 makes the first press always warn.
     */
    private long exitTime = 0;
    private RadiusImageView iv_photo;
    private LoadingPop loading;
    /**
     * Replaced by the picker's result list; commitReg's background upload reads its first entry,
     * which exists because submitting needs a successful upload.
     */
    private List<String> selectPhoto;
    private View vMasker;

    @Override
    protected void onCreate ( Bundle savedInstanceState ){
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.registsec );
        act = this;
        // Must run before allClickEvent and the picker setup, which use the views it finds.
        initView ();
        // An optional message passed by the caller is shown once on entry.
        tips = getIntent ().getStringExtra ( "tips" );
        if ( !TextUtils.isEmpty ( tips ) ){
            Tools.toastMsg ( act,tips );
        }
        allClickEvent ();

        //时间选择器
        pvTime = new TimePickerView (this, TimePickerView.Type.YEAR_MONTH_DAY_HOURS);
        //时间选择
        pvTime.setTime(new Date());
        // Non-cyclic wheels stop at their ends instead of wrapping around.
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The stored value and the label show the same formatted text, which is what
                // commitReg sends.
                birthday = getTime(date);
                tv_choose_birthday.setText(getTime(date));
            }
        });
    }

    //初始化控件
    private void initView() {
        iv_photo = (RadiusImageView) findViewById ( R.id.iv_photo );
        selectPhoto = new ArrayList<> (  );
        tv_choose_birthday = (TextView) findViewById(R.id.tv_choose_birthday);
        vMasker = findViewById ( R.id.vMasker );
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        cb_man = (RadioButton) findViewById(R.id.rb_man);
        cb_woman = (RadioButton) findViewById(R.id.rb_woman);
        et_input_nick = (EditText) findViewById(R.id.et_input_nick);
        // Relies on act, which onCreate sets before it calls initView.
        loading = new LoadingPop ( act,btn_confirm );
        loading.isReapt ( false );
    }

    private void allClickEvent(){
        tv_choose_birthday.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        cb_man.setOnClickListener(this);
        cb_woman.setOnClickListener(this);
        iv_photo.setOnClickListener ( this );
    }

    @Override
    protected void onActivityResult ( int requestCode,int resultCode,Intent data ){
        super.onActivityResult ( requestCode,resultCode,data );
        // A cancelled picker or missing result data leaves the current avatar unchanged.
        if ( data!= null && resultCode == RESULT_OK   ){
            switch ( requestCode ){
                // 2 is the request code used when SelectPhoto is opened from onClick.
                case 2:
                    // An empty list keeps the previous selection and any earlier upload.
                    if ( data.getStringArrayListExtra ( "imgs" ).isEmpty () ){
                        break;
                    }
                    // Only the first path is used, matching the max of 1 passed to SelectPhoto.
                    selectPhoto = data.getStringArrayListExtra ( "imgs" );
                    uploadPhoto (); //上传头像
                    break;
            }
        }
    }


    private void uploadPhoto() {
        loading.start ();
        loading.setNotify ( "加载头像中..." );
        Map<String,String> map = new HashMap<> ();
        map.put ( "token",AppPrefrence.getToken ( this ) );
        // The image is sent as text produced by Tools.convertIconToString, inside the form map.
        map.put ( "picture", Tools.convertIconToString ( selectPhoto.get ( 0)));
        PostTools.postData ( "https://api.app.example/api/Member/?action=uploadheadpic",map,new PostCallBack (){
            @Override
            public void onBefore ( Request request ){
                super.onBefore ( request );
            }

            @Override
            public void onAfter (  ){
                super.onAfter (  );
                // Hides the popup after each outcome of the upload, including failures.
                if ( loading != null && loading.isShowing () ){
                    loading.stop ();
                }
            }

            @Override
            public void onResponse ( String response ){
                super.onResponse ( response );
                Tools.debug ( "上传用户头像结果---" + response );
                if ( !TextUtils.isEmpty ( response ) ){
                    Bean_SimpleInfo info = new Gson ().fromJson ( response,Bean_SimpleInfo.class );
                    // A refused upload leaves uploadPhotoUrl as it was, so an earlier successful
                    // upload still satisfies getInputContent.
                    if ( info.status ){
                        ImageLoader.getInstance ( 1,ImageLoader.Type.LIFO,RegistSec.this )
                                .loadImage ( selectPhoto.get ( 0 ),iv_photo );
                        AppPrefrence.setPhoto ( RegistSec.this,info.data );
                        uploadPhotoUrl = info.data;
                    }
                }
            }

            @Override
            public void onError ( Call call,Exception e ){
                super.onError ( call,e );
            }
        } );
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId () ){
            case R.id.btn_confirm://注册提交
                getInputContent();
                break;
            case R.id.iv_photo: //选择照片
                // The extras ask SelectPhoto for at most one image, with a count of 0.
                startActivityForResult ( new Intent ( RegistSec.this,
                        SelectPhoto.class ).putExtra ( "max",1 ).putExtra ( "count", 0 ),2 );
                break;
            case R.id.tv_choose_birthday://选择生日
                // Hiding the keyboard first keeps it from covering the picker.
                Tools.hideSoftKeyboard ( act );
                pvTime.show(); //时间选择器
                break;
            case R.id.rb_man:
                Tools.toastMsg ( act, "性别选定后将无法更改");
                cb_woman.setChecked(false);
                sex = "男";
                break;

            case R.id.rb_woman:
                Tools.toastMsg ( act, "性别选定后将无法更改");
                cb_man.setChecked(false);
                sex = "女";
                break;
        }
    }

    private void getInputContent(){
        name = et_input_nick.getText().toString().trim();
        // birthday is null until the picker is used, and TextUtils.isEmpty treats null as empty.
        if ( !TextUtils.isEmpty (name) && !TextUtils.isEmpty ( birthday )
                 ){
            // The avatar is checked after the text fields, so missing text gets the general
            // message first.
            if ( !TextUtils.isEmpty ( uploadPhotoUrl ) ){
                commitReg();
            }else {
                Tools.toastMsg ( this,"请上传头像！" );
            }
        }else {
            Tools.toastMsg ( this,"请将信息填写完整！" );
        }
    }

    //提交注册信息
    private  void commitReg(){
        loading.start ();
        loading.setNotify ( "提交注册信息中..." );
        Map<String,String> map = new HashMap<> (  );
        map.put ( "nickname",name );
        map.put ( "birthday",birthday);
        map.put ( "sex",sex );
        map.put ( "type","1" );
        // Token stored by the first registration step.
        map.put ( "token", AppPrefrence.getToken ( act ) );
        map.put ( "avatar",uploadPhotoUrl );
        PostTools.postData ( "https://api.app.example/api/Member/?action=useredit",map ,new PostCallBack (){
            @Override
            public void onBefore ( Request request ){
                super.onBefore ( request );
            }

            @Override
            public void onResponse ( String response ){
                super.onResponse ( response );
                Tools.debug ( "注册信息---2--" + response );
                if ( !TextUtils.isEmpty ( response ) ){
                    final Bean_RegistInfo info = new Gson ().fromJson ( response,Bean_RegistInfo.class );
                    if ( info.status ){
                        Tools.toastMsg ( act,"注册完成！" );
                        AppPrefrence.setUserId ( act,info.data.id );
                        AppPrefrence.setUserName ( act,info.data.user_name );
                        AppPrefrence.setNick ( act,info.data.nick_name );
                        AppPrefrence.setSex ( act,sex );
                        AppPrefrence.setBirthday ( act,birthday );
                        AppPrefrence.setAge ( act,info.data.age );
                        // Set only after a successful edit, so leaving this screen earlier does
                        // not mark the user logged in.
                        AppPrefrence.setIsLogin ( act,true );
                        Intent intent = new Intent();
                        intent.putExtra("SUCCESS", true);
                        // setResult comes before finish so a caller started for a result receives
                        // the SUCCESS extra.
                        act.setResult(act.RESULT_OK, intent);
                        act.finish();
                        // 调用sdk登陆方法登陆聊天服务器
                        EMClient.getInstance().login(info.data.id, Tools.get32MD5Str ( info.data.id ), new EMCallBack() {

                            @Override
                            public void onSuccess() {//保存用户信息
                                DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick( info.data.nick_name);//更新昵称
                                // The avatar address is a fixed host prefix joined with the
                                // returned headUrl path.
                                DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar("http://img.app.example"+info.data.headUrl);//更新头像
                                // Compression and upload run on their own thread, so this callback
                                // returns without waiting for them.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(Tools.compImageByPath ( selectPhoto.get ( 0 ) ));
                                    }
                                }).start();
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            @Override
                            public void onError(int code, String message) {
                            }
                        });
                        finish();
                    }else {
                        Tools.toastMsg ( act,info.msg );
                    }
                }
            }

            @Override
            public void onAfter (  ){
                super.onAfter (  );
                if ( loading != null && loading.isShowing () ){
                    loading.stop ();
                }
            }

            @Override
            public void onError ( Call call,Exception e ){
                super.onError ( call,e );
            }
        } );
    }

    public static String getTime(Date date) {
        // A new formatter on each call, in the default locale, writes year, month and day joined
        // by hyphens.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public boolean onKeyDown ( int keyCode,KeyEvent event ){
        boolean ret = false;
        // Only the key-down action counts, so one press is handled once.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction () == KeyEvent.ACTION_DOWN ){
            // For example, a press at 10000 ms warns and stores 10000; a second press at 11500 ms
            // gives 1500, not over 2000, so the screen finishes.
            if ( ( System.currentTimeMillis () - exitTime ) > 2000 ){
                Toast.makeText ( getApplicationContext (),"请完善该页面信息，否则不能正常使用该应用哦", Toast.LENGTH_SHORT ).show ();
                exitTime = System.currentTimeMillis ();
            }else {
                finish ();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            ret = true;
        }else {
            ret = super.onKeyDown ( keyCode,event );
        }
        return ret;
    }
}
