/*
 * Shows a list of ProvinceData by name. It reads only each entry's name, so any list of those
 * entries, whether provinces or cities, can be shown with it.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Province;

import java.util.List;

/**
 * Provinces, or the cities of one province, by name.
 */
public class ProvinceAdapter extends BaseAdapter {
    private Activity act;
    /**
     * Held by reference, so swapping its contents and notifying the adapter changes what is
     * listed.
     */
    private List<Bean_Province.ProvinceData> list;

    public ProvinceAdapter(Activity act, List<Bean_Province.ProvinceData> list) {
        this.act = act;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the name is set on every bind so a reused row shows the
        // current entry.
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.province_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).name);
        return convertView;
    }
}
