/*
 * Shows replies to a comment in a ListView: avatar, name, sex flag, VIP badge, time and content.
 * Row views are recycled through a holder kept in the view tag. On each getView call, xUtils
 * injection fills the holder's annotated fields from that row.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Comment;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class FootCommentAdapter extends BaseAdapter {
    private Activity act;
    private List<Bean_Comment.Bean_Reply> list;

    public FootCommentAdapter(Activity act, List<Bean_Comment.Bean_Reply> list) {
        this.act = act;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.commentator_list_item, null);
            vh = new ViewHolder();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Injection runs every time, so the holder's fields always point into the current
        // convertView.
        ViewUtils.inject(vh, convertView);
        ImageTools.LoadCircleImage(act, "http://img.app.example" + list.get(position).avatar, vh.commentator_photo);
        // Only "女" shows the woman flag; any other value, null included, shows the man flag.
        if ("女".equals(list.get(position).sex)) {
            vh.iv_comm_sex.setImageResource(R.drawable.woman_flag);
        } else {
            vh.iv_comm_sex.setImageResource(R.drawable.man_flag);
        }
        // Both branches set the name colour and the badge visibility, so a recycled row never
        // keeps the VIP look of an earlier reply.
        if (list.get(position).is_vip) {
            vh.tv_commentator_name.setTextColor(act.getResources().getColor(R.color.red));
            vh.iv_comm_vip.setVisibility(View.VISIBLE);
        } else {
            vh.tv_commentator_name.setTextColor(act.getResources().getColor(R.color.black));
            vh.iv_comm_vip.setVisibility(View.GONE);
        }
        vh.tv_comm_content.setText(list.get(position).comment_detail);
        vh.tv_comm_time.setText(list.get(position).time);
        vh.tv_commentator_name.setText(list.get(position).nick_name);
        return convertView;
    }


    /**
     * Each field is filled with the view whose ID its annotation names when ViewUtils.inject runs
     * in getView.
     */
    private class ViewHolder {
        @ViewInject(R.id.commentator_photo)
        RadiusImageView commentator_photo;
        @ViewInject(R.id.tv_commentator_name)
        TextView tv_commentator_name;
        @ViewInject(R.id.iv_comm_sex)
        ImageView iv_comm_sex;
        @ViewInject(R.id.iv_comm_vip)
        ImageView iv_comm_vip;
        @ViewInject(R.id.tv_comm_time)
        TextView tv_comm_time;
        @ViewInject(R.id.tv_comm_content)
        TextView tv_comm_content;
    }
}
