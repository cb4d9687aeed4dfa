/*
 * Fills a grid of home-page category tiles from a list of HomeClass entries, recycling tile views
 * through a Holder stored as the view tag. Each tile shows its title when non-empty and loads its
 * image from a fixed host prefix plus the entry's relative path. The first three positions each
 * fall back to their own bundled drawable if loading fails, and positions from 3 up start no image
 * load.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.HomeClass;

import java.util.List;

public class HomeClassAdapter extends BaseAdapter {
    private List<HomeClass> dataList;
    private Activity context;

    public HomeClassAdapter(List<HomeClass> dataList, Activity context) {
        this.dataList = dataList;
        this.context = context;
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
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means a fresh tile: it is inflated and its children are stored in a
        // Holder tag; otherwise the Holder from that earlier inflate is read back, saving the
        // lookups.
        if (convertView == null) {
            holder = new Holder();
            // Inflated with a null parent, so the item root's layout params are not resolved
            // against the grid.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_grid_class_item, null);
            holder.txtClass = (TextView) convertView.findViewById(R.id.txt_class);
            holder.imgClass = (ImageView) convertView.findViewById(R.id.img_class);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HomeClass homeClass = dataList.get(position);
        // A null or empty title leaves whatever text the tile already has, which on a recycled
        // tile is the title of the position it showed before.
        if (!TextUtils.isEmpty(homeClass.title)) {
            holder.txtClass.setText(homeClass.title);
        }
        // The fallback drawable depends on position, for example position 1 falls back to
        // city_poly; position 3 and later match no case, so no load is started.
        switch (position) {
            case 0:
                // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so
                // the same tile loads from cache next time.
                Glide.with(context)
                        .load("http://img.example" + homeClass.img_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.theme_party)
                        .into(holder.imgClass);
                break;
            case 1:
                Glide.with(context)
                        .load("http://img.example" + homeClass.img_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.city_poly)
                        .into(holder.imgClass);
                break;
            case 2:
                Glide.with(context)
                        .load("http://img.example" + homeClass.img_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.star_appointment)
                        .into(holder.imgClass);
                break;
        }
        return convertView;
    }

    class Holder {
        private ImageView imgClass;
        private TextView txtClass;
    }
}
