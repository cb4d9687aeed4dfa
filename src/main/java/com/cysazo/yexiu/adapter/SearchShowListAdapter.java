/*
 * Lists show search results as full-width image cards with a title. ViewHolder is an inner,
 * non-static class because it reads the adapter's activity to size the image from the screen
 * width. The date view in the item layout is hidden on every row. As in the other search adapters,
 * the list is kept by reference, setData and addDatas do not notify the view, and the row listener
 * is attached only if it was set before binding.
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
import com.cysazo.yexiu.bean.Bean_SearchShow;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;

import java.util.List;

public class SearchShowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_SearchShow.SearchList> mValues;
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

    public SearchShowListAdapter(List<Bean_SearchShow.SearchList> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Replaces the held list without signalling the RecyclerView, so the caller notifies it
     * afterwards.
     */
    public void setData(List<Bean_SearchShow.SearchList> datas) {
        mValues = datas;
    }

    public void addDatas(List<Bean_SearchShow.SearchList> datas) {
        // Appends to the list currently held, which is the caller's own list object.
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.party_show_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it follows later moves of the
                    // row.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        // Only the title and the image are filled per item; the other text views keep what
        // creation gave them.
        mHolder.txtName.setText(mValues.get(position).title);
        ImageTools.LoadImage(activity, "http://img.photohost.example" + mValues.get(position).img_url, mHolder.imgParty);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        public TextView txtName;
        public TextView txtCount;
        public TextView txtTime;
        public FlushImageView imgParty;

        public ViewHolder(View view) {
            super(view);
            convertView = view;
            txtName = (TextView) convertView.findViewById(R.id.txt_name);
            txtTime = (TextView) convertView.findViewById(R.id.txt_date);
            // Hidden once at creation, and no bind shows it again, so every row, reused ones
            // included, stays without a date.
            txtTime.setVisibility(View.GONE);
            imgParty = (FlushImageView) convertView.findViewById(R.id.img_theme_party);
            // The cast only works if the image's parent in party_show_list_item is a FrameLayout;
            // any other parent type throws ClassCastException when the holder is created.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgParty.getLayoutParams();
            params.width = Tools.getScreenWide(activity);
            // Height is the screen width divided by 1.9 and truncated by the int cast: a width of
            // 1080 px gives 568 px.
            params.height = (int) (Tools.getScreenWide(activity) / 1.9);
            imgParty.setLayoutParams(params);
        }
    }


}
