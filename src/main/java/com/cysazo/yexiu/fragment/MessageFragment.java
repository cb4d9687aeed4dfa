/*
 * Shows the message screen: a ViewPager with two child pages, the conversation list and the
 * system-message page, tied to a fixed-mode TabLayout. It also has a contacts button and an add
 * button that opens a drop-down menu. The root view and the page list are built once and kept in
 * fields, so when the view is created again onViewCreated binds the same adapter and page objects
 * to it. refresh passes reloads on to both pages, and onResume sets a red dot from three stored
 * notification flags. Opening contacts and opening the add menu both require a logged-in user.
 */
package com.cysazo.yexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.CircleClassAdapter;
import com.cysazo.yexiu.adapter.FragmentAdapter;
import com.cysazo.yexiu.chat.ui.ConversationListFragment;
import com.cysazo.yexiu.chat.ui.NewGroupActivity;
import com.cysazo.yexiu.chat.ui.PublicGroupsActivity;
import com.cysazo.yexiu.fragment.message.AddFollow;
import com.cysazo.yexiu.fragment.message.ContactsNewActivity;
import com.cysazo.yexiu.fragment.message.SystemMessage;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 消息界面
 */

@SuppressWarnings("all")
public class MessageFragment extends Fragment implements View.OnClickListener {

    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    private ConversationListFragment conversationListFragment;
    private SystemMessage systemFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View view;


    private ImageButton imgAddFriend;
    private ImageButton imgContacts;
    private FragmentManager fm;
    private ImageView imgRedPoint;

    private PopupWindow addPop;
    private ListView addPopList;
    private View addPopView;
    /**
     * The order matters: the item-click handler in initView maps position 0, position 1 and any
     * other position to three different activities, so reordering these labels changes which
     * screen each one opens.
     */
    private String[] addStrings = {"添加好友", "添加群组", "创建群组"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view object, so the widgets
        // looked up in initView belong to that one layout.
        if (view == null) {
            view = inflater.inflate(R.layout.message_fragment, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView reads the view field set in onCreateView, which has already run when this
        // callback fires.
        initView();
    }

    /**
     * The conversation page is refreshed whenever it has been created, but the system page
     * re-reads its invite messages only while it is visible, so a hidden system page is not
     * updated by this call.
     */
    public void refresh(){
        if (conversationListFragment != null){
            conversationListFragment.refresh();
        }
        if (systemFragment != null && systemFragment.isVisible()) {
            systemFragment.setInviteMsg();
        }
    }

    private void initView() {
        // Pages, titles and adapter are created only once; a later initView after the view is
        // recreated reuses the same page objects and adapter and only redoes the widget lookups
        // below.
        if (fragmentList == null) {

            fragmentList = new ArrayList<>();
            conversationListFragment = new ConversationListFragment();
            fragmentList.add(conversationListFragment);
            // The inline assignment keeps a direct reference for refresh; this page sits at index
            // 1, so it pairs with the second title.
            fragmentList.add(systemFragment = new SystemMessage());

            titleList = new ArrayList<>();
            titleList.add("好友消息");
            titleList.add("系统消息");
            // The adapter gets the child fragment manager because the pages are nested inside this
            // fragment rather than added to the activity.
            fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, titleList);
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        // Tabs take their labels from the adapter's page titles, so titleList must stay in the
        // same order as fragmentList; selecting a tab and swiping a page stay linked in both
        // directions.
        tabLayout.setupWithViewPager(viewPager);

        fm = getChildFragmentManager();

        imgContacts = (ImageButton) view.findViewById(R.id.img_contact);
        imgContacts.setOnClickListener(this);

        imgAddFriend = (ImageButton) view.findViewById(R.id.img_add_friend);
        imgAddFriend.setOnClickListener(this);

        imgRedPoint = (ImageView) view.findViewById(R.id.img_system_red_point);
        // Starts hidden every time the view is set up; onResume decides whether it is shown.
        imgRedPoint.setVisibility(View.GONE);

        // Only the menu content is built here; the PopupWindow around it is created lazily in
        // createReportPop, and an item can only be clicked while that popup is showing, so addPop
        // is set when the handler dismisses it.
        addPopView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_class_pop, null);
        addPopList = (ListView) addPopView.findViewById(R.id.list_class);
        addPopList.setAdapter(new CircleClassAdapter(addStrings, getActivity()));

        addPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the add-follow screen, 1 opens the public groups list, and
                // anything else (the third label) opens group creation.
                if (position == 0) {
                    startActivity(new Intent(getActivity(), AddFollow.class));

                } else if (position == 1) {
                    startActivity(new Intent(getActivity(), PublicGroupsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), NewGroupActivity.class));
                }
                // Closes the menu after launching, so it is not still open when the user comes
                // back.
                addPop.dismiss();
            }
        });
    }

    /**
     * Creates the popup on first use: 120 dp wide, wrap-content tall and focusable, so a tap
     * outside it or the back key dismisses it. Its background alpha is 180 out of 255, about 70%
     * opaque. Later calls reuse it and only re-anchor it 5 dp below the given view with right
     * gravity. That gravity overload needs API 19, which the NewApi suppression covers.
     */
    @SuppressLint("NewApi")
    protected void createReportPop(View view) {
        if (addPop == null) {
            addPop = new PopupWindow(addPopView, Tools.dip2px(getActivity(),120.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            addPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.startBackground)));
            addPop.getBackground().setAlpha(180);
        }
        addPop.showAsDropDown(view, 0, Tools.dip2px(getActivity(), 5.0F), Gravity.RIGHT);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_contact:
                // The stored login flag is read on every click, so a login finished on another
                // screen takes effect without reloading this one.
                if (AppPrefrence.getIsLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), ContactsNewActivity.class));
                } else {
                    Tools.notifySnak(imgContacts, "登录之后才能查看好友信息", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), Login.class));
                        }
                    });
                }
                break;
            case R.id.img_add_friend:
                if (!AppPrefrence.getIsLogin(getActivity())) {
                    Tools.notifySnak(imgContacts, "登录之后才能添加好友", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), Login.class));
                        }
                    });
                    // Leaves the switch early, so a logged-out user only sees the snackbar and the
                    // popup is never created or shown.
                    break;
                }

                createReportPop(imgAddFriend);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens an analytics page session for this screen; the matching onPageEnd with the same
        // name in onPause closes it.
        MobclickAgent.onPageStart("消息");
        // imgRedPoint is null until initView has run. The dot shows if any one of the gift, system
        // or party flags is set, and is hidden only when all three are false.
        if (imgRedPoint != null){
            if (AppPrefrence.getGiftNotify(getActivity())||AppPrefrence.getSystemNotify(getActivity())||AppPrefrence.getPartyNotify(getActivity())) {
                imgRedPoint.setVisibility(View.VISIBLE);
            }else{
                imgRedPoint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息");
    }

}
