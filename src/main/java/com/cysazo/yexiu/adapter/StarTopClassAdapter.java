/*
 * Supplies party-class tiles from a list of Bean_PartyClass.PartyClass, each tile a rounded image
 * loaded from the item's relative img_url. Styling and sizing happen once per inflated view, and
 * recycled views reuse the Holder stored in their tag.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_PartyClass;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class StarTopClassAdapter extends BaseAdapter {

    private List<Bean_PartyClass.PartyClass> dataList;
    /**
     * Used both for inflating rows and for the screen-size and dp conversions in Tools, and passed
     * as the image loader's context.
     */
    private Activity context;

    public StarTopClassAdapter(List<Bean_PartyClass.PartyClass> dataList, Activity context) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.theme_party_class_item, null);
            holder.tv = (TextView) convertView.findViewById(R.id.txt_class_name);
            holder.imgParty = (RadiusImageView) convertView.findViewById(R.id.img_party_class);
            holder.imgParty.setType(1);
            holder.imgParty.setBorderRadius(5);
            // This cast requires the image's parent in theme_party_class_item to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.imgParty.getLayoutParams();
            // The width is half and the height a quarter of the screen width less 20dp, which
            // gives a 2:1 tile; for example, if Tools reports 1080 and 60 pixels, the tile is 510
            // by 255.
            lp.width = (Tools.getScreenWide(context) - Tools.dip2px(context, 20.0F)) / 2;
            lp.height = (Tools.getScreenWide(context) - Tools.dip2px(context, 20.0F)) / 4;
            holder.imgParty.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // This runs on every call, recycled views included, so the image always matches the
        // current position.
        ImageTools.LoadImage(context, "http://img.example" + dataList.get(position).img_url, holder.imgParty);
        return convertView;
    }

    class Holder {
        TextView tv;
        RadiusImageView imgParty;
    }
}
