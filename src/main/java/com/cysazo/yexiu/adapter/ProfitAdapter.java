/*
 * Feeds an ExpandableListView in which each group row is a month entry and each child row is a
 * profit record together with the paying user's profile. Both lists come from the constructor and
 * are kept as given. flag decides whether amounts and types are shown (value 1) or hidden (any
 * other value). Group and child rows reuse convertView through a holder kept in the view's tag,
 * and each bind looks the child views up again before filling them. Child rows ignore the group
 * index, so every expanded month lists the same childList in the same order.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Profit;
import com.cysazo.yexiu.bean.Bean_ProfitMonth;

import java.util.List;

public class ProfitAdapter extends BaseExpandableListAdapter {
    private List<Bean_ProfitMonth.Entity> month;
    private List<Bean_Profit.Profit> childList;
    private Activity act;
    /**
     * Only the value 1 shows the month total and each record's signed amount and type; every other
     * value hides those views.
     */
    private int flag;


    public ProfitAdapter(List<Bean_ProfitMonth.Entity> month, List<Bean_Profit.Profit> childList, Activity act, int flag) {
        this.month = month;
        this.childList = childList;
        this.act = act;
        this.flag = flag;
    }


    @Override
    public int getGroupCount() {
        return month.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the whole child list size for any group, matching getChildView, which picks
        // records by childPosition alone.
        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions from getGroupId and getChildId, which shift when the lists
        // change, so they are reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        ParentViewHolder vh;
        if (convertView == null) {
            view = View.inflate(act, R.layout.month, null);
            vh = new ParentViewHolder();
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ParentViewHolder) view.getTag();
        }
        // These lookups run on every bind, for recycled views too, so the holder fields always
        // point into the view being returned.
        vh.tv_month = (TextView) view.findViewById(R.id.tv_month);
        vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
        vh.iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        vh.tv_people_number = (TextView) view.findViewById(R.id.tv_people_number);
        // Reset to visible before the flag check so every bind starts from the same state; the
        // else branch hides it again when flag is not 1.
        vh.tv_people_number.setVisibility(View.VISIBLE);
        vh.tv_month.setText(month.get(groupPosition).month);
        vh.tv_time.setText(month.get(groupPosition).monthdetail);
        if (flag == 1) {
            // Concatenating with an empty string hands setText a String, so the value is displayed
            // as text.
            vh.tv_people_number.setText(month.get(groupPosition).amount + "");
        } else {
            vh.tv_people_number.setVisibility(View.GONE);
        }
        if (isExpanded) {
            //当条目展开时,ParentView中的箭头向上
            vh.iv_arrow.setEnabled(true);
        } else {
            //当条目收缩时,ParentView中的箭头向下
            vh.iv_arrow.setEnabled(false);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ChildViewHolder vh;
        if (convertView == null) {
            view = View.inflate(act, R.layout.profit_item, null);
            vh = new ChildViewHolder();
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ChildViewHolder) view.getTag();
        }
        // Fills the holder's @ViewInject fields from the view on every bind, not only when the
        // view is first inflated.
        ViewUtils.inject(vh, view);
        // Only childPosition selects the record; groupPosition plays no part here.
        Bean_Profit.Profit childObject = childList.get(childPosition);
        if (flag == 1) {
            // The sign is prefixed as text: an amount of 20 shows as "+20".
            vh.tv_number.setText("+" + childObject.amount);
            vh.tv_type.setText(childObject.type);
        } else {
            vh.tv_number.setVisibility(View.GONE);
            vh.tv_type.setVisibility(View.GONE);
        }

        vh.tv_date.setText(childObject.add_time);
        //加载头像
        Glide.with(act).load("http://img.photohost.example" + childObject.userdetail.avatar).error(null).
                into(vh.iv_photo);//加载用户头像
        vh.name.setText(childObject.userdetail.nick_name);//设置用户昵称
        if (childObject.userdetail.is_vip) {//判断是否是会员
            vh.vip_flag.setVisibility(View.VISIBLE);
        } else {
            vh.vip_flag.setVisibility(View.GONE);
        }
        // Only the exact value "女" picks the woman icon; any other value, including null, falls to
        // the man icon, and calling equals on the literal keeps a null sex from throwing.
        if ("女".equals(childObject.userdetail.sex)) {//判断性别
            vh.icon_sex.setImageResource(R.drawable.woman_flag);
        } else {
            vh.icon_sex.setImageResource(R.drawable.man_flag);
        }
        //判断是否有星座
        if (childObject.userdetail.constellation == null || "".equals(childObject.userdetail.constellation)) {
            vh.age_constellation.setText(childObject.userdetail.age + "");
        } else {
            vh.age_constellation.setText(childObject.userdetail.age + "  " + childObject.userdetail.constellation);
        }
        return view;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so the list's child click handling reaches each record.
        return true;
    }


    /**
     * Holder for month rows, stored in the row's tag; its fields are reassigned on each bind.
     */
    private class ParentViewHolder {
        TextView tv_month;
        TextView tv_time;
        TextView tv_people_number;
        ImageView iv_arrow;
    }

    /**
     * Each field is filled by ViewUtils.inject from the id in its annotation.
     */
    private class ChildViewHolder {
        @ViewInject(R.id.iv_photo)
        ImageView iv_photo;
        @ViewInject(R.id.vip_flag)
        ImageView vip_flag;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.icon_sex)
        ImageView icon_sex;
        @ViewInject(R.id.age_constellation)
        TextView age_constellation;
        @ViewInject(R.id.tv_number)
        TextView tv_number;
        @ViewInject(R.id.tv_date)
        TextView tv_date;
        @ViewInject(R.id.tv_type)
        TextView tv_type;
    }


}
