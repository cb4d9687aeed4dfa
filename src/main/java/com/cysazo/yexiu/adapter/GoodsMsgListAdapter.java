/*
 * Shows gift message entries in a RecyclerView, binding each row's message content, sender name
 * and post time, plus a goods image and a circular avatar whose paths come from the entry's nested
 * info object. A registered listener receives taps and long presses on the row's message container
 * along with the row's current layout position. Tapping the avatar opens PersonalPage for the
 * entry's user id straight from the adapter, whether or not a listener is set. setData swaps the
 * list and addDatas extends it, and neither notifies the view.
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
import com.cysazo.yexiu.bean.Bean_GoodsMessage.MessageData;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class GoodsMsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MessageData> mValues;
    private Activity activity;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public GoodsMsgListAdapter(List<MessageData> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Only the list reference changes; the caller must notify the adapter afterwards.
     */
    public void setData(List<MessageData> datas) {
        this.mValues = datas;
    }

    /**
     * Adds into whatever list is held now, which is the constructor's list until setData replaces
     * it, so the caller's own list grows as well.
     */
    public void addDatas(List<MessageData> datas) {
        this.mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.goods_msg_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        if (mOnItemClickLitener != null) {
            // Handlers go on the message container rather than the whole row, so a tap on the
            // avatar is handled by its own listener set below.
            mHolder.flMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // Passes the container view, which is the same object as v here.
                    mOnItemClickLitener.onItemClick(mHolder.flMsg, pos);
                }
            });
            mHolder.flMsg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(v, pos);
                    // Returning true consumes the long press, so releasing the press does not
                    // also trigger onItemClick.
                    return true;
                }
            });
        }
        // Captured as final so the avatar handler below uses the entry bound now; a later rebind
        // installs a new handler for the new entry.
        final MessageData messageData = mValues.get(position);
        mHolder.txtContent.setText(messageData.content);
        mHolder.txtName.setText(messageData.post_user_name);
        mHolder.txtTime.setText(messageData.post_time);
        // Every entry needs a non-null info object or this line throws NullPointerException; both
        // image paths are appended to a fixed host prefix.
        ImageTools.LoadImage(activity, "http://img.example" + messageData.info.img_url, mHolder.imgGoodsPhoto);
        ImageTools.LoadCircleImage(activity, "http://img.example" + messageData.info.avatar, mHolder.imgUserPhoto);

        // Set on every bind, listener or not, replacing any handler left from an earlier bind of
        // this recycled holder.
        mHolder.imgUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips navigation when the user id is null or empty, so tapping the avatar of an
                // entry with no user id does nothing.
                if (!TextUtils.isEmpty(messageData.info.user_id)) {
                    activity.startActivity(new Intent(activity, PersonalPage.class).putExtra("user_id", messageData.info.user_id));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Finds the child views once per inflated row and keeps them for later binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        public ImageView imgGoodsPhoto;
        public RadiusImageView imgUserPhoto;
        public TextView txtTime;
        public TextView txtContent;
        public TextView txtName;
        public LinearLayout flMsg;

        public ViewHolder(View view) {
            super(view);
            convertView = view;
            imgUserPhoto = (RadiusImageView) convertView.findViewById(R.id.img_user_photo);
            imgUserPhoto.setType(0);
            imgGoodsPhoto = (ImageView) convertView.findViewById(R.id.img_msg_pic);
            txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            txtContent = (TextView) convertView.findViewById(R.id.txt_content);
            txtName = (TextView) convertView.findViewById(R.id.txt_user_name);
            flMsg = (LinearLayout) convertView.findViewById(R.id.fl_system_msg);
        }

    }

    /**
     * Both methods receive the message container view and the row's layout position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

}
