/*
 * Fills a ranking list row by row from a list of rank entries, inflating one charm_rank_list_item
 * per entry and caching its views in a Holder tag so recycled rows skip the lookups. The first
 * three positions show a medal drawable and later ones a number, and each row also shows the charm
 * count, age and constellation, nickname, a sex flag, VIP styling and a round avatar.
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

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RankChildList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class CharmTotalAdapter extends BaseAdapter{
    private List<Bean_RankChildList.ChildList> dataList;
    private Activity context;
    /**
     * Medal drawables indexed by position; getView reads this array only for positions 0 to 2.
     */
    private int[] icons = {R.drawable.icon_range_one,R.drawable.icon_range_two,R.drawable.icon_range_three};
    public CharmTotalAdapter(List<Bean_RankChildList.ChildList> dataList,Activity context) {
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
        // A null convertView means no recycled row is available, so the views are inflated, looked
        // up once and stored as the tag; otherwise the stored Holder is reused.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.charm_rank_list_item,null);
            holder.imgPhoto = (RadiusImageView) convertView.findViewById(R.id.img_user_photo);
            holder.imgPhoto.setType(0);
            holder.imgRank = (ImageView) convertView.findViewById(R.id.img_rank);
            holder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
            holder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txt_user_info);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_user_name);
            holder.txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
            holder.txtCount = (TextView) convertView.findViewById(R.id.txt_charm_count);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        // Rank numbers are one-based: position 3 shows "4", while positions 0, 1 and 2 show
        // icons[0..2] and hide the text. Both views are set in each branch because a recycled row
        // may carry the other state.
        if(position > 2){
            holder.imgRank.setVisibility(View.GONE);
            holder.txtRank.setVisibility(View.VISIBLE);
            holder.txtRank.setText(position + 1 + "");
        }else{
            holder.imgRank.setVisibility(View.VISIBLE);
            holder.imgRank.setBackgroundResource(icons[position]);
            holder.txtRank.setVisibility(View.GONE);

        }

        Bean_RankChildList.ChildList  childData= dataList.get(position);
        holder.txtCount.setText(childData.totalcounts);
        String conste = childData.constellation;
        // A null or empty constellation becomes "", so the info line still shows the age followed
        // by two spaces.
        if(TextUtils.isEmpty(conste)){
            conste = "";
        }
        holder.txtInfo.setText(childData.age + "  " + conste);
        holder.txtName.setText(childData.nick_name);


        // Sex is carried by the enabled state of imgSex: disabled for "女", enabled for any other
        // value, including null.
        if(TextUtils.equals(childData.sex,"女")){
            holder.imgSex.setEnabled(false);
        }else{
            holder.imgSex.setEnabled(true);
        }

        // VIP rows get the badge and a red name; every other row is reset to black, since a
        // recycled row keeps its previous colour.
        if(childData.is_vip){
            holder.imgVip.setVisibility(View.VISIBLE);
            holder.txtName.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            holder.imgVip.setVisibility(View.GONE);
            holder.txtName.setTextColor(context.getResources().getColor(R.color.black));
        }

        // The avatar field is a path appended to the fixed image host.
        ImageTools.LoadCircleImage(context,"http://img.photo-host.example" + childData.avatar,holder.imgPhoto);

        return convertView;
    }
    class Holder{
        RadiusImageView imgPhoto;
        ImageView imgRank;
        ImageView imgSex;
        ImageView imgVip;
        TextView txtInfo;
        TextView txtName;
        TextView txtRank;
        TextView txtCount;
    }
}
