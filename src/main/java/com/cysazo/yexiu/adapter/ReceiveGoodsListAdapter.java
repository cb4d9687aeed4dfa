/*
 * Shows received gifts as RecyclerView cells with a picture, name and count, and forwards taps and
 * long presses to an optional OnItemClickLitener. onCreateViewHolder builds a ViewHolder that
 * finds the three views once. onBindViewHolder fills them and, if a listener is set at that
 * moment, wires both click handlers to it. The fragment is used only to pass to ImageTools for
 * loading pictures.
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
import com.cysazo.yexiu.bean.Bean_MyReceiveGoods;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * 收到的礼物: picture, name and count of each gift received.
 */
public class ReceiveGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_MyReceiveGoods.ReceiveGoods> mValues;
    private Fragment activity;
    /**
     * Read at bind time, so a listener set after rows are bound reaches them only once they are
     * bound again. While it is null, bind attaches no handlers.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public ReceiveGoodsListAdapter(List<Bean_MyReceiveGoods.ReceiveGoods> items, Fragment activity) {
        mValues = items;
        this.activity = activity;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receive_goods_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // Handlers are attached again on every bind, replacing the ones a recycled view carried.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the tap happens rather than captured at bind
                    // time, so the reported position follows the row after items move.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so a normal click is not also
                    // delivered for it.
                    return true;
                }
            });
        }
        Bean_MyReceiveGoods.ReceiveGoods goods = mValues.get(position);
        mHolder.txtName.setText(goods.name);
        // The count is prefixed with "x"; for example, counts 3 shows "x3".
        mHolder.txtCount.setText("x" + goods.counts);
        ImageTools.LoadImage(activity, "http://img.example" + goods.img_url, mHolder.imgPic);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPic;
        public TextView txtName;
        public TextView txtCount;

        public ViewHolder(View view) {
            super(view);
            imgPic = (ImageView) view.findViewById(R.id.img_goods_pic);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtCount = (TextView) view.findViewById(R.id.txt_count);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
