/*
 * Drives an ExpandableListView of bills grouped by month. Each group row shows the month, its
 * detail text and a head count, and each child row shows one bill as a ticket-style card. Groups
 * come from the month list and children from each month's childList, where a null childList counts
 * as zero children. Group views look up their widgets by id on every bind, while child views are
 * filled by xUtils injection into an annotated holder.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Bill;
import com.cysazo.yexiu.bean.Bean_Month;

import java.util.List;

public class MyBillExAdapter extends BaseExpandableListAdapter{

	private List<Bean_Month.Month> month;
	private Activity act;

	public MyBillExAdapter(List<Bean_Month.Month> month,Activity act) {
		this.month = month;
		this.act = act;
	}
	@Override
	public int getGroupCount() {
		return month.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null childList yields 0, so a month with no bills still shows as an empty group.
		return month.get(groupPosition).childList==null?0:month.get(groupPosition).childList.size();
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		ParentViewHolder vh;
		if(convertView==null){
			view = View.inflate(act, R.layout.month, null);
			vh=new ParentViewHolder();
			view.setTag(vh);
		}else{
			view=convertView;
			vh = (ParentViewHolder) view.getTag();
		}
		// Widgets are looked up by id on every bind, including reused rows, rather than once when
		// the row is inflated.
		vh.tv_month = (TextView) view.findViewById(R.id.tv_month);
		vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
		vh.iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		vh.tv_people_number = (TextView) view.findViewById(R.id.tv_people_number);
		vh.tv_month.setText(month.get(groupPosition).month);
		vh.tv_time.setText(month.get(groupPosition).monthdetail);
		// The count gets the "人" suffix; a count of 5 shows "5人".
		vh.tv_people_number.setText(month.get(groupPosition).count+"人");
		vh.tv_people_number.setVisibility(View.VISIBLE);
		//根据开关的状态设置不同的图标样式显示
		if (isExpanded) {
			vh.iv_arrow.setEnabled(true);
		} else {
			vh.iv_arrow.setEnabled(false);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		ChildViewHolder vh;
		if(convertView==null){
			view = View.inflate(act, R.layout.ticket_item, null);
			vh = new ChildViewHolder();
			view.setTag(vh);
		}else{
			view=convertView;
			vh = (ChildViewHolder) view.getTag();
		}
		ViewUtils.inject(vh,view);
		// Every child hides the right arrow and uses the gray ticket background, the used-in image
		// and the use flag, whatever its coupon type.
		vh.arrow_right.setVisibility(View.GONE);
		// Indexing is safe whenever childList is non-null, because getChildrenCount reported its
		// size.
		Bean_Bill.Bill bill = month.get(groupPosition).childList.get(childPosition);
		vh.ll_bg_type.setBackgroundResource(R.drawable.gray_ticket_bg);
		vh.iv_right_pic.setImageResource(R.drawable.ticket_used_in);
		vh.tv_right_name.setText(bill.store_name);
		vh.tv_right_time.setVisibility(View.VISIBLE);
		// Coupon type 4 shows a validity range and the detail text and hides the amount; any other
		// type shows the amount and the use time and hides the detail.
		if (bill.coupon_type==4) {
			// For example, startTime "X" and endTime "Y" show as "有效期：X-Y".
			vh.tv_right_time.setText("有效期："+bill.startTime+"-"+bill.endTime);
			vh.tv_right_count.setVisibility(View.GONE);
			vh.tv_right_content.setVisibility(View.VISIBLE);
			vh.tv_right_content.setText("特权内容:"+bill.detail);
		} else {
			vh.tv_right_count.setVisibility(View.VISIBLE);
			// Concatenating with an empty string turns amount into text, so setText never treats
			// it as a resource id.
			vh.tv_right_count.setText(bill.amount+"");
			vh.tv_right_time.setText("使用时间："+bill.use_time);
			vh.tv_right_content.setVisibility(View.GONE);
		}
		vh.img_type.setImageResource(R.drawable.ticket_use_flag);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	private class ChildViewHolder {
		@ViewInject(R.id.ll_bg_type)LinearLayout ll_bg_type;
		@ViewInject(R.id.img_type)ImageView img_type;
		@ViewInject(R.id.ll_right_detail)LinearLayout ll_right_detail;
		@ViewInject(R.id.iv_right_pic)ImageView iv_right_pic;
		@ViewInject(R.id.tv_right_name)TextView tv_right_name;
		@ViewInject(R.id.tv_right_time)TextView tv_right_time;
		@ViewInject(R.id.tv_right_content)TextView tv_right_content;
		@ViewInject(R.id.tv_right_count)TextView tv_right_count;
		@ViewInject(R.id.arrow_right)ImageView arrow_right;

	}
	private class ParentViewHolder {
		TextView tv_month;
		TextView tv_time;
		ImageView iv_arrow;
		TextView tv_people_number;
	}
	

}
