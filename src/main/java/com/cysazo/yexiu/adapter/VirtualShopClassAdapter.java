/*
 * Binds shop class entries to rows that show a title and a picture. The picture address is a fixed
 * image host followed by the entry's img_url path. A listener set through setOnItemClickLitener
 * receives both taps and long presses, each with the row's current layout position; without a
 * listener, rows get no handlers. The activity is kept only for image loading, while views are
 * inflated from the parent's context.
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
import com.cysazo.yexiu.bean.Bean_ShopClass;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * The classes of the virtual shop: picture and title.
 */
public class VirtualShopClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to ImageTools.LoadImage for every picture that is bound.
     */
    private Activity activity;
    private List<Bean_ShopClass.ShopClass> mValues;
    private OnItemClickLitener mOnItemClickLitener;

    public VirtualShopClassAdapter(Activity activity, List<Bean_ShopClass.ShopClass> items) {
        this.activity = activity;
        mValues = items;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_shop_class_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // Handlers are attached only if a listener exists at bind time, so a listener set later
        // reaches only rows bound after that.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }
        Bean_ShopClass.ShopClass shopClass = mValues.get(position);
        mHolder.txtClass.setText(shopClass.title);
        // img_url is a path appended to the fixed host; for an img_url of /a.png, the request goes
        // to that host with /a.png on the end.
        ImageTools.LoadImage(activity, "http://img.example" + shopClass.img_url, mHolder.imgClass);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgClass;
        public TextView txtClass;

        public ViewHolder(View view) {
            super(view);
            imgClass = (ImageView) view.findViewById(R.id.img_class);
            txtClass = (TextView) view.findViewById(R.id.txt_class);
        }
    }

    /**
     * A listener must implement both methods even if only one gesture matters, since any listener
     * that is set receives both.
     */
    public interface OnItemClickLitener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }
}
