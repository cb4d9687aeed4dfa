/*
 * Lists shop search results in a RecyclerView; each row shows distance, category and district,
 * name, popularity, member privilege text and a cover image. The data list is held by reference:
 * setData replaces it, addDatas appends to the list the caller passed, and neither notifies the
 * view, so the caller calls a notify method afterwards. Row taps reach the optional listener only
 * if it was set before the row was bound.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SearchShop;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

public class SearchShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_SearchShop.ShopInfo> mValues;
    private Activity activity;

    /**
     * item回调接口
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SearchShopListAdapter(List<Bean_SearchShop.ShopInfo> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Swaps the reference only; rows already on screen keep their old content until the adapter is
     * notified.
     */
    public void setData(List<Bean_SearchShop.ShopInfo> datas) {
        mValues = datas;
    }

    public void addDatas(List<Bean_SearchShop.ShopInfo> datas) {
        // Adds in place to the list currently held, which is shared with whoever supplied it.
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.care_business_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // Whole-row taps are wired only when a listener is present at bind time; rows bound
        // earlier stay without a handler until they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time, so it matches the row's current place in
                    // the list.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        Bean_SearchShop.ShopInfo focusShop = mValues.get(position);
        mHolder.txtDistance.setText(focusShop.distance);
        // Category and district are joined by a bar, for example "Bar|Downtown".
        mHolder.txtInfo.setText(focusShop.categoryname + "|" + focusShop.district);
        mHolder.txtName.setText(focusShop.store_name);
        // Popularity follows its label with no space, so 150 shows as "人气150".
        mHolder.txtPop.setText("人气" + focusShop.popularity);
        // TextUtils.isEmpty treats null and "" alike, and both fall back to the fixed placeholder
        // after the "会员特权:" label.
        if (TextUtils.isEmpty(focusShop.privilege_detail)) {
            mHolder.txtVip.setText("会员特权:暂未提供特权");
        } else {
            mHolder.txtVip.setText("会员特权:" + focusShop.privilege_detail);
        }
        // The cover path is appended directly to the host prefix to form the image address.
        ImageTools.LoadImage(activity, "http://img.photohost.example" + focusShop.img_url, mHolder
                .imgPhoto);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Child views are found once per holder and reused whenever RecyclerView rebinds it to another
     * shop.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public final TextView txtDistance;
        public final TextView txtInfo;
        public final TextView txtName;
        public final TextView txtPop;
        public final TextView txtVip;
        public final ImageView imgPhoto;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtDistance = (TextView) mView.findViewById(R.id.tv_care_business_distance);
            txtInfo = (TextView) mView.findViewById(R.id.tv_type_location);
            txtName = (TextView) mView.findViewById(R.id.tv_bar_name);
            txtPop = (TextView) mView.findViewById(R.id.tv_care_business_popularity);
            txtVip = (TextView) mView.findViewById(R.id.tv_popular_value);
            imgPhoto = (ImageView) mView.findViewById(R.id.iv_care_business_pic);
        }
    }


}
