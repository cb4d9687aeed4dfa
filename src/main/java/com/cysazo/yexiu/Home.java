package com.cysazo.yexiu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.bean.Bean_CircleNewMsg;
import com.cysazo.yexiu.bean.Bean_GoodsMessage;
import com.cysazo.yexiu.bean.Bean_RegistInfo;
import com.cysazo.yexiu.bean.Bean_SystemMessage;
import com.cysazo.yexiu.chat.DemoHelper;
import com.cysazo.yexiu.chat.db.InviteMessgeDao;
import com.cysazo.yexiu.chat.db.UserDao;
import com.cysazo.yexiu.chat.ui.ChatActivity;
import com.cysazo.yexiu.chat.ui.GroupsActivity;
import com.cysazo.yexiu.fragment.FoundFragment;
import com.cysazo.yexiu.fragment.HomeFragment;
import com.cysazo.yexiu.fragment.MessageFragment;
import com.cysazo.yexiu.fragment.MineFragment;
import com.cysazo.yexiu.fragment.SearchFragment;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class Home extends BaseFragmentActivity {
    public boolean isConflict = false;
    private ImageView imgFound, imgFoundRed, imgMine, imgMineRed, imgMsg, imgMsgRed, imgSearch, imgSearchRed, imgShow
            , imgShowRed;
    private TextView txtFound, txtFoundNotify, txtMine, txtMsg, txtMsgNotify, txtSearch, txtShow;
    private HomeFragment homeFragment;
    private MessageFragment messageFragment;
    private SearchFragment searchFragment;
    private FoundFragment foundFragment;
    private MineFragment mineFragment;
    private FragmentManager fragmentM;
    private Context act;
    private String count, userUrl, photoUrl;
    private UserDao userDao;
    private LocalBroadcastManager broadcastManager;
    private AlertDialog.Builder conflictBuilder;
    private AlertDialog.Builder accountRemovedBuilder;
    private BroadcastReceiver internalDebugReceiver;

    private BroadcastReceiver broadcastReceiver;
    private Bean_CircleNewMsg bean_CircleMsgList;
    private Bean_CircleList bean_CircleList;
    private Bean_GoodsMessage bean_GoodsMessage, bean_PartyMessage;
    private Bean_SystemMessage bean_SystemMessage;

    private InviteMessgeDao inviteMessgeDao;
    private boolean isConflictDialogShow;
    private boolean isCurrentAccountRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            DemoHelper.getInstance().logout(false, null);
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {} else {
            setContentView(R.layout.activity_main);
            act = this;
            initView();
            setChoiceItem(2);
            if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
                showConflictDialog();
            } else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
                showAccountRemovedDialog();
            }

            inviteMessgeDao = new InviteMessgeDao(this);
            userDao = new UserDao(this);
            registerBroadcastReceiver();
            EMClient.getInstance().contactManager().setContactListener(new MyContactListener());
            XGPushManager.registerPush(getApplicationContext(), AppPrefrence.getUserId(this)
                    , new XGIOperateCallback() {
                        @Override
                        public void onSuccess(final Object token , int i) {
                            Log.e("TPush" , "+++ register push sucess. token:" + token);
                        }

                        @Override
                        public void onFail(final Object data , int errCode , final String msg) {
                            Log.e("TPush" , "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg" +
                                    ":" + msg);
                        }
                    });
            if (AppPrefrence.getIsLogin(this)) {
                login();
            }
            getGoodsData();
            getPartyData();
            getSystemData();
        }
    }

    private void getSystemData() {
        Map<String, String> params = new HashMap<>();
        params.put("token" , AppPrefrence.getToken(this));
        params.put("pageSize" , "1");
        params.put("pageIndex" , "1");
        params.put("type" , "1");
        PostTools.postData("https://api.app.example/api/message?action=msglist" , params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("systemMsg" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_SystemMessage = new Gson().fromJson(response , Bean_SystemMessage.class);
                    if (bean_SystemMessage != null && bean_SystemMessage.status) {
                        if (bean_SystemMessage.data != null && bean_SystemMessage.data.size() > 0) {
                            if (!TextUtils.equals(AppPrefrence.getSystemId(Home.this)
                                    , bean_SystemMessage.data.get(0).id)) {
                                AppPrefrence.setSystemNotify(Home.this , true);
                                setMsgNotifyVis();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }


    private void getPartyData() {
        Map<String, String> params = new HashMap<>();
        params.put("token" , AppPrefrence.getToken(this));
        params.put("pageSize" , "1");
        params.put("pageIndex" , "1");
        params.put("type" , "2");
        PostTools.postData("https://api.app.example/api/message?action=msglist" , params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("partyMsg" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_PartyMessage = new Gson().fromJson(response , Bean_GoodsMessage.class);
                    if (bean_PartyMessage != null && bean_PartyMessage.status) {
                        if (bean_PartyMessage.data != null && bean_PartyMessage.data.size() > 0) {
                            if (!TextUtils.equals(AppPrefrence.getPartyId(Home.this)
                                    , bean_PartyMessage.data.get(0).id)) {
                                AppPrefrence.setPartyNotify(Home.this , true);
                                setMsgNotifyVis();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    private void setMsgNotifyVis() {
        if (imgMsgRed.getVisibility() != View.VISIBLE) {
            imgMsgRed.setVisibility(View.VISIBLE);
        }
    }

    private void getGoodsData() {
        Map<String, String> params = new HashMap<>();
        params.put("token" , AppPrefrence.getToken(this));
        params.put("pageSize" , "1");
        params.put("pageIndex" , "1");
        params.put("type" , "3");
        PostTools.postData("https://api.app.example/api/message?action=msglist" , params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("goodsMsg" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_GoodsMessage = new Gson().fromJson(response , Bean_GoodsMessage.class);
                    if (bean_GoodsMessage != null && bean_GoodsMessage.status) {
                        if (bean_GoodsMessage.data != null && bean_GoodsMessage.data.size() > 0) {
                            if (!TextUtils.equals(AppPrefrence.getGiftId(Home.this)
                                    , bean_GoodsMessage.data.get(0).id)) {
                                AppPrefrence.setGiftNotify(Home.this , true);
                                setMsgNotifyVis();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    public void refreshSite() {
        if (searchFragment != null) {
            searchFragment.getSearchShopList();
        }
    }

    private void getNewCircleMsg() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token" , AppPrefrence.getToken(this));
        PostTools.postData("https://api.app.example/api/message?action=msgcount" , params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("circle" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_CircleMsgList = new Gson().fromJson(response , Bean_CircleNewMsg.class);
                    if (bean_CircleMsgList != null && bean_CircleMsgList.status) {
                        if (bean_CircleMsgList.data.msgCount > 0) {
                            count = bean_CircleMsgList.data.msgCount + "";
                            if (bean_CircleMsgList.data.msgCount > 99) {
                                count = "99+";
                            }
                            userUrl = bean_CircleMsgList.data.userAvatar;
                            txtFoundNotify.setText(count);
                            txtFoundNotify.setVisibility(View.VISIBLE);
                            if (foundFragment != null) {
                                foundFragment.setNotify(count , userUrl);
                            }
                        }
                    } else {
                        setFoundNotify();
                    }
                }
            }
        });
    }

    private void compareCity() {
        if (!TextUtils.isEmpty(AppPrefrence.getLocCity(this)) && !TextUtils.isEmpty
                (AppPrefrence.getSelectCity(this))) {
            if (!TextUtils.equals(AppPrefrence.getLocCity(this) , AppPrefrence.getSelectCity(this))) {
                return;
            }
            new android.support.v7.app.AlertDialog.Builder(this).setMessage("您当前定位城市为" + AppPrefrence.getLocCity(this) + "," +
                    "是否切换为" + AppPrefrence.getLocCity
                    (this)).setNegativeButton("取消" , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog , int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定" , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog , int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppPrefrence.getIsLogin(this)) {
            getLastCircle();
            getNewCircleMsg();
            if (!isConflict && !isCurrentAccountRemoved) {
                updateUnreadLabel();
                updateUnreadAddressLable();
            }
            DemoHelper sdkHelper = DemoHelper.getInstance();
            sdkHelper.pushActivity(this);
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        } else {
            setFoundNotify();
            setMsgNotify();
        }
        if(!AppPrefrence.getGiftNotify(this) && !AppPrefrence.getPartyNotify(this) && !AppPrefrence
                .getSystemNotify(this)){
            if(imgMsgRed.getVisibility() == View.VISIBLE){
                imgMsgRed.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        DemoHelper sdkHelper = DemoHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }

    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                DemoHelper.getInstance().getNotifier().onNewMsg(message);
            }
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                updateUnreadLabel();
                if (messageFragment != null && messageFragment.isVisible()) {
                    messageFragment.refresh();
                }
            }
        });
    }

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateUnreadLabel();
                updateUnreadAddressLable();
                if (messageFragment != null) {
                    messageFragment.refresh();
                }
                String action = intent.getAction();
                if (action.equals("action_group_changed")) {
                    if (EaseCommonUtils.getTopActivity(Home
                            .this).equals(GroupsActivity.class.getName())) {
                        GroupsActivity.instance.onResume();
                    }
                }
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * refresh the message list when there are unread invitations
     */
    public void updateUnreadAddressLable() {
        runOnUiThread(new Runnable() {
            public void run() {
                int count = getUnreadAddressCountTotal();
                if (count > 0) {
                    if (messageFragment != null) {
                        messageFragment.refresh();
                    }
                }
            }
        });

    }

    public int getUnreadAddressCountTotal() {
        return inviteMessgeDao.getUnreadMessagesCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();

        try {
            unregisterReceiver(internalDebugReceiver);
        } catch (Exception e) {
        }
    }

    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
            showAccountRemovedDialog();
        }
    }

    private void showConflictDialog() {
        isConflictDialogShow = true;
        DemoHelper.getInstance().logout(false, null);
        String st = getResources().getString(R.string.Logoff_notification);
        if (!isFinishing()) {
            try {
                if (conflictBuilder == null) {
                    conflictBuilder = new android.app.AlertDialog.Builder(this);
                }
                conflictBuilder.setTitle(st);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        XGPushManager.unregisterPush(Home.this);
                        setMsgNotify();
                        logout();
                        finish();
                    }
                });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                isConflict = true;
            } catch (Exception e) {
                Tools.debug("---------color conflictBuilder error" + e.getMessage());
            }

        }

    }

    private void logout() {
        AppPrefrence.setIsLogin(act, false);
        AppPrefrence.setGuestPwd(act, false);
        AppPrefrence.setPayPwd(act, false);
        AppPrefrence.setPayPwdSlideState(act, false);
        AppPrefrence.setToken(act, "");
        AppPrefrence.setPhoto(act, "");
        AppPrefrence.setUserId(act, "");
        AppPrefrence.setUserName(act, "");
        AppPrefrence.setUserPhone(act, "");
        AppPrefrence.setBirthday(act, "");
        AppPrefrence.setAddress(act, "");
        AppPrefrence.setAge(act, 0);
        AppPrefrence.setHobby(act, "");
        AppPrefrence.setIsVip(act, false);
        AppPrefrence.setExpirationTime(act, "");
        AppPrefrence.setAutoPay(act, false);
        AppPrefrence.setAddress(act, "");
        AppPrefrence.setJob(act, "");
        AppPrefrence.setManager(act, false);
        AppPrefrence.setIsReferrer(act, false);
        AppPrefrence.setXiuDou(act, 0);
        AppPrefrence.setYeXiuNumber(act, "");
        AppPrefrence.setConstellation(act, "");
        AppPrefrence.setGrade(act, 1);
        AppPrefrence.setGroupId(act, "");
        AppPrefrence.setUserDiscount(act, 100);
        AppPrefrence.setFocusMe(act, 0);
        AppPrefrence.setMyFocus(act, 0);
        AppPrefrence.setPushMsg(act, true);
        AppPrefrence.setGuesturePwd(act, "");
        AppPrefrence.setGuestPwdSlideState(act, false);
        AppPrefrence.setGuestPwd(act, false);
        AppPrefrence.setPushNearPerson(act, true);
        AppPrefrence.setSystemNotify(act, false);
        AppPrefrence.setSystemId(act , "");
        AppPrefrence.setPartyId(act , "");
        AppPrefrence.setPartyNotify(act , false);
        AppPrefrence.setGiftId(act , "");
        AppPrefrence.setGiftNotify(act , false);
        AppPrefrence.setPayPwd(act, false);
        AppPrefrence.setPayPwdSlideState(act, false);
        CommonUntilities.UID = "";
    }
    /**
     * show the dialog when user removed from server
     */
    private boolean isAccountRemovedDialogShow;

    private void showAccountRemovedDialog() {
        isAccountRemovedDialogShow = true;
        DemoHelper.getInstance().logout(false, null);
        String removedTitle = getResources().getString(R.string.Remove_the_notification);
        if (!isFinishing()) {
            try {
                if (accountRemovedBuilder == null) {
                    accountRemovedBuilder = new android.app.AlertDialog.Builder(this);
                }
                accountRemovedBuilder.setTitle(removedTitle);
                accountRemovedBuilder.setMessage(R.string.em_user_remove);
                accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        accountRemovedBuilder = null;
                        finish();
                    }
                });
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
                Tools.debug("---------color userRemovedBuilder error" + e.getMessage());
            }

        }

    }


    /**
     * MyContactListener
     * 好友变化listener
     */
    public class MyContactListener implements EMContactListener {
        @Override
        public void onContactAdded(final String username) {
        }

        @Override
        public void onContactDeleted(final String username) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ChatActivity.activityInstance != null && ChatActivity.activityInstance.toChatUsername != null &&
                            username.equals(ChatActivity.activityInstance.toChatUsername)) {
                        String removedNotice = getResources().getString(R.string.have_you_removed);
                        Toast.makeText(Home.this, ChatActivity.activityInstance.getToChatUsername() + removedNotice, Toast
                                .LENGTH_SHORT)
                                .show();
                        ChatActivity.activityInstance.finish();
                    }
                }
            });
        }

        @Override
        public void onContactInvited(String username, String reason) {
        }

        @Override
        public void onContactAgreed(String username) {
        }

        @Override
        public void onContactRefused(String username) {
        }
    }

    private void getLastCircle() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id" , AppPrefrence.getUserId(this));
        params.put("pageIndex" , "1");
        params.put("pageSize" , "1");
        params.put("type" , AppPrefrence.getCircleType(this));
        PostTools.postData("https://api.app.example/api/circle?action=circlelist" , params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("last" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_CircleList = new Gson().fromJson(response , Bean_CircleList.class);
                    if (bean_CircleList != null && bean_CircleList.status) {
                        if (bean_CircleList.data != null && bean_CircleList.data.size() > 0) {
                            if (!TextUtils.equals(AppPrefrence.getLastCircle(Home.this)
                                    , bean_CircleList.data.get(0).id)) {
                                if (txtFoundNotify.getVisibility() != View.VISIBLE) {
                                    if (AppPrefrence.getIsLogin(Home.this)) {
                                        imgFoundRed.setVisibility(View.VISIBLE);
                                        photoUrl = bean_CircleList.data.get(0).userdetail.avatar;
                                        if (foundFragment != null) {
                                            foundFragment.setCircle(true , photoUrl);
                                        }
                                    } else {
                                        imgFoundRed.setVisibility(View.GONE);
                                        photoUrl = "";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        params.put("phone" , AppPrefrence.getUserPhone(act));
        params.put("password" , Tools.getRSAPwd(AppPrefrence.getUserPwd(act)));
        params.put("longitude" , AppPrefrence.getLng(act));
        params.put("latitude" , AppPrefrence.getLat(act));

        PostTools.postData("https://api.app.example/api/account/?action=login" , params, new PostCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onError(Call call , Exception e) {
                super.onError(call , e);
            }


            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // the response carries the session token, so only its length is logged
                Tools.debug("登录---" + (response == null ? 0 : response.length()));
                if (!TextUtils.isEmpty(response)) {
                    Bean_RegistInfo info = new Gson().fromJson(response , Bean_RegistInfo.class);
                    if (info.status) {
                        AppPrefrence.setUserId(act , info.data.id);//id
                        AppPrefrence.setBirthday(act , info.data.birthday);//birthday
                        AppPrefrence.setUserName(act , info.data.user_name);//user_name
                        AppPrefrence.setXiuDou(act , info.data.amount);//amount
                        AppPrefrence.setNick(act , info.data.nick_name);//nick_name
                        AppPrefrence.setPhoto(act , info.data.headUrl);//headUrl
                        AppPrefrence.setStoreName(act , info.data.store_name);//store_name
                        AppPrefrence.setStoreId(act , info.data.store_id);//store_id
                        AppPrefrence.setRealName(act , info.data.real_name);//real_name
                        AppPrefrence.setHobby(act , info.data.hobby);//hobby
                        AppPrefrence.setJob(act , info.data.job);//job
                        AppPrefrence.setFocusMe(act , info.data.countMy);//countMy
                        AppPrefrence.setMyFocus(act , info.data.myCount);//myCount
                        AppPrefrence.setIsVip(act , info.data.is_vip);//is_vip
                        AppPrefrence.setAutoPay(act , info.data.is_auto);//is_auto
                        AppPrefrence.setExpirationTime(act , info.data.expiration_time);//expiration_time
                        AppPrefrence.setGrade(act , info.data.grade);//grade
                        AppPrefrence.setGroupId(act , info.data.groupid + "");//groupid
                        AppPrefrence.setAge(act , info.data.age);//age
                        AppPrefrence.setUserDiscount(act , info.data.userdiscount);//userdiscount
                        AppPrefrence.setYeXiuNumber(act , info.data.id);
                        AppPrefrence.setPayPwd(act , info.data.is_pay);
                        AppPrefrence.setToken(act , info.token);
                        AppPrefrence.setSex(act , info.data.sex);
                        AppPrefrence.setIsReferrer(act , info.data.is_referrer);
                        AppPrefrence.setManager(act , info.data.is_manager);
                        AppPrefrence.setManagerUse(act , info.data.manageruse);
                        AppPrefrence.setManagerChecked(act , info.data.managerinfo);
                        AppPrefrence.setConstellation(act , info.data.constellation);
                        AppPrefrence.setIsLogin(act , true);
                        AppPrefrence.setAddress(act , info.data.provice + info.data.city);
                        AppPrefrence.setUserPhone(act , info.data.mobile);
                        if (mineFragment != null) {
                            mineFragment.initData();
                        }
                    }
                }
            }

        });
    }

    private void initView() {
        fragmentM = getSupportFragmentManager();
        imgFound = (ImageView) findViewById(R.id.img_found);
        imgFoundRed = (ImageView) findViewById(R.id.img_found_red);
        imgFoundRed.setVisibility(View.GONE);
        txtFound = (TextView) findViewById(R.id.txt_found);
        txtFoundNotify = (TextView) findViewById(R.id.txt_found_red);
        txtFoundNotify.setVisibility(View.GONE);
        imgMine = (ImageView) findViewById(R.id.img_mine);
        imgMineRed = (ImageView) findViewById(R.id.img_mine_red);
        imgMineRed.setVisibility(View.GONE);
        txtMine = (TextView) findViewById(R.id.txt_mine);
        imgMsg = (ImageView) findViewById(R.id.img_msg);
        imgMsgRed = (ImageView) findViewById(R.id.img_msg_red);
        imgMsgRed.setVisibility(View.GONE);
        txtMsg = (TextView) findViewById(R.id.txt_msg);
        txtMsgNotify = (TextView) findViewById(R.id.txt_msg_red);
        txtMsgNotify.setVisibility(View.GONE);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearchRed = (ImageView) findViewById(R.id.img_search_red);
        imgSearchRed.setVisibility(View.GONE);
        txtSearch = (TextView) findViewById(R.id.txt_search);
        imgShow = (ImageView) findViewById(R.id.img_show);
        imgShow.getBackground().setAlpha(240);
        imgShowRed = (ImageView) findViewById(R.id.img_show_red);
        imgShowRed.setVisibility(View.GONE);
        txtShow = (TextView) findViewById(R.id.txt_show);

        RelativeLayout rel_mine = (RelativeLayout) findViewById(R.id.rel_mine);
        rel_mine.getBackground().setAlpha(220);
        RelativeLayout rel_search = (RelativeLayout) findViewById(R.id.rel_search);
        rel_search.getBackground().setAlpha(220);
        RelativeLayout rel_found = (RelativeLayout) findViewById(R.id.rel_found);
        rel_found.getBackground().setAlpha(220);
        RelativeLayout rel_msg = (RelativeLayout) findViewById(R.id.rel_msg);
        rel_msg.getBackground().setAlpha(220);

        ImageView imgBack = (ImageView) findViewById(R.id.img_background);
        imgBack.getBackground().setAlpha(220);

        clearAll();
        showClicked();
    }

    @Override
    public void yeClick(View v) {
        clearAll();
        switch (v.getId()) {
            case R.id.rel_search:
                searchClicked();
                setChoiceItem(0);
                break;
            case R.id.rel_found:
                foundClicked();
                setChoiceItem(1);
                break;
            case R.id.rel_show:
                showClicked();
                setChoiceItem(2);
                break;
            case R.id.rel_msg:
                if (!AppPrefrence.getIsLogin(this)) {
                    Tools.notifySnak(imgFound , "未登录不能查看消息" , "去登录" , new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Home.this , Login.class));
                        }
                    });
                } else {
                    msgClicked();
                    setChoiceItem(3);
                }
                break;
            case R.id.rel_mine:
                mineClicked();
                setChoiceItem(4);
                break;
        }
    }

    private void mineClicked() {
        imgMine.setEnabled(true);
        txtMine.setTextColor(getResources().getColor(R.color
                .textDeep));
    }

    private void msgClicked() {
        imgMsg.setEnabled(true);
        txtMsg.setTextColor(getResources().getColor(R.color
                .textDeep));
    }

    private void foundClicked() {
        imgFound.setEnabled(true);
        txtFound.setTextColor(getResources().getColor(R
                .color
                .textDeep));
    }

    private void searchClicked() {
        txtSearch.setTextColor(getResources().getColor(R
                .color
                .textDeep));
        imgSearch.setEnabled(true);
    }

    private void showClicked() {
        imgShow.setEnabled(true);
        txtShow.setTextColor(getResources().getColor(R
                .color
                .textDeep));
    }


    private void setChoiceItem(int index) {
        FragmentTransaction ft = fragmentM.beginTransaction();
        //隐藏所有Fragment
        hideAll(ft);
        switch (index) {
            case 0:
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    ft.add(R.id.fl_content , searchFragment);
                } else if (!searchFragment.isVisible()) {
                    ft.show(searchFragment);
                } else {
                    return;
                }
                break;
            case 1:
                if (foundFragment == null) {
                    foundFragment = new FoundFragment();
                    ft.add(R.id.fl_content , foundFragment);
                } else if (!foundFragment.isVisible()) {
                    ft.show(foundFragment);
                } else {
                    return;
                }
                foundFragment.setOnFoundClickListener(new FoundFragment.OnFoundClickListener() {
                    @Override
                    public void onFoundClick() {
                        count = "";
                        userUrl = "";
                        setFoundNotify();
                        setMsgNotify();
                    }
                });
                if (!TextUtils.isEmpty(count)) {
                    foundFragment.setNotify(count , userUrl);
                }
                if (!TextUtils.isEmpty(photoUrl)) {
                    foundFragment.setCircle(true , photoUrl);
                }
                break;
            case 2:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.fl_content , homeFragment);
                } else if (!homeFragment.isVisible()) {
                    ft.show(homeFragment);
                } else {
                    return;
                }
                break;
            case 3:
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    ft.add(R.id.fl_content , messageFragment);
                } else if (!messageFragment.isVisible()) {
                    ft.show(messageFragment);
                } else {
                    return;
                }
                break;
            case 4:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.fl_content , mineFragment);
                } else if (!mineFragment.isVisible()) {
                    ft.show(mineFragment);
                } else {
                    return;
                }
                break;
        }
        ft.commit();
    }

    //隐藏所有的fragment
    private void hideAll(FragmentTransaction ft) {
        if (searchFragment != null) {
            ft.hide(searchFragment);
        }
        if (foundFragment != null) {
            ft.hide(foundFragment);
        }
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (messageFragment != null) {
            ft.hide(messageFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
    }

    private void clearAll() {
        imgFound.setEnabled(false);
        imgMine.setEnabled(false);
        imgMsg.setEnabled(false);
        imgSearch.setEnabled(false);
        imgShow.setEnabled(false);
        txtFound.setTextColor(getResources().getColor(R.color
                .textLight));
        txtMine.setTextColor(getResources().getColor(R.color
                .textLight));
        txtMsg.setTextColor(getResources().getColor(R.color
                .textLight));
        txtSearch.setTextColor(getResources().getColor(R.color
                .textLight));
        txtShow.setTextColor(getResources().getColor(R.color
                .textLight));
    }

    public void setFoundNotify() {
        txtFoundNotify.setVisibility(View.GONE);
        imgFoundRed.setVisibility(View.GONE);
    }
    public void setFoundRedNotify() {
        imgFoundRed.setVisibility(View.GONE);
    }

    public void setMsgNotify() {
        txtMsgNotify.setVisibility(View.GONE);
        imgMsgRed.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(!homeFragment.isVisible()){
                clearAll();
                showClicked();
                setChoiceItem(2);
                return false;
            }
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * update unread message count
     */
    public void updateUnreadLabel() {
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            txtMsgNotify.setText(String.valueOf(count));
            txtMsgNotify.setVisibility(View.VISIBLE);
        } else {
            txtMsgNotify.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * get unread message count, chat rooms excluded
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
        }
        return unreadMsgCountTotal - chatroomUnreadMsgCount;
    }

}
