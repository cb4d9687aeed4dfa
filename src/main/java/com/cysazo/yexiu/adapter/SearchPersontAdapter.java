/*
 * Shows people search results as RecyclerView rows with avatar, name, an
 * age/constellation/distance line, signature, sex and VIP icons, and a follow area. The list is
 * held by reference: setData swaps it, addDatas appends to it, and neither notifies the
 * RecyclerView, so callers notify after changing data. Taps on the follow area go to the optional
 * listener together with the follow icon's enabled state. Taps on the avatar open PersonalPage for
 * that user directly.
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
import com.cysazo.yexiu.bean.Bean_SearchPerson;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class SearchPersontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_SearchPerson.SearchPerson> mValues;
    private Activity activity;

    /**
     * item回调接口
     */
    public interface OnItemClickLitener {
        /**
         * isFollow carries the follow icon's enabled state at tap time; this adapter never changes
         * that state itself.
         */
        void onItemClick(View view, int position, boolean isFollow);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SearchPersontAdapter(List<Bean_SearchPerson.SearchPerson> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Replaces the reference only; the old list is left as it was and no change is signalled to
     * the view.
     */
    public void setData(List<Bean_SearchPerson.SearchPerson> datas) {
        mValues = datas;
    }

    /**
     * Appends into the list object currently held, which is the one the caller passed in, so the
     * caller's list grows as well.
     */
    public void addDatas(List<Bean_SearchPerson.SearchPerson> datas) {
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_person_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        // Only the follow area gets this handler, not the whole row, and only if a listener exists
        // when the row is bound.
        if (mOnItemClickLitener != null) {
            mHolder.llFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // Position and icon state are both read at tap time, so they reflect the row
                    // as it is when tapped rather than when it was bound.
                    mOnItemClickLitener.onItemClick(holder.itemView, pos, mHolder.imgFollow.isEnabled());
                }
            });
        }
        final Bean_SearchPerson.SearchPerson joinPerson = mValues.get(position);
        mHolder.txtName.setText(joinPerson.nick_name);
        // Example: age 23, constellation "Leo" and distance "1.2km" give "23 Leo  1.2km", with one
        // space after the age and two before the distance.
        mHolder.txtInfo.setText(
                joinPerson.age + " " + joinPerson.constellation + "  " + joinPerson.distance);
        mHolder.txtSign.setText(joinPerson.signature);
        // TextUtils.equals accepts null, so a missing sex counts as not "女" and the sex icon is
        // enabled.
        if (TextUtils.equals(joinPerson.sex, "女")) {
            mHolder.imgSex.setEnabled(false);
        } else {
            mHolder.imgSex.setEnabled(true);
        }
        // Compares the stored id of the current user with the row's id; on the user's own row the
        // follow area is INVISIBLE, keeping its space but taking no taps.
        if (TextUtils.equals(AppPrefrence.getUserId(activity), joinPerson.id)) {
            mHolder.llFollow.setVisibility(View.INVISIBLE);
        } else {
            mHolder.llFollow.setVisibility(View.VISIBLE);
        }
        if (joinPerson.is_vip) {
            mHolder.imgVip.setVisibility(View.VISIBLE);
        } else {
            mHolder.imgVip.setVisibility(View.GONE);
        }
        ImageTools.LoadCircleImage(activity, "http://img.photohost.example"
                + joinPerson.avatar, mHolder.imgPhoto);
        // Set on every bind whether or not a listener exists; joinPerson is captured as final, so
        // the tap opens the page of the user bound at that time, passing the id as "user_id".
        mHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PersonalPage.class).putExtra
                        ("user_id", joinPerson.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * All child views are looked up once when the holder is created, and RecyclerView then reuses
     * the holder for other positions.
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
        public TextView txtSign;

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
            txtSign = (TextView) mView.findViewById(R.id.txt_user_sign);
        }
    }


}
