/*
 * Renders Bean_StarShowList.StarShowList entries in a RecyclerView. Each row shows a title, an
 * amount gathered against a total, the days remaining or an ended label, a percentage bar and a
 * banner image. The ViewHolder styles the progress bar and sizes the banner once per inflated row,
 * while onBindViewHolder fills in the per-item values and derives the percentage from gotFund and
 * totalFund. A click listener, if set before binding, receives the row's current position.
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
import com.cysazo.yexiu.bean.Bean_StarShowList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.percentprogress.LineProgress;

import java.util.List;

public class StarsShowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_StarShowList.StarShowList> mValues;
    /**
     * Read directly by the inner ViewHolder for resources and screen width, so it must be set
     * before any row is created; it is also the image loader's context.
     */
    private Activity activity;

    public interface OnItemClickLitener {
        public void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public StarsShowListAdapter(List<Bean_StarShowList.StarShowList> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * 替换数据源
     */
    public void setData(List<Bean_StarShowList.StarShowList> datas) {
        // Only the reference is swapped without any notification, so call notifyDataSetChanged
        // afterwards.
        mValues = datas;
    }

    /**
     * 添加数据
     */
    public void addDatas(List<Bean_StarShowList.StarShowList> datas) {
        // Appends in place to the current list, which must be mutable; no notification is sent.
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.star_show_list_item, parent, false);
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
                    // The position is read at tap time, so it stays correct after rows are
                    // inserted or removed.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });

        }
        Bean_StarShowList.StarShowList starShowList = mValues.get(position);
        // The (int) cast drops any fractional part of gotFund before the value is shown.
        mHolder.txtCount.setText(""+(int)starShowList.gotFund);
        mHolder.txtName.setText(starShowList.title);
        // A remainingtim of exactly 0 shows 已结束 (ended); any other value shows 剩余N天 (N days left),
        // with N truncated to an int.
        if(starShowList.remainingtim==0){
            mHolder.txtTime.setText("已结束");
        }else {
            mHolder.txtTime.setText("剩余" + (int) starShowList.remainingtim+"天");
        }
        float a = starShowList.gotFund/starShowList.totalFund;
        // The ratio is scaled to a whole percent by truncation; for example, 0.257 gives 25.7 and
        // then 25. The same number is drawn as the bar's text and set as its progress.
        int progress = (int)(a*100f);
        mHolder.lineProgress.setDrawText(""+progress);
        mHolder.lineProgress.setProgress(progress);
        ImageTools.LoadImage(activity, "http://img.example"+starShowList.img_url, mHolder.imgParty);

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
        public LineProgress lineProgress;
        public FlushImageView imgParty;
        public LinearLayout llContent;

        public ViewHolder(View view) {
            super(view);
            convertView = view;
            txtName = (TextView) convertView.findViewById(R.id.txt_name);
            txtCount = (TextView) convertView.findViewById(R.id.txt_party_statue);
            txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            lineProgress = (LineProgress) convertView.findViewById(R.id.line_progress);
            // Text size, background bitmap and colour are applied here, once per inflated row,
            // instead of on every bind.
            lineProgress.setTextSize(32);
            lineProgress.setBackBitmap(Tools.drawableToBitmap(
                    activity.getResources().getDrawable(R.drawable.green_progress_bar_border)));
            lineProgress.setProgressColor(activity.getResources().getColor(R.color.green));
            imgParty = (FlushImageView) convertView.findViewById(R.id.img_theme_party);
            // The banner gets new params: full width, and one third of the screen width as its
            // height, so a 1080-pixel screen gives 360.
            imgParty.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (Tools.getScreenWide(activity) / 3f)));
            llContent = (LinearLayout) convertView.findViewById(R.id.ll_info_content);
            // Alpha 150 out of 255 makes the info panel's background about 59% opaque, so the
            // banner shows through it.
            llContent.getBackground().setAlpha(150);
        }

    }

}
