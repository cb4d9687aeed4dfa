/*
 * Shows a RecyclerView list of circle messages, one row per CircleMsgList entry, laid out from
 * circle_msg_list_item. onBindViewHolder fills each reused ViewHolder from the entry at its
 * position: a praise icon or a comment text, the date, the user's name and badges, a thumbnail and
 * an avatar. Images load through ImageTools from a fixed host prefix plus the entry's relative
 * path. The backing list is shared by reference, so setData, addDatas and removeData all act on
 * the same list that getItemCount reads.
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
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleMsgList;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class CircleMsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied: addDatas and removeData change the caller's own list, and the
     * caller's later changes show up here too.
     */
    private List<Bean_CircleMsgList.CircleMsgList> mValues;
    private Activity activity;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public CircleMsgListAdapter(List<Bean_CircleMsgList.CircleMsgList> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Swaps in a new list but does not notify the RecyclerView, so the old rows stay on screen
     * until the caller calls a notify method.
     */
    public void setData(List<Bean_CircleMsgList.CircleMsgList> datas) {
        this.mValues = datas;
    }

    /**
     * Appends to the current list in place with no notify. If that list does not support addAll,
     * it throws UnsupportedOperationException.
     */
    public void addDatas(List<Bean_CircleMsgList.CircleMsgList> datas) {
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_msg_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder mHolder = (ViewHolder) holder;

        // The click handler is attached only if a listener is registered when the row is bound.
        // Rows bound before setOnItemClickLitener get no handler until they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than taken from bind, so
                    // after removeData shifts rows without rebinding them, the reported index
                    // still matches the row's current place.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(v, pos);
                }
            });
        }

        final Bean_CircleMsgList.CircleMsgList circleMsgList = mValues.get(position);
        // TextUtils.equals accepts null, so a null type falls into the else branch. Only type "2"
        // shows the praise icon; any other value shows the content text instead.
        if (TextUtils.equals(circleMsgList.type, "2")) {
            mHolder.imgPraise.setVisibility(View.VISIBLE);
            mHolder.txtComment.setVisibility(View.GONE);
        } else {
            mHolder.imgPraise.setVisibility(View.GONE);
            mHolder.txtComment.setVisibility(View.VISIBLE);
            mHolder.txtComment.setText(circleMsgList.content);
        }

        mHolder.txtDate.setText(circleMsgList.time);
        mHolder.txtUserName.setText(circleMsgList.user.nick_name);


        if (circleMsgList.user.is_vip) {
            mHolder.txtUserName.setTextColor(activity.getResources().getColor(R.color.red));
            mHolder.imgVip.setVisibility(View.VISIBLE);
        } else {
            mHolder.txtUserName.setTextColor(activity.getResources().getColor(R.color.black));
            mHolder.imgVip.setVisibility(View.GONE);
        }

        // Only a sex value equal to "女" disables the icon; null or any other value enables it. The
        // enabled state is presumably read by the icon's state-list drawable.
        if (TextUtils.equals(circleMsgList.user.sex, "女")) {
            mHolder.imgSex.setEnabled(false);
        } else {
            mHolder.imgSex.setEnabled(true);
        }

        // Only the first path entry is shown, for example host + "/a.jpg" when
        // path.get(0).original_path is "/a.jpg".
        if(circleMsgList.path!=null && circleMsgList.path.size()>0){
            ImageTools.LoadImage(activity,"http://img.app.example"+circleMsgList.path.get(0).original_path,mHolder.imgCirclePic);
        } else {
            // The holder is reused, so the thumbnail is cleared here; otherwise an earlier row's
            // picture would stay visible on an entry with no images.
            mHolder.imgCirclePic.setImageDrawable(null);
        }

        // The click opens PersonalPage with the user id of the entry captured at bind time.
        mHolder.imgUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PersonalPage.class).putExtra("user_id", circleMsgList.user.id));
            }
        });

        ImageTools.LoadCircleImage(activity, "http://img.app.example" + circleMsgList.user.avatar, mHolder.imgUserPhoto);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Removes one entry and announces only that removal; the other rows keep their bound views. An
     * out-of-range position throws IndexOutOfBoundsException before any notify.
     */
    public void removeData(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up all child views once per inflated row, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;
        public FlushImageView imgCirclePic;
        public RadiusImageView imgUserPhoto;
        public ImageView imgPraise, imgSex, imgVip;
        public TextView txtComment, txtDate, txtUserName;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            imgUserPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
            imgUserPhoto.setType(0);
            imgCirclePic = (FlushImageView) mView.findViewById(R.id.img_circle_photo);
            imgPraise = (ImageView) mView.findViewById(R.id.img_praise);
            imgSex = (ImageView) mView.findViewById(R.id.img_sex);
            imgVip = (ImageView) mView.findViewById(R.id.img_vip);
            txtComment = (TextView) mView.findViewById(R.id.txt_comment);
            txtDate = (TextView) mView.findViewById(R.id.txt_date);
            txtUserName = (TextView) mView.findViewById(R.id.txt_user_name);
        }

    }


}
