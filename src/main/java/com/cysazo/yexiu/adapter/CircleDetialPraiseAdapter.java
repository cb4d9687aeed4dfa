/*
 * Shows one round avatar per user who praised the circle on its detail page. Each entry's avatar
 * path is joined to a fixed image host prefix and handed to ImageTools.LoadCircleImage.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleDetial;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * Avatars of the users who praised the circle on the circle detail page.
 */
public class CircleDetialPraiseAdapter extends BaseAdapter {
    private List<Bean_CircleDetial.PraiseList> dataList;
    private Activity activity;

    public CircleDetialPraiseAdapter(List<Bean_CircleDetial.PraiseList> dataList, Activity activity) {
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
        // Recycled rows are reused as they are; each bind looks up the image view again and starts
        // a new load for the current position.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.circle_praise_item, null);
        }
        ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.img_user_photo);
        // user is read without a check, so every PraiseList entry must have it set.
        ImageTools.LoadCircleImage(activity, "http://img.example" + dataList.get(position).user.avatar, imgPhoto);
        return convertView;
    }
}
