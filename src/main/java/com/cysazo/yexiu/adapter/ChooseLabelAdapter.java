/*
 * Shows selectable labels in a RecyclerView, drawing each label's text on a gray background when
 * its isChoose flag is set and on the normal background otherwise. Taps go to the
 * OnItemClickLitener with the row's current layout position; the adapter never changes isChoose
 * itself, so the caller updates the flag and refreshes.
 */
package com.cysazo.yexiu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Lable;

import java.util.List;

public class ChooseLabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private List<Lable> mDatas;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public ChooseLabelAdapter(Context context, List<Lable> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.choose_label_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The listener is attached only if one was set before this bind; rows bound earlier keep
        // whatever listener they already had.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the bound position, which can
                    // be stale after items move without a full rebind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        if(mDatas.get(position).isChoose){
            viewHolder.tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_label_gray));
        }else{

            viewHolder.tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_label));
        }
        viewHolder.tv.setText(mDatas.get(position).lable_name);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.txt_label);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
