/*
 * Shows hot search keywords as grid cells, using the History bean and showing each entry's code
 * field.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SearchHsitory;

import java.util.List;

/**
 * Hot search keywords, one per grid cell.
 */
public class SearchHotAdapter extends BaseAdapter {
    private List<Bean_SearchHsitory.History> dataList;
    private Activity activity;

    public SearchHotAdapter(List<Bean_SearchHsitory.History> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the History entry itself, so a click handler can read its code from the
        // position.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A cell is inflated from search_hot_item only when the grid offers no recycled one;
            // the keyword is written on every bind.
            convertView = View.inflate(activity, R.layout.search_hot_item, null);
        }
        ((TextView) convertView.findViewById(R.id.txt_hot)).setText(dataList.get(position).code);
        return convertView;
    }
}
