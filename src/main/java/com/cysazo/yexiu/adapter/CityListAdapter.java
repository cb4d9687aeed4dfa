/*
 * Lists cities by name, with a tick that marks only the row at position 0 once setSelect has been
 * called.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_SelectCity;

import java.util.List;

/**
 * Cities to choose from. After setSelect the first row, where the caller moved the current city,
 * carries the tick.
 */
public class CityListAdapter extends BaseAdapter {
    private List<Bean_SelectCity.CityList> cityList;
    private Activity activity;
    /**
     * Starts false, and only setSelect changes it (to true), so once set the tick stays on row 0
     * for the adapter's life.
     */
    private boolean isSelect = false;

    public CityListAdapter(List<Bean_SelectCity.CityList> cityList, Activity activity) {
        this.cityList = cityList;
        this.activity = activity;
    }

    /**
     * Only sets the flag; the tick shows after the caller calls notifyDataSetChanged or the rows
     * are next bound.
     */
    public void setSelect() {
        isSelect = true;
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.city_list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.txt_city_name)).setText(cityList.get(position).name);
        // Visibility is set on every bind, so a recycled first row does not carry its tick to
        // another position. INVISIBLE keeps the tick's space in the row.
        convertView.findViewById(R.id.txt_selected).setVisibility(isSelect && position == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
