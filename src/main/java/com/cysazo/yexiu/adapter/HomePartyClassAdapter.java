/*
 * Fills a grid of party category tiles from a list of HomeClass entries, each tile showing a
 * title, an intro line and an image. Tile views are recycled through a Holder kept as the view
 * tag, and both texts are only set when non-empty. The image comes from a fixed host prefix plus
 * the entry's relative path, with a separate bundled fallback drawable for each of the first four
 * positions.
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

public class HomePartyClassAdapter extends BaseAdapter {
    private List<HomeClass> dataList;
    private Activity context;

    public HomePartyClassAdapter(List<HomeClass> dataList, Activity context) {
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
        // On a fresh tile the three child views are looked up once and stored in the tag; a
        // recycled tile reuses that Holder.
        if (convertView == null) {
            holder = new Holder();
            // Inflated from the activity's context with a null parent, so the item root's layout
            // params are not resolved against the grid.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.home_grid_party_class_item, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtIntro = (TextView) convertView.findViewById(R.id.txt_intro);
            holder.imgClass = (ImageView) convertView.findViewById(R.id.img_class);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HomeClass homeClass = dataList.get(position);
        // Null or empty text is skipped rather than cleared, so a recycled tile keeps the text it
        // showed before.
        if (!TextUtils.isEmpty(homeClass.title)) {
            holder.txtName.setText(homeClass.title);
        }
        if (!TextUtils.isEmpty(homeClass.content)) {
            holder.txtIntro.setText(homeClass.content);
        }
        // Each of positions 0 to 3 falls back to its own drawable when loading fails, for example
        // position 2 falls back to strategy; position 4 and later match no case, so no image load
        // is started for them.
        switch (position) {
            case 0://约遇
                // DiskCacheStrategy.ALL caches both the source and the resized image on disk for
                // later loads.
                Glide.with(context)
                        .load("http://img.example" + homeClass.img_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.encounter)
                        .into(holder.imgClass);
                break;
            case 1://秀场
                Glide.with(context)
                        .load("http://img.example" + homeClass.img_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.activity_show)
                        .into(holder.imgClass);
                break;
            case 2://攻略
                Glide.with(context)
                        .load("http://img.example" + homeClass.img_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.strategy)
                        .into(holder.imgClass);
                break;
            case 3://约卡
                Glide.with(context)
                        .load("http://img.example" + homeClass.img_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.yeka_show)
                        .into(holder.imgClass);
                break;
        }
        return convertView;
    }

    class Holder {
        private ImageView imgClass;
        private TextView txtName, txtIntro;
    }
}
