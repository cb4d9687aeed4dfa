/*
 * Shows a list of Bean_GoodsDetial.GoodsDetial records in a RecyclerView. Each row gives the
 * poster's avatar and nickname, a goods picture, the quantity, a remark and a time. One registered
 * listener receives two events: a long press on the whole row and a tap on the row's txt_send_more
 * text, each reported with the row's current position. Rows can be replaced, appended or removed
 * one at a time, and of these methods only removeData notifies the RecyclerView itself.
 */
package com.cysazo.yexiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_GoodsDetial;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class SendGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_GoodsDetial.GoodsDetial> mValues;
    /**
     * Despite its name this holds a Fragment, and it is the context argument passed to
     * ImageTools.LoadCircleImage and LoadImage.
     */
    private Fragment activity;

    public interface OnLongItemClickLitener {
        public void onLongItemClick(View view, int position);
        public void onSendClick(View view, int position);
    }

    /**
     * Shared by both callbacks; if it is null when a row is bound, neither the long-press handler
     * nor the send-more handler is attached to that row.
     */
    private OnLongItemClickLitener mOnItemClickLitener;

    public void setOnLongItemClickLitener(OnLongItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SendGoodsListAdapter(List<Bean_GoodsDetial.GoodsDetial> items, Fragment activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * 替换数据源
     */
    public void setData(List<Bean_GoodsDetial.GoodsDetial> datas) {
        // Only the reference is swapped without any notification, so call notifyDataSetChanged
        // afterwards.
        mValues = datas;
    }

    /**
     * 添加数据
     */
    public void addDatas(List<Bean_GoodsDetial.GoodsDetial> datas) {
        // Appends in place to the current list, which must be mutable; no notification is sent.
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.send_goods_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {
        final ViewHolder mHolder = (ViewHolder) holder;

        if (mOnItemClickLitener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at event time, so it matches the row's new place after
                    // removeData shifts later rows up.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onLongItemClick(v, pos);
                    // Returning false reports the long press as not handled, so the view goes on
                    // with its default long-press handling.
                    return false;
                }
            });
            mHolder.txtSendMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onSendClick(v, pos);
                }
            });
        }
        Bean_GoodsDetial.GoodsDetial goodsDetial = mValues.get(position);
        mHolder.txtSendCount.setText(goodsDetial.quantity);
        mHolder.txtSendMsg.setText(goodsDetial.remark);
        mHolder.txtSendTime.setText(goodsDetial.add_time);
        mHolder.txtUserName.setText(goodsDetial.nick_name);
        // The avatar and the picture paths are both relative and get the same fixed host prefix;
        // the avatar goes through the circular loader and the picture through the plain one.
        ImageTools.LoadCircleImage(activity, "http://img.example" + goodsDetial.avatar, mHolder.imgUserPhoto);
        ImageTools.LoadImage(activity, "http://img.example" + goodsDetial.img_url, mHolder.imgPic);
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public RadiusImageView imgUserPhoto;
        public TextView txtUserName;
        public ImageView imgPic;
        public TextView txtSendCount;
        public TextView txtSendTime;
        public TextView txtSendMsg;
        public TextView txtSendMore;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgPic = (ImageView) mView.findViewById(R.id.img_goods_pic);
            txtSendCount = (TextView) mView.findViewById(R.id.txt_send_count);
            txtUserName = (TextView) mView.findViewById(R.id.txt_user_name);
            txtSendTime = (TextView) mView.findViewById(R.id.txt_send_time);
            txtSendMsg = (TextView) mView.findViewById(R.id.txt_send_msg);
            txtSendMore = (TextView) mView.findViewById(R.id.txt_send_more);
            imgUserPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
            // The avatar type is set once per inflated row, not on each bind, so every recycled
            // row keeps the same setting.
            imgUserPhoto.setType(0);
        }

    }

    /**
     * Removes the item at this adapter index and notifies only that single removal, so the
     * RecyclerView animates it and renumbers the later rows without a full rebind. The position
     * must be within 0 to size minus 1, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeData(int position){
        mValues.remove(position);
        notifyItemRemoved(position);
    }
}
