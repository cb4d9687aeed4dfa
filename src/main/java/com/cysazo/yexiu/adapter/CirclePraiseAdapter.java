/*
 * Shows the round avatars of a circle's praisers in the circle list, one cell per PraiseList
 * entry, using circle_praise_item and round image loading.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * Avatars of the users who praised a circle in the circle list.
 */
public class CirclePraiseAdapter extends BaseAdapter {
    private List<Bean_CircleList.PraiseList> dataList;
    private Activity activity;

    public CirclePraiseAdapter(List<Bean_CircleList.PraiseList> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates circle_praise_item only when no recycled cell is offered.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.circle_praise_item, null);
        }
        ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.img_user_photo);
        // Builds the image address by joining the fixed host prefix and user.avatar. Each entry's
        // user must be non-null, since it is read without a check.
        ImageTools.LoadCircleImage(activity, "http://img.example" + dataList.get(position).user.avatar, imgPhoto);
        return convertView;
    }
}
