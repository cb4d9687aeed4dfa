/*
 * Binds a list of party entries into RecyclerView rows inflated from theme_party_list_item. Each
 * row shows the title, attendance, address, distance, start time and status, plus an image loaded
 * from the fixed image host with the entry's img_url appended. The adapter holds a reference to
 * the caller's list rather than a copy, so setData and addDatas change what getItemCount and
 * onBindViewHolder read, and the caller must notify the RecyclerView afterwards. Row clicks are
 * reported through OnItemClickLitener, which must be set before rows are bound for them to use it.
 * The activity is used both to load images and to size the image from the screen width.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_PartyList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;

import java.util.List;

public class ThemePartyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_PartyList.PartyList> mValues;
    private OnItemClickLitener mOnItemClickLitener;
    private Activity activity;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public ThemePartyListAdapter(List<Bean_PartyList.PartyList> items, Activity act) {
        mValues = items;
        activity = act;
    }

    /**
     * Replaces the list reference only; nothing here calls notifyDataSetChanged, so the caller has
     * to do that.
     */
    public void setData(List<Bean_PartyList.PartyList> datas) {
        mValues = datas;
    }

    /**
     * Appends in place to the held list, which is the caller's own list, so that list must support
     * addAll.
     */
    public void addDatas(List<Bean_PartyList.PartyList> datas) {
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_party_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder mHolder = (ViewHolder) holder;

        // The listener is attached only while binding, so a listener set after rows are bound
        // reaches them only once they are rebound.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of the bound position, so the index
                    // matches the row's current place after inserts or removals.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }

        Bean_PartyList.PartyList partyList = mValues.get(position);

        mHolder.txtParty.setText(partyList.title);
        mHolder.txtPerson.setText(partyList.count);
        mHolder.txtAddress.setText(partyList.address);
        mHolder.txtDistance.setText(partyList.distancestr);
        // Replaces the plain count set above; for example, count "5" and user_count 3 show "5 |
        // 3人参加".
        mHolder.txtPerson.setText(partyList.count + " | " + partyList.user_count + "人参加");
        mHolder.txtTime.setText("时间: " + partyList.partystart);
        mHolder.txtStatue.setText(partyList.status);

        ImageTools.LoadImage(activity, "http://img.partyapp.example" + partyList.img_url, mHolder.imgParty);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public final TextView txtParty;
        public final TextView txtPerson;
        public final TextView txtTime;
        public final TextView txtAddress;
        public final TextView txtStatue;
        public final TextView txtDistance;
        public final FlushImageView imgParty;
        public final LinearLayout llContent;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            txtParty = (TextView) mView.findViewById(R.id.txt_party_name);
            txtPerson = (TextView) mView.findViewById(R.id.txt_join_person);
            txtAddress = (TextView) mView.findViewById(R.id.txt_address);
            txtStatue = (TextView) mView.findViewById(R.id.txt_party_statue);
            txtTime = (TextView) mView.findViewById(R.id.txt_time);
            imgParty = (FlushImageView) mView.findViewById(R.id.img_theme_party);
            // Image height is a third of Tools.getScreenWide, so 1080 gives 360. This inner class
            // reads the outer adapter's activity, so it needs an adapter instance to be built.
            FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Tools.getScreenWide(activity)/3);
            imgParty.setLayoutParams(params);
            txtDistance = (TextView) mView.findViewById(R.id.txt_distance);
            llContent= (LinearLayout) mView.findViewById(R.id.ll_info_content);
            llContent.getBackground().setAlpha(150);//0~255透明度值
        }
    }

    /**
     * 处理item点击事件
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
