/*
 * Shows the user's own profile screen: avatar, nickname, a profile line and two follow counts read
 * from stored preferences, plus rows that open account-related activities. onCreateView inflates
 * the layout, onActivityCreated looks up the widgets and attaches listeners, and onResume reloads
 * the stored profile each time the screen comes to the front. Most rows share onClick, which first
 * checks the stored login flag and shows a login prompt instead of navigating for a logged-out
 * user. The header row and the VIP row have their own listeners and skip that check.
 */
package com.cysazo.yexiu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.found.MyGoods;
import com.cysazo.yexiu.fragment.message.FollowMe;
import com.cysazo.yexiu.fragment.message.MyFollow;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.ClientManagerApply;
import com.cysazo.yexiu.mine.ClientManagerInfo;
import com.cysazo.yexiu.mine.FocusBussiness;
import com.cysazo.yexiu.mine.ManagerQuery;
import com.cysazo.yexiu.mine.MyActivity;
import com.cysazo.yexiu.mine.MyCollection;
import com.cysazo.yexiu.mine.MyRecommend;
import com.cysazo.yexiu.mine.MyXiuDou;
import com.cysazo.yexiu.mine.OpenMember;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.mine.Setting;
import com.cysazo.yexiu.mine.VipRight;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;
import com.umeng.analytics.MobclickAgent;

public class MineFragment extends Fragment implements OnClickListener {

    private ImageView iv_setting;
    /**
     * Each row is looked up in initView and gets a listener in allClick; all except ll_click and
     * ll_vip_right are routed through this fragment's onClick.
     */
    private LinearLayout                ll_my_gift,ll_click, ll_concerned_bussiness, ll_my_collection, ll_my_activity, ll_vip_right, ll_myattention, ll_my_recommend, ll_my_xiudou, ll_client_manager, ll_focus_me, ll_my_right;
    /**
     * 用户昵称
     */
    private TextView                    tv_personal_nick, tv_personal_info, tv_myFocusPerson, tv_focusMePerson;
    /**
     * 用户头像
     */
    private RadiusImageView iv_personal_photo;
    /**
     * Root view from onCreateView; initView looks up every widget in it, so initView must run
     * after onCreateView.
     */
    private View view;


    /**
     * The system calls a public no-argument constructor to recreate the fragment from saved state,
     * so this one has to stay.
     */
    public MineFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Tools.debug("------fragment-----onCreateView-----------");
        view = inflater.inflate(R.layout.mine_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tools.debug("------fragment-----onActivityCreated-----------");
        // By this callback onCreateView has already set view and getActivity returns the host,
        // which the preference reads in initView need.
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();
        Tools.debug("------fragment-----onResume-----------");
        // Runs on every resume rather than once, because the values it shows come from preferences
        // that the screens opened from here may change; the referral row visibility is checked
        // again for the same reason.
        initData();
        if (!AppPrefrence.getIsReferrer(getActivity())) {
            ll_my_recommend.setVisibility(View.GONE);
        } else {
            ll_my_recommend.setVisibility(View.VISIBLE);
        }
        MobclickAgent.onPageStart("我");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我");
    }
    /**
     * 初始化控件
     */
    private void initView() {
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        ll_click = (LinearLayout) view.findViewById(R.id.ll_click);
        ll_concerned_bussiness = (LinearLayout) view.findViewById(R.id.ll_concerned_bussiness);
        ll_my_collection = (LinearLayout) view.findViewById(R.id.ll_my_collection);
        ll_my_activity = (LinearLayout) view.findViewById(R.id.ll_my_activity);
        ll_client_manager = (LinearLayout) view.findViewById(R.id.ll_client_manager);
        ll_my_xiudou = (LinearLayout) view.findViewById(R.id.ll_my_xiudou);
        ll_my_right = (LinearLayout) view.findViewById(R.id.ll_my_right);
        ll_my_gift = (LinearLayout) view.findViewById(R.id.ll_my_gift);
        ll_vip_right = (LinearLayout) view.findViewById(R.id.ll_vip_right);

        ll_myattention = (LinearLayout) view.findViewById(R.id.ll_myattention);
        tv_personal_nick = (TextView) view.findViewById(R.id.tv_personal_nick);
        tv_personal_info = (TextView) view.findViewById(R.id.tv_personal_info);
        iv_personal_photo = (RadiusImageView) view.findViewById(R.id.iv_personal_photo);
        tv_myFocusPerson = (TextView) view.findViewById(R.id.tv_myFocusPerson);
        tv_focusMePerson = (TextView) view.findViewById(R.id.tv_focusMePerson);
        ll_my_recommend = (LinearLayout) view.findViewById(R.id.ll_my_recommend);
        ll_focus_me = (LinearLayout) view.findViewById(R.id.ll_focus_me);

        // The referral row is shown only when the stored referrer flag is set.
        if (!AppPrefrence.getIsReferrer(getActivity())) {
            ll_my_recommend.setVisibility(View.GONE);
        } else {
            ll_my_recommend.setVisibility(View.VISIBLE);
        }

        // Listeners are attached after all the lookups because allClick uses every row field.
        allClick();
    }


    /**
     * Fills the header from preferences. When logged in, Glide loads the avatar from the image
     * host prefix joined to the stored photo path, and the profile line shows sex, age and
     * constellation separated by spaces. When logged out, it shows the default avatar and a
     * placeholder nickname and hides the profile line.
     */
    public void initData() {
        if (getActivity()==null){

        }
        if (AppPrefrence.getIsLogin(getActivity())) {
            Tools.debug("fragment--头像==-http://img.appservice.example"+AppPrefrence.getPhoto(getActivity()));
            Glide.with(getActivity()).load("http://img.appservice.example"+AppPrefrence.getPhoto(getActivity())).into(iv_personal_photo);
            tv_personal_nick.setText(AppPrefrence.getNick(getActivity()));
            tv_personal_info.setVisibility(View.VISIBLE);
            tv_personal_info.setText(AppPrefrence.getSex(getActivity()) + "   " + AppPrefrence.getAge(getActivity()) + "  " + AppPrefrence.getConstellation(getActivity()));
        } else {
            iv_personal_photo.setImageResource(R.drawable.default_avatar);
            tv_personal_nick.setText("请登录");
            tv_personal_nick.setTextColor(getActivity().getResources().getColor(R.color.black));
            tv_personal_info.setVisibility(View.GONE);// 设置不可见
        }

        // Applied after the login branch, so this decides the final nickname colour: red for a
        // VIP, black otherwise, even over the logged-out placeholder.
        boolean isVip = AppPrefrence.getIsVip(getActivity());
        if (!isVip) {// 非会员
            tv_personal_nick.setTextColor(getActivity().getResources().getColor(R.color.black));
        } else {
            tv_personal_nick.setTextColor(getActivity().getResources().getColor(R.color.red));
        }
        // Joining with an empty string turns whatever the count getters return into text before
        // setText.
        tv_myFocusPerson.setText(AppPrefrence.getMyFocus(getActivity()) + "");
        tv_focusMePerson.setText(AppPrefrence.getFocusMe(getActivity()) + "");
    }


    /**
     * 所有的点击事件
     */
    private void allClick() {
        // The header row skips the login snackbar. A logged-in user opens their own personal page,
        // with the stored user id passed as "user_id"; anyone else goes straight to the login
        // screen.
        ll_click.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppPrefrence.getIsLogin(getActivity())) {// 用户登录了
                    Intent intent = new Intent(getActivity(), PersonalPage.class);
                    intent.putExtra("user_id", AppPrefrence.getUserId(getActivity()));
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), Login.class));
                }
            }
        });
        iv_setting.setOnClickListener(this);
        ll_concerned_bussiness.setOnClickListener(this);
        ll_my_collection.setOnClickListener(this);
        ll_my_activity.setOnClickListener(this);
        ll_my_xiudou.setOnClickListener(this);
        ll_client_manager.setOnClickListener(this);
        ll_my_right.setOnClickListener(this);
        ll_my_gift.setOnClickListener(this);
        ll_myattention.setOnClickListener(this);
        ll_my_recommend.setOnClickListener(this);
        ll_focus_me.setOnClickListener(this);
        // Opens the membership screen with no login check, unlike the rows handled in onClick.
        ll_vip_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OpenMember.class));
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Every row handled in the switch below, settings included, needs a login. Otherwise a
        // snackbar anchored on the avatar offers a way to the login screen, and nothing else
        // opens.
        boolean isLogin = AppPrefrence.getIsLogin(getActivity());
        if (!isLogin) {
            Tools.notifySnak(iv_personal_photo, "您还未登录", "去登录", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), Login.class));
                }
            });
            return;
        } else {
            switch (v.getId()) {
                case R.id.iv_setting: // 设置
                    startActivity(new Intent(getActivity(), Setting.class));
                    break;
                case R.id.ll_myattention:
                    startActivity(new Intent(getActivity(), MyFollow.class));
                    break;

                case R.id.ll_focus_me:
                    startActivity(new Intent(getActivity(), FollowMe.class));
                    break;
                case R.id.ll_concerned_bussiness: // 我关注的商家
                    startActivity(new Intent(getActivity(), FocusBussiness.class));
                    break;
                case R.id.ll_my_collection: // 我的收藏
                    startActivity(new Intent(getActivity(), MyCollection.class));
                    break;
                case R.id.ll_my_activity: // 我的活动
                    startActivity(new Intent(getActivity(), MyActivity.class));
                    break;
                case R.id.ll_my_xiudou: // 我的邀豆
                    startActivity(new Intent(getActivity(), MyXiuDou.class));
                    break;
                case R.id.ll_my_gift: //我的实物
                    startActivity(new Intent(getActivity(), MyGoods.class));
                    break;
                case R.id.ll_my_right: // 我的权益
                    startActivity(new Intent(getActivity(), VipRight.class));
                    break;
                // There are four outcomes. Manager and enabled opens the query screen. Manager but
                // disabled opens the info screen with a fixed "status" extra. Not a manager and
                // not yet checked opens the application form. Not a manager but checked opens the
                // info screen with no extra. Only the disabled path passes "status".
                case R.id.ll_client_manager: // 客户经理
                    boolean manager = AppPrefrence.getManager(getActivity());
                    if (manager) { // 已成为客户经理
                        boolean managerUse = AppPrefrence.getManagerUse(getActivity());
                        if (managerUse) {// 正常
                            startActivity(new Intent(getActivity(), ManagerQuery.class));
                        } else {
                            Intent intent1 = new Intent(getActivity(), ClientManagerInfo.class);
                            intent1.putExtra("status", "禁用");
                            startActivity(intent1);
                        }
                    } else { // 未成为客户经理
                        boolean managerChecked = AppPrefrence.getManagerChecked(getActivity());
                        if (!managerChecked) {
                            startActivity(new Intent(getActivity(), ClientManagerApply.class));
                        } else {
                            startActivity(new Intent(getActivity(), ClientManagerInfo.class));
                        }
                    }
                    break;
                case R.id.ll_my_recommend: // 推荐有奖
                    startActivity(new Intent(getActivity(), MyRecommend.class));
                    break;
                // Every view registered with this listener in allClick has a case above, so this
                // branch is reached only if a view is registered here without adding a case.
                default:
                    break;

            }
        }
    }
}
