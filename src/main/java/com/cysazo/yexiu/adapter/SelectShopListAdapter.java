/*
 * Binds a list of Bean_FocusShop records to a RecyclerView, one select_shop_item row per record,
 * showing the store name, category and district, distance, popularity and a rounded photo. The
 * caller supplies the list and an Activity, can swap or extend the list through setData and
 * addDatas, and can register a click listener that receives the tapped row's current position.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_FocusShop;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.FlushImageView;

import java.util.List;

public class SelectShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Backing list read by getItemCount and onBindViewHolder; addDatas appends into this same
     * instance, so it must be mutable and non-null.
     */
    private List<Bean_FocusShop> mValues;
    private Activity activity;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Optional; rows bound while this is null get no click handler, so register it before the list
     * is first shown.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SelectShopListAdapter(List<Bean_FocusShop> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * 替换数据源
     */
    public void setData(List<Bean_FocusShop> datas) {
        // Only the reference is swapped; nothing here notifies the RecyclerView, so the caller
        // must call notifyDataSetChanged for the rows to redraw.
        mValues = datas;
    }

    /**
     * 添加数据
     */
    public void addDatas(List<Bean_FocusShop> datas) {
        // Appends into the current list in place, which throws if that list is unmodifiable; no
        // change notification is sent either.
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.select_shop_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {
        final ViewHolder mHolder = (ViewHolder) holder;

        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at tap time instead of being captured at bind time, so
                    // it stays correct after rows above are inserted or removed.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });

        }
        Bean_FocusShop bean_FocusShop = mValues.get(position);
        // Category and district are joined with a " | " separator; for example, category Bar and
        // district Downtown render as "Bar | Downtown".
        mHolder.txtAddress.setText(bean_FocusShop.store_cate_name+" | "+bean_FocusShop.district_name);
        mHolder.txtDistance.setText(bean_FocusShop.distance);
        mHolder.txtName.setText(bean_FocusShop.store_name);
        // The popularity value follows a fixed 人气: (popularity) label.
        mHolder.txtPopular.setText("人气:"+bean_FocusShop.popularity);
        // img_url is treated as a relative path and appended to a fixed host prefix before the
        // rounded-image loader receives it.
        ImageTools.LoadRoundImage(activity, "http://img.example" + bean_FocusShop.img_url, mHolder.imgPhoto,5);
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up each row view once per inflated layout, so binding does not repeat findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public FlushImageView imgPhoto;
        public TextView txtName;
        public TextView txtAddress;
        public TextView txtDistance;
        public TextView txtPopular;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgPhoto = (FlushImageView) mView.findViewById(R.id.img_shop_photo);
            txtName = (TextView) mView.findViewById(R.id.txt_shop_name);
            txtAddress = (TextView) mView.findViewById(R.id.txt_shop_address);
            txtDistance = (TextView) mView.findViewById(R.id.txt_distance);
            txtPopular = (TextView) mView.findViewById(R.id.txt_popular);
        }

    }

}
