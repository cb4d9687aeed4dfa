package com.cysazo.yexiu.fragment.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.chat.db.InviteMessgeDao;
import com.cysazo.yexiu.chat.ui.NewFriendsMsgActivity;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的消息的系统消息文件
 */
public class SystemMessage extends Fragment implements View.OnClickListener {
     private View view;
    private LinearLayout llGift, llParty, llSystem, llInvite;
    private ImageView imgGift, imgParty, imgSystem, imgInvite;

    private TextView txtGift, txtParty, txtSystem, txtInvite;
    /**
     * Tracks show/hide state, because onResume does not run when the fragment is only shown or
     * hidden. Both paths refresh the invite dot while visible.
     */
    private boolean hidden;

    private void initView() {
        llGift = (LinearLayout) view.findViewById(R.id.ll_gift_msg);
        llGift.setOnClickListener(this);
        llParty = (LinearLayout) view.findViewById(R.id.ll_party_msg);
        llParty.setOnClickListener(this);
        llSystem = (LinearLayout) view.findViewById(R.id.ll_system_msg);
        llSystem.setOnClickListener(this);
        llInvite = (LinearLayout) view.findViewById(R.id.ll_invite_msg);
        llInvite.setOnClickListener(this);
        imgSystem = (ImageView) view.findViewById(R.id.img_system_point);
        imgGift = (ImageView) view.findViewById(R.id.img_gift_point);
        imgParty = (ImageView) view.findViewById(R.id.img_party_point);
        imgInvite = (ImageView) view.findViewById(R.id.img_invite_point);
        txtGift = (TextView) view.findViewById(R.id.txt_gift_msg);
        txtParty = (TextView) view.findViewById(R.id.txt_party_msg);
        txtSystem = (TextView) view.findViewById(R.id.txt_system_msg);
        txtInvite = (TextView) view.findViewById(R.id.txt_invite_date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            setInviteMsg();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            setInviteMsg();
        }
        // Page-timing start, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("系统消息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("系统消息");
    }

    /**
     * The invite dot follows the unread count in the local invite store, not a stored flag. The
     * DAO is created on first use.
     */
    public void setInviteMsg() {
        if (inviteMessgeDao == null) {
            inviteMessgeDao = new InviteMessgeDao(getActivity());
        }
        if (inviteMessgeDao.getUnreadMessagesCount() > 0) {
            imgInvite.setVisibility(View.VISIBLE);
        } else {
            imgInvite.setVisibility(View.GONE);
        }
    }

    private InviteMessgeDao inviteMessgeDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and bind the views once. Later calls reuse them.
        if (view == null) {
            view = inflater.inflate(R.layout.message_listview, container, false);
            initView();
        }
        // These dots are only turned on here, from stored flags. They are turned off in onClick
        // when the matching screen is opened.
        if (AppPrefrence.getSystemNotify(getContext()) && imgSystem != null) {
            imgSystem.setVisibility(View.VISIBLE);
        }
        if (AppPrefrence.getPartyNotify(getContext()) && imgParty != null) {
            imgParty.setVisibility(View.VISIBLE);
        }
        if (AppPrefrence.getGiftNotify(getContext()) && imgGift!=null) {
            imgGift.setVisibility(View.VISIBLE);

        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The invite dot is not cleared here. It is refreshed from the unread count on the
            // next resume or show.
            case R.id.ll_invite_msg:
                startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
                break;
            case R.id.ll_system_msg:
                // Opening the screen clears both the dot and its stored flag, so the dot does not
                // come back on the next onCreateView.
                startActivity(new Intent(getActivity(), SystemNotify.class));
                imgSystem.setVisibility(View.GONE);
                AppPrefrence.setSystemNotify(getContext(), false);
                break;
            case R.id.ll_party_msg:
                startActivity(new Intent(getActivity(), PartyNotify.class));
                imgParty.setVisibility(View.GONE);
                AppPrefrence.setPartyNotify(getContext(), false);
                break;
            case R.id.ll_gift_msg:
                startActivity(new Intent(getActivity(), GoodsMessage.class));
                imgGift.setVisibility(View.GONE);
                AppPrefrence.setGiftNotify(getContext(), false);
                break;
        }
    }
}
