/*
 * Lists system messages from Bean_SystemMessage.SysMessageData in a RecyclerView, with each row
 * showing only a post time and the text content. Taps and long presses are caught on the row's
 * fl_system_msg frame instead of the row root, and both are reported to one listener with the
 * row's current position. The image and title views in the layout are hidden once when the holder
 * is built, and binding never changes them.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SystemMessage;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class SystemMsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list read by getItemCount and onBindViewHolder; addDatas appends into this same
     * instance.
     */
    private List<Bean_SystemMessage.SysMessageData> mValues;
    private Activity activity;

    public interface OnItemClickLitener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    /**
     * Shared by both events; if it is null when a row is bound, the frame gets no listeners at
     * all.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SystemMsgListAdapter(List<Bean_SystemMessage.SysMessageData> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * 替换数据源
     */
    public void setData(List<Bean_SystemMessage.SysMessageData> datas) {
        // Only the reference is swapped without any notification, so call notifyDataSetChanged
        // afterwards.
        mValues = datas;
    }

    /**
     * 添加数据
     */
    public void addDatas(List<Bean_SystemMessage.SysMessageData> datas) {
        // Appends in place to the current list, which must be mutable; no notification is sent.
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.system_msg_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        if (mOnItemClickLitener != null) {
            mHolder.flMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at event time, so it reflects inserts or removals made
                    // after the row was bound.
                    int pos = holder.getLayoutPosition();
                    // The frame is reported as the clicked view, not the row root.
                    mOnItemClickLitener.onItemClick(mHolder.flMsg, pos);
                }
            });
            mHolder.flMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(v, pos);
                    // Returning true consumes the long press, so the click handler on the same
                    // frame does not also fire when the finger lifts.
                    return true;
                }
            });

        }
        // Only the time and content are bound here, so recycled holders keep the image and title
        // hidden exactly as the constructor left them.
        Bean_SystemMessage.SysMessageData sysMessageData = mValues.get(position);
        mHolder.txtTime.setText(sysMessageData.post_time);
        mHolder.txtContent.setText(sysMessageData.content);
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        public RadiusImageView imgPhoto;
        public TextView txtTime;
        public TextView txtTitle;
        public TextView txtContent;
        /**
         * The frame that carries both the click listener and the long-click listener.
         */
        public FrameLayout flMsg;

        public ViewHolder(View view) {
            super(view);
            convertView = view;
            imgPhoto = (RadiusImageView) convertView.findViewById(R.id.img_msg_pic);
            imgPhoto.setType(1);
            imgPhoto.setBorderRadius(5);
            imgPhoto.setVisibility(View.GONE);
            txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            txtTitle = (TextView) convertView.findViewById(R.id.txt_msg_title);
            txtTitle.setVisibility(View.GONE);
            txtContent = (TextView) convertView.findViewById(R.id.txt_content);
            flMsg = (FrameLayout) convertView.findViewById(R.id.fl_system_msg);
        }

    }


}
