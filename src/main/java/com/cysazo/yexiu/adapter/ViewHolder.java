/*
 * Plain holder for a list row with one image and five text views. xUtils ViewUtils.inject must run
 * on an instance before its fields are read, because the ViewInject annotations only name the
 * resource IDs.
 */
package com.cysazo.yexiu.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;

class ViewHolder {
    @ViewInject(R.id.iv_care_business_pic)
    public ImageView iv_care_business_pic;
    @ViewInject(R.id.tv_bar_name)
    public TextView tv_bar_name;
    @ViewInject(R.id.tv_type_location)
    public TextView tv_type_location;
    @ViewInject(R.id.tv_care_business_distance)
    public TextView tv_care_business_distance;
    @ViewInject(R.id.tv_care_business_popularity)
    public TextView tv_care_business_popularity;
    @ViewInject(R.id.tv_popular_value)
    public TextView tv_popular_value;

}
