/*
 * Lists joined users as RecyclerView rows showing nickname, age and constellation, a sex icon, a
 * VIP badge, a circular avatar and a follow control. The follow control is hidden on the signed-in
 * user's own row, and it shows the followed state only while logged in. A tap on it hands the
 * row's layout position and the follow icon's enabled state to the registered listener. Tapping
 * the avatar opens PersonalPage for that user. setData and addDatas change the list without
 * notifying the view.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_JoinPerson.JoinPerson;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class JoinPersonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JoinPerson> mValues;
    private Activity activity;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public JoinPersonListAdapter(List<JoinPerson> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Only the list reference changes; the caller must notify the adapter afterwards.
     */
    public void setData(List<JoinPerson> datas) {
        this.mValues = datas;
    }

    /**
     * Adds into the list currently held, which is the constructor's list until setData replaces
     * it.
     */
    public void addDatas(List<JoinPerson> datas) {
        this.mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.join_person_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        if (mOnItemClickLitener != null) {
            // Only the follow container gets a handler from the listener; the rest of the row is
            // not clickable through it.
            mHolder.llFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // The boolean is the follow icon's enabled state at tap time: true when the
                    // row shows an existing follow, false when it shows the add prompt, which
                    // includes every row while logged out.
                    mOnItemClickLitener.onItemClick(holder.itemView, pos, mHolder.imgFollow.isEnabled());
                }
            });
        }
        final JoinPerson joinPerson = mValues.get(position);
        mHolder.txtName.setText(joinPerson.user.nick_name);
        // Age and constellation are joined with one space, for example age 25 gives "25 " followed
        // by the sign.
        mHolder.txtInfo.setText(joinPerson.user.age + " " + joinPerson.user.constellation);
        // The sex icon uses its enabled state as the switch: disabled when sex equals the literal
        // "女", enabled for any other value, null included.
        if(TextUtils.equals(joinPerson.user.sex,"女")){
            mHolder.imgSex.setEnabled(false);
        }else{
            mHolder.imgSex.setEnabled(true);
        }
        // TextUtils.equals treats two nulls as equal, so a row whose id is null also hides the
        // control when no user id is stored; INVISIBLE keeps the control's space in the layout.
        if (TextUtils.equals(AppPrefrence.getUserId(activity), joinPerson.user.id)) {
            mHolder.llFollow.setVisibility(View.INVISIBLE);
        } else {
            mHolder.llFollow.setVisibility(View.VISIBLE);
        }
        // While logged out, every row shows the add-follow state regardless of is_friend.
        if (AppPrefrence.getIsLogin(activity)) {
            if (joinPerson.is_friend) {
                mHolder.imgFollow.setEnabled(true);
                mHolder.txtFollow.setText("已关注");
                mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.textLight));
            } else {
                mHolder.imgFollow.setEnabled(false);
                mHolder.txtFollow.setText("加关注");
                mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
            }
        } else {
            mHolder.imgFollow.setEnabled(false);
            mHolder.txtFollow.setText("加关注");
            mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
        }
        // VIP rows get a red name and a visible badge; other rows get a white name and GONE
        // removes the badge's space entirely.
        if(joinPerson.user.is_vip){
            mHolder.txtName.setTextColor(activity.getResources().getColor(R.color.red));
            mHolder.imgVip.setVisibility(View.VISIBLE);
        }else{
            mHolder.txtName.setTextColor(activity.getResources().getColor(R.color.white));
            mHolder.imgVip.setVisibility(View.GONE);
        }
        ImageTools.LoadCircleImage(activity, "http://img.example" + joinPerson.user.avatar, mHolder.imgPhoto);
        // Set on every bind with this row's captured entry, and it passes the user id as the extra
        // without checking it.
        mHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PersonalPage.class)
                        .putExtra("user_id",joinPerson.user.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Final fields are filled once per inflated row and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public final RadiusImageView imgPhoto;
        public final TextView txtName;
        public final TextView txtInfo;
        public final TextView txtFollow;
        public final LinearLayout llFollow;
        public final ImageView imgFollow;
        public final ImageView imgSex;
        public final ImageView imgVip;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
            imgPhoto.setType(0);
            txtName = (TextView) mView.findViewById(R.id.txt_user_name);
            txtInfo = (TextView) mView.findViewById(R.id.txt_user_info);
            txtFollow = (TextView) mView.findViewById(R.id.txt_follow);
            llFollow = (LinearLayout) mView.findViewById(R.id.ll_follow);
            imgFollow = (ImageView) mView.findViewById(R.id.img_follow);
            imgSex = (ImageView) mView.findViewById(R.id.img_sex);
            imgVip = (ImageView) mView.findViewById(R.id.img_vip);
        }
    }

    /**
     * follow carries the follow icon's enabled state at the moment of the tap.
     */
    public interface OnItemClickLitener {
        void onItemClick(View v, int position, boolean follow);
    }
}
