/*
 * Lays out a grid of star entries from want_meet_grid_item, each with a name, a praise count, a
 * rank label taken from its position, a rounded image and a praise control. The first inflation of
 * a cell finds its views, styles them and sizes the content square from the screen width. It then
 * stores the Holder as the tag, so recycled cells skip that work. Each bind sets the praise icon's
 * enabled state from the entry and installs a fresh click handler that calls OnPraiseClickListener
 * with that cell's position.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_WantToMeet;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class WantGridViewAdapter extends BaseAdapter {

    private List<Bean_WantToMeet.StarList> dataList;
    private Activity context;

    private OnPraiseClickListener onPraiseClickListener;

    public WantGridViewAdapter(List<Bean_WantToMeet.StarList> dataList, Activity context) {
        this.dataList = dataList;
        this.context = context;
    }

    public OnPraiseClickListener getOnPraiseClickListener() {
        return onPraiseClickListener;
    }

    public void setOnPraiseClickListener(OnPraiseClickListener onPraiseClickListener) {
        this.onPraiseClickListener = onPraiseClickListener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.want_meet_grid_item, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_star_name);
            holder.txtRange = (TextView) convertView.findViewById(R.id.txt_range);
            holder.imgPhoto = (RadiusImageView) convertView.findViewById(R.id.img_star);
            holder.imgPhoto.setType(1);
            holder.imgPhoto.setBorderRadius(5);
            holder.imgPraise = (ImageView) convertView.findViewById(R.id.img_praise);
            holder.txtPrasie = (TextView) convertView.findViewById(R.id.txt_praise_count);
            holder.llPraise = (LinearLayout) convertView.findViewById(R.id.ll_praise);
            holder.llPraise.getBackground().setAlpha(150);//0~255透明度值
            holder.flContent = (FrameLayout) convertView.findViewById(R.id.fl_content);
            // The cast needs fl_content's parent in the layout to be a LinearLayout. The square
            // side is half the screen width less 20dp; for example, a width of 1080 with dip2px
            // returning 60 gives 480.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.flContent.getLayoutParams();
            params.width = Tools.getScreenWide(context) / 2 - Tools.dip2px(context, 20);
            params.height = Tools.getScreenWide(context) / 2 - Tools.dip2px(context, 20);
            holder.flContent.setLayoutParams(params);
            holder.flInfo = (FrameLayout) convertView.findViewById(R.id.fl_info_content);
            holder.flInfo.getBackground().setAlpha(150);//0~255透明度值

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Bean_WantToMeet.StarList starList = dataList.get(position);
        holder.txtName.setText(starList.name);
        // Appending an empty string avoids setText(int), which would treat the count as a string
        // resource ID.
        holder.txtPrasie.setText(starList.startPraise + "");
        // The rank follows list order, not the data: position 0 shows NO.1 and position 9 shows
        // NO.10.
        holder.txtRange.setText("NO." + (position + 1));
        ImageTools.LoadImage(context, "http://img.partyapp.example" + starList.picture, holder.imgPhoto);

        // A canclick of true disables imgPraise, and that enabled flag is what the click handler
        // below checks.
        if (starList.canclick) {
            holder.imgPraise.setEnabled(false);
        } else {
            holder.imgPraise.setEnabled(true);
        }

        // Set anew on every bind so the captured position is the one this recycled cell now shows.
        holder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires only when imgPraise is disabled, meaning the entry's canclick was true at
                // bind time, and only if a listener is set.
                if (onPraiseClickListener != null && !holder.imgPraise.isEnabled()) {

                    onPraiseClickListener.onChecked(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Receives the adapter position of the tapped praise area.
     */
    public interface OnPraiseClickListener {

        void onChecked(int position);
    }

    class Holder{
        private TextView txtName;
        private TextView txtPrasie;
        private TextView txtRange;
        private RadiusImageView imgPhoto;
        private ImageView imgPraise;
        private LinearLayout llPraise;
        private FrameLayout flContent;
        private FrameLayout flInfo;
    }
}
