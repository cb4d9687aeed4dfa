/*
 * Shows a fixed array of strings as single-line rows. The array is kept by reference, and each
 * row's text is read from it at that row's position.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * One line of text per entry: circle classes, report reasons and the add menu.
 */
public class CircleClassAdapter extends BaseAdapter {
    private String[] dataList;
    private Activity activity;

    public CircleClassAdapter(String[] dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return dataList.length;
    }

    @Override
    public Object getItem(int position) {
        return dataList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, so the layout is inflated only for
        // new rows. The text is set on every call, so a reused row never keeps an old entry.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.circle_class_item, null);
        }
        ((TextView) convertView.findViewById(R.id.txt_class)).setText(dataList[position]);
        return convertView;
    }
}
