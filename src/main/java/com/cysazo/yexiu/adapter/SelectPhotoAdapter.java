/*
 * Shows the photos the user picked as grid tiles. Each one is loaded through ImageTools.LoadImage
 * straight from its local file path, with no host prefix added.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * Tiles of the photos picked from the phone, by local file path.
 */
public class SelectPhotoAdapter extends BaseAdapter {
    /**
     * Held by reference, so the caller adds or removes paths in this same list and then notifies
     * the adapter.
     */
    private List<String> photoList;
    private Activity activity;

    public SelectPhotoAdapter(List<String> photoList, Activity activity) {
        this.photoList = photoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.select_photo_item, null);
        }
        ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
        // Each bind starts a load for the path at this position, so a recycled tile is refilled
        // with the current photo.
        ImageTools.LoadImage(activity, photoList.get(position), imgPhoto);
        return convertView;
    }
}
