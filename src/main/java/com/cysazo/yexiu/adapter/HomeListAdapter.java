/*
 * Fills the home page's bottom list with one image row per entry. Each img_url is loaded through
 * ImageTools with the owning fragment rather than an activity.
 */
package com.cysazo.yexiu.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_HomeListClass;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * The picture list at the bottom of the home page: one picture per party or article.
 */
public class HomeListAdapter extends BaseAdapter {
    private List<Bean_HomeListClass.PartyList> dataList;
    /**
     * Passed to ImageTools.LoadImage for every row.
     */
    private Fragment fragment;

    public HomeListAdapter(List<Bean_HomeListClass.PartyList> dataList, Fragment fragment) {
        this.dataList = dataList;
        this.fragment = fragment;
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
        if (convertView == null) {
            // Inflates with the parent's context, so the adapter needs no activity of its own.
            convertView = View.inflate(parent.getContext(), R.layout.home_list_item, null);
        }
        ImageView imgParty = (ImageView) convertView.findViewById(R.id.img_party);
        // The image address is the fixed host prefix joined with img_url. Every row is loaded
        // again on each bind, recycled ones included.
        ImageTools.LoadImage(fragment, "http://img.example" + dataList.get(position).img_url, imgParty);
        return convertView;
    }
}
