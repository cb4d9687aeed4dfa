/*
 * Shows a list of label strings, one text row per entry, and reports a tap on a row to the
 * listener set through setOnItemClickLitener, along with the row's current position. The adapter
 * keeps the caller's list itself rather than a copy, so the caller changes that list and notifies
 * the adapter. Click handlers are attached only while a listener is present at bind time, so it
 * must be set before rows are bound.
 */
package com.cysazo.yexiu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.yexiu.R;

import java.util.List;

/**
 * The labels the user has chosen; tapping one removes it through the listener.
 */
public class UserLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * The caller's list, held by reference; getItemCount and each bind read it afresh.
     */
    private List<String> mDatas;
    private OnDelClickLitener mOnItemClickLitener;

    public UserLabelAdapter(Context context, List<String> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    public void setOnItemClickLitener(OnDelClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return new MyViewHolder(mInflater.inflate(R.layout.user_label_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time rather than at bind time, so a row
                    // that has moved since binding still reports where it is now.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
        ((MyViewHolder) holder).tv.setText(mDatas.get(position));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.txt_label);
        }
    }

    public interface OnDelClickLitener {
        void onItemClick(View view, int position);
    }
}
