/*
 * Binds a RecyclerView of contacts, either the user's follows or their followers as fixed by
 * isMyFollow. Each row shows the name, sex icon, VIP mark, avatar and a line of age, constellation
 * and distance. Both the row tap and the follow tap go through one OnItemClickLitener, which holds
 * the follow logic, and the adapter sends no request itself. setData and addDatas change the
 * shared list without notifying the view, so callers must call a notify method after them.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class ContactFollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_ContactPerson.ContactPerson> mValues;
    private Activity activity;
    /**
     * Chosen once at construction and applied to every row's label and icon state.
     */
    private boolean isMyFollow = false;//true表示获取我的关注列表 false表示获取关注我的列表

    public ContactFollowListAdapter(List<Bean_ContactPerson.ContactPerson> items, Activity activity, boolean isMyFollow) {
        mValues = items;
        this.activity = activity;
        this.isMyFollow = isMyFollow;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    // 数据源添值
    public void setData(List<Bean_ContactPerson.ContactPerson> datas) {
        mValues = datas;
    }

    public void addDatas(List<Bean_ContactPerson.ContactPerson> datas) {
        mValues.addAll(datas);
    }

    /**
     * Optional; while it is null, onBindViewHolder attaches neither the row click nor the follow
     * click.
     */
    private OnItemClickLitener mOnItemClickLitener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        // 事件监听
        if (mOnItemClickLitener != null) {
            //item
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tap reads getLayoutPosition at click time, while the follow tap
                    // below passes the position captured when the row was bound.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            //关注
            mHolder.llFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickLitener.onFollow(view, position);
                }
            });

        }

        final Bean_ContactPerson.ContactPerson contactPerson = mValues.get(position);

        //是否已经关注
        if (isMyFollow){
            // Every row gets the same follow state, since isMyFollow belongs to the adapter and
            // not to each item.
            mHolder.txtFollow.setText("已关注");
            mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.textLight));
            mHolder.imgFollow.setEnabled(true);
        }else {
            mHolder.imgFollow.setEnabled(false);
            mHolder.txtFollow.setText("加关注");
            mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
        }

        //昵称
        mHolder.txtName.setText(contactPerson.user_info.nick_name);

        //性别
        if (TextUtils.equals(contactPerson.user_info.sex,"女")){
            mHolder.imgSex.setEnabled(false);
        }else {
            mHolder.imgSex.setEnabled(true);
        }

        //vip
        if (contactPerson.user_info.is_vip){
            // Both branches set visibility, so a recycled holder never keeps an earlier row's VIP
            // icon.
            mHolder.imgVip.setVisibility(View.VISIBLE);
        }else {
            mHolder.imgVip.setVisibility(View.GONE);
        }

        //头像
        ImageTools.LoadCircleImage(activity, "http://img.photohost.example" + contactPerson.user_info.headUrl, mHolder.imgPhoto);

        // With a null constellation the line is age and distance joined by two spaces, so age 25
        // gives "25  " followed by the distance; otherwise the constellation sits between them,
        // also set off by two spaces.
        if (contactPerson.user_info.constellation==null){
            mHolder.txtInfo.setText(contactPerson.user_info.age+"  "+contactPerson.distance);
        }else {
            mHolder.txtInfo.setText(contactPerson.user_info.age + "  " + contactPerson.user_info.constellation+"  "+contactPerson.distance);
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once; the avatar type is set at creation, so binds need not repeat
     * it.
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

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            imgPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
            // 设置成圆形
            imgPhoto.setType(0);
            txtName = (TextView) mView.findViewById(R.id.txt_user_name);
            txtInfo = (TextView) mView.findViewById(R.id.txt_user_info);
            txtFollow = (TextView) mView.findViewById(R.id.txt_follow);
            llFollow = (LinearLayout) mView.findViewById(R.id.ll_follow);
            imgFollow = (ImageView) mView.findViewById(R.id.img_follow);
            imgSex = (ImageView) mView.findViewById(R.id.img_sex);
            imgVip=(ImageView)mView.findViewById(R.id.img_vip);
        }
    }

    // 组件按钮的事件的监听器
    public interface OnItemClickLitener {
        // 关注
        void onFollow(View view, int position);

        // item
        void onItemClick(View view, int position);
    }
}
