/*
 * Fills a ListView with VIP package rows from user_vip_item, showing each entry's package title,
 * its unused and total counts and its end date. Views are recycled through the holder stored as
 * the row's tag, and xUtils injection fills the holder's annotated fields.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_UserVip;

import java.util.List;

public class UserVipAdapter extends BaseAdapter {
    private List<Bean_UserVip.UserVip> list;
    private Activity act;

    public UserVipAdapter(List<Bean_UserVip.UserVip> list, Activity act) {
        this.list = list;
        this.act = act;
    }

    @Override
    public int getCount() {
        return list.size();
    }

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
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(act, R.layout.user_vip_item, null);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Injection runs on every call, for new and recycled views alike, so the holder's fields
        // always point into the view being returned.
        ViewUtils.inject(viewHolder, view);
        viewHolder.tv_type.setText(list.get(position).package_title);
        // Appending an empty string turns the number into text, since TextView.setText with an int
        // looks up a string resource.
        viewHolder.tv_unuse_time.setText(list.get(position).unused + "");
        viewHolder.tv_total_time.setText(list.get(position).privilege + "");
        // Keeps only the first ten characters, so end_time must be at least ten characters long or
        // substring throws.
        viewHolder.tv_end_time.setText(list.get(position).end_time.substring(0, 10));
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_type)
        TextView tv_type;
        @ViewInject(R.id.tv_unuse_time)
        TextView tv_unuse_time;
        @ViewInject(R.id.tv_total_time)
        TextView tv_total_time;
        @ViewInject(R.id.tv_end_time)
        TextView tv_end_time;
    }
}
