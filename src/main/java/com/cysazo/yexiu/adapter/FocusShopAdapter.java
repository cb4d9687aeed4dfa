/*
 * Fills a ListView with followed shops, showing each shop's picture, name, distance, popularity,
 * category with district, and privilege text. getView recycles row views through a holder stored
 * as the view tag and fills the holder by annotation injection before writing every field.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_FocusShop;

import java.util.List;

public class FocusShopAdapter extends BaseAdapter {

    private Activity act;
    private List<Bean_FocusShop> list;
    private int flag;

    public FocusShopAdapter(Activity act, List<Bean_FocusShop> list, int flag) {
        this.act = act;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so row data is not
     * available through these calls.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.care_business_list_item, null);
            vh = new ViewHolder();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Injection runs on every call, for fresh and recycled rows alike, and binds the holder's
        // fields to this convertView's children.
        ViewUtils.inject(vh, convertView);

        // 赋值
        Bean_FocusShop focusShop = list.get(position);
        // img_url is a path appended to a fixed image host; error(null) sets no fallback image for
        // a failed load.
        Glide.with(act).load("http://img.app.example" + focusShop.img_url).error(null).into(vh.iv_care_business_pic);
        vh.tv_bar_name.setText(focusShop.store_name);
        vh.tv_care_business_distance.setText(focusShop.distance);
        vh.tv_care_business_popularity.setText("人气" + focusShop.popularity);
        vh.tv_type_location.setText(focusShop.store_cate_name + " | " + focusShop.district_name);
        // Null or empty privilege text falls back to a fixed placeholder string.
        if (focusShop.privilege_detail != null && !"".equals(focusShop.privilege_detail)) {
            vh.tv_popular_value.setText(focusShop.privilege_detail);
        } else {
            vh.tv_popular_value.setText("暂无特权");
        }
        // The popularity colour is set again on every bind.
        vh.tv_care_business_popularity.setTextColor(act.getResources().getColor(R.color.red));

        return convertView;
    }
}
