/*
 * Lists the user's goods with image, name and count, plus a send button on each row. isSend is one
 * flag for the whole adapter, and every bind shows or hides the button from it, so after setSend
 * the caller notifies the adapter for rows already on screen to change. The listener interface has
 * two callbacks, one for row taps and one for send-button taps, and both are attached only when a
 * listener was set before binding.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_MyGoods;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

public class SelectGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_MyGoods.MyGoods> mValues;
    private Activity activity;
    /**
     * Starts false, so the send button is invisible on every row until setSend(true) is called and
     * rows are rebound.
     */
    private boolean isSend = false;

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean isSend) {
        // Only stores the flag; each row's button visibility changes at that row's next bind.
        this.isSend = isSend;
    }

    /**
     * item回调接口
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        /**
         * Gets the tapped button as its view, while onItemClick gets the whole row.
         */
        void onSendClikc(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SelectGoodsListAdapter(List<Bean_MyGoods.MyGoods> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    public void setData(List<Bean_MyGoods.MyGoods> datas) {
        mValues = datas;
    }

    public void addDatas(List<Bean_MyGoods.MyGoods> datas) {
        // Appends in place to the held list, which is the same object the caller supplied.
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_goods_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            // The button is made INVISIBLE below unless sending is enabled, and an invisible view
            // takes no taps.
            mHolder.btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it matches the row's current place.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onSendClikc(v, pos);
                }
            });
        }
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when sending is switched on or off.
        mHolder.btnSend.setVisibility(isSend ? View.VISIBLE : View.INVISIBLE);
        Bean_MyGoods.MyGoods myGoods = mValues.get(position);
        // Concatenating with an empty string hands setText a String, so the count is shown as
        // text.
        mHolder.txtCount.setText("" + myGoods.count);
        mHolder.txtName.setText(myGoods.name);
        // The goods image path is appended directly to the host prefix to form its address.
        ImageTools.LoadImage(activity, "http://img.photohost.example" + myGoods.img_url, mHolder.imgPic);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView imgPic;
        public TextView txtCount;
        public TextView txtName;
        public Button btnSend;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgPic = (ImageView) mView.findViewById(R.id.img_goods_pic);
            txtCount = (TextView) mView.findViewById(R.id.txt_count);
            txtName = (TextView) mView.findViewById(R.id.txt_name);
            btnSend = (Button) mView.findViewById(R.id.btn_send_to);
        }
    }


}
