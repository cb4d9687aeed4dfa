/*
 * Feeds a grid of star labels from a fixed String array and tracks which labels are selected in a
 * map keyed by array index. initMap must run before anything reads the map, because getSelect,
 * setSelect, isSelect and getView unbox its Boolean values, and a missing key would throw
 * NullPointerException. Selection can be toggled by index or set by matching a label, and
 * getSelect returns the chosen labels as one comma-separated string.
 */
package com.cysazo.yexiu.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.yexiu.R;

import java.util.HashMap;
import java.util.Map;

public class StarGridAdapter extends BaseAdapter {
    private String[] stars;
    /**
     * Maps each array index to its selected flag; initMap fills it with false for every index of
     * stars.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>();

    public StarGridAdapter(String[] stars) {
        this.stars = stars;
    }

    /**
     * Calling this again also clears all selections, because it overwrites every index with false.
     */
    public void initMap() {
        for (int i = 0; i < stars.length; i++) {
            selectMap.put(i, false);
        }
    }

    /**
     * Adds ",label" for each selected index and then drops the leading comma. For example, with
     * stars A, B, C and indices 0 and 2 selected, select becomes ",A,C" and then "A,C". With
     * nothing selected the result is the empty string.
     */
    public String getSelect() {
        String select = "";
        for (int i = 0; i < stars.length; i++) {
            if (selectMap.get(i)) {
                select += "," + stars[i];
            }
        }
        if (!TextUtils.isEmpty(select))
            select = select.substring(1);
        return select;
    }

    /**
     * Only adds selections and never clears others; every entry equal to star is marked.
     */
    public void setSelectByString(String star) {
        for (int i = 0; i < stars.length; i++) {
            if (TextUtils.equals(star, stars[i]))
                selectMap.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the flag at pos and then redraws the whole grid.
     */
    public void setSelect(int pos) {
        if (selectMap.get(pos)) {
            selectMap.put(pos, false);
        } else {
            selectMap.put(pos, true);
        }
        notifyDataSetChanged();
    }

    public boolean isSelect(int pos) {
        return selectMap.get(pos);
    }

    @Override
    public int getCount() {
        return stars.length;
    }

    @Override
    public Object getItem(int position) {
        return stars[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_stars_item, null);
            holder.txtStar = (TextView) convertView.findViewById(R.id.txt_star);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Both branches set the enabled state and the colour, because a recycled view keeps
        // whatever the previous position left on it: selected labels are enabled and green,
        // unselected ones are disabled and use textDeep.
        if (selectMap.get(position)) {
            holder.txtStar.setEnabled(true);
            holder.txtStar.setTextColor(parent.getContext().getResources().getColor(R.color.green));
        } else {
            holder.txtStar.setEnabled(false);
            holder.txtStar.setTextColor(parent.getContext().getResources().getColor(R.color.textDeep));
        }
        holder.txtStar.setText(stars[position]);
        return convertView;
    }

    class Holder {
        TextView txtStar;
    }
}
