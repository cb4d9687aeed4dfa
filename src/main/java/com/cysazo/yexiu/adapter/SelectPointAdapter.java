/*
 * Lists PoiInfo places from the map search library, showing each one's name and address. Each new
 * row caches its two text views in a Holder tag, so recycled rows skip the lookups.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.cysazo.yexiu.R;

import java.util.List;

/**
 * Places to pick as the location: name and address.
 */
public class SelectPointAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to it show once the adapter is notified.
     */
    private List<PoiInfo> pointList;
    private Activity activity;

    public SelectPointAdapter(List<PoiInfo> pointList, Activity activity) {
        this.pointList = pointList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pointList.size();
    }

    @Override
    public Object getItem(int position) {
        return pointList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only rows made in this branch carry a Holder, so the cast in the other branch always
        // finds one.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(activity, R.layout.select_point_item, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PoiInfo poiInfo = pointList.get(position);
        // Name and address are set on every bind, so a reused row never shows a previous place.
        holder.txtName.setText(poiInfo.name);
        holder.txtAddress.setText(poiInfo.address);
        return convertView;
    }

    class Holder {
        private TextView txtName;
        private TextView txtAddress;
    }
}
