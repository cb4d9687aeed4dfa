/*
 * Binds a list of received gift records to RecyclerView rows, each showing the sender's name,
 * circular avatar, gift image, quantity, remark and time under two fixed label texts. The owning
 * screen supplies the list through the constructor or setData, appends with addDatas, and deletes
 * a row with removeData. When a listener has been registered before binding, long-pressing a row
 * and tapping its reply text both report that row's current layout position to the listener.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_GoodsDetial.GoodsDetial;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class GoodsDetialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied, so changes made through addDatas or by the caller
     * show up on the next refresh.
     */
    private List<GoodsDetial> mValues;
    private Activity activity;

    /**
     * Only rows bound after this call get the listener, because the handlers are attached in
     * onBindViewHolder.
     */
    public void setOnLongItemClickLitener(OnLongItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnLongItemClickLitener mOnItemClickLitener;

    public GoodsDetialListAdapter(List<GoodsDetial> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Replaces the backing list without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged or similar for the new rows to appear.
     */
    public void setData(List<GoodsDetial> datas) {
        this.mValues = datas;
    }

    /**
     * Appends into the list object currently held, which must be mutable and non-null; notifying
     * the view is also left to the caller.
     */
    public void addDatas(List<GoodsDetial> datas) {
        this.mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent's
        // layout params still apply to it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.send_goods_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the click happens rather than taken from the
                    // captured argument, so the index stays right after rows are removed or moved
                    // without a rebind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onLongItemClick(v, pos);
                    // Returning true consumes the long press so that no ordinary click follows it.
                    return true;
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

        GoodsDetial goodsDetial = mValues.get(position);
        mHolder.txtNotify.setText("送我礼物");
        mHolder.txtSendMore.setText("回赠");
        mHolder.txtSendCount.setText(goodsDetial.quantity);
        mHolder.txtSendMsg.setText(goodsDetial.remark);
        mHolder.txtSendTime.setText(goodsDetial.add_time);
        mHolder.txtUserName.setText(goodsDetial.nick_name);
        // Avatar and gift image paths are relative and are appended to the same fixed host prefix
        // to form the URL, for example a path "/a.jpg" becomes the prefix followed by "/a.jpg".
        ImageTools.LoadCircleImage(activity, "http://img.example" + goodsDetial.avatar, mHolder.imgUserPhoto);
        ImageTools.LoadImage(activity, "http://img.example" + goodsDetial.img_url, mHolder.imgPic);

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Removes the entry and notifies only that row's removal, so the rows below slide up instead
     * of the whole list being rebound; position must be in 0..size-1 or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up every child view once when the row is inflated, so binding never repeats
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView imgPic;
        public TextView txtSendCount;
        public TextView txtUserName;
        public TextView txtSendTime;
        public TextView txtSendMsg;
        public TextView txtSendMore;
        public TextView txtNotify;
        public RadiusImageView imgUserPhoto;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgPic = (ImageView) mView.findViewById(R.id.img_goods_pic);
            txtSendCount = (TextView) mView.findViewById(R.id.txt_send_count);
            txtUserName = (TextView) mView.findViewById(R.id.txt_user_name);
            txtSendTime = (TextView) mView.findViewById(R.id.txt_send_time);
            txtSendMsg = (TextView) mView.findViewById(R.id.txt_send_msg);
            txtSendMore = (TextView) mView.findViewById(R.id.txt_send_more);
            txtNotify = (TextView) mView.findViewById(R.id.txt_notify);
            imgUserPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
            // Configured once here because the holder, and with it this view, is reused for many
            // rows.
            imgUserPhoto.setType(0);
        }
    }

    /**
     * Both callbacks receive the clicked view and the row's layout position: onLongItemClick for a
     * long press on the row, onSendClick for a tap on the reply text.
     */
    public interface OnLongItemClickLitener {
        void onLongItemClick(View v, int position);

        void onSendClick(View v, int position);
    }

}
