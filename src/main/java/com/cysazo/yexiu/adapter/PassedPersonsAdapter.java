/*
 * Shows one RecyclerView row per passed person, and each row holds only a circular avatar. The
 * constructor keeps the caller's list and an inflater built from the activity. The optional click
 * listener has to be set before rows are bound, because onBindViewHolder attaches the row click
 * handler only when a listener already exists.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_PassedPerson;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class PassedPersonsAdapter extends RecyclerView.Adapter<PassedPersonsAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<Bean_PassedPerson.PassedPerson> mDatas;
    private Activity context;

    /**
     * item回调接口
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnItemClickLitener is called, and rows bound while it is null get no
     * click handler at all.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public PassedPersonsAdapter(Activity context, List<Bean_PassedPerson.PassedPerson> datas) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        mDatas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.passed_person_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MyViewHolder mHolder = holder;
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so the
                    // callback gets the row's current layout position even if items moved after
                    // binding.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        // The item's avatar path is appended straight to the host prefix with no separator
        // inserted, so the stored path decides how the full address is joined.
        ImageTools.LoadCircleImage(context, "http://img.photohost.example" + mDatas.get(position).avatar, mHolder.imgUser);
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list object directly, so edits to that list show up only
        // after the caller notifies the adapter.
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private RadiusImageView imgUser;

        public MyViewHolder(View view) {
            super(view);
            imgUser = (RadiusImageView) view.findViewById(R.id
                    .img_user_photo);
        }

    }

}
