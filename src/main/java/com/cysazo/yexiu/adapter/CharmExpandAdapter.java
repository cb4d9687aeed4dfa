/*
 * Feeds an ExpandableListView with ranking periods as groups and ranked users as their children.
 * Groups come from parentList, and each group's children come from childMap looked up by the
 * group's position, so the map keys must match the list indexes. type decides the group heading:
 * "1" shows the month field with a month label, and anything else shows the first four characters
 * of monthdetail with a year label. Children are numbered from 1: the first three get medal icons
 * and the rest get a text rank.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_RankChildList.ChildList;
import com.cysazo.yexiu.bean.Bean_RankParentList.ParentList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharmExpandAdapter extends BaseExpandableListAdapter
{
	private Activity activity;
	private List<ParentList> parentList;
	/**
	 * Keyed by group position; getChildrenCount treats a missing key as a group with no children.
	 */
	private Map<Integer, List<ChildList>> childMap = new HashMap<Integer, List<ChildList>>();
	/**
	 * Medal icons for ranks 1 to 3, indexed by childPosition 0 to 2 in getChildView.
	 */
	private int[] icons =
	{ R.drawable.icon_range_one, R.drawable.icon_range_two,
			R.drawable.icon_range_three };
	private List<ChildList> childList;
	private String type;
	public String getType()
	{
		return type;
	}

	/**
	 * Only group views drawn after the change use the new type; headings already on screen keep
	 * theirs until the list redraws.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	public CharmExpandAdapter(Activity activity,
			List<ParentList> parentList,
			Map<Integer, List<ChildList>> childList, String type)
	{
		this.activity = activity;
		this.parentList = parentList;
		this.childMap = childList;
		this.type = type;
	}

	@Override
	public int getGroupCount()
	{
		return parentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return childMap.get(groupPosition) == null ? 0 : childMap.get(
				groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return parentList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Reached only for child positions below getChildrenCount, which is 0 when the key is
		// absent, so the list view does not call this for such a group.
		return childMap.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		ParentHolder parentHolder = null;
		if (convertView == null)
		{
			parentHolder = new ParentHolder();
			convertView =
					LayoutInflater.from(activity).inflate(
							R.layout.charm_expand_item, null);
			parentHolder.imgArrow = (ImageView) convertView
					.findViewById(R.id.img_arrow);
			parentHolder.txtDate = (TextView) convertView
					.findViewById(R.id.txt_date);
			parentHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			parentHolder.txtType = (TextView) convertView
					.findViewById(R.id.txt_date_type);
			convertView.setTag(parentHolder);
		}
		else
		{
			parentHolder = (ParentHolder) convertView.getTag();
		}

		// Expansion is shown through the arrow's enabled state: disabled when the group is open,
		// enabled when it is closed.
		if (isExpanded)
		{
			parentHolder.imgArrow.setEnabled(false);
		}
		else
		{
			parentHolder.imgArrow.setEnabled(true);
		}
		ParentList parentData = parentList.get(groupPosition);
		String title = "";
		// substring(0, 4) throws when monthdetail is shorter than 4 characters or null, and the
		// catch swallows it. title then keeps what it held at that moment: the full short
		// monthdetail, or null. txtType is not set in that case either.
		try
		{
			if(TextUtils.equals(type, "1") )
			{
				title = parentData.month;
				parentHolder.txtType.setText("月");
			} else {
				title = parentData.monthdetail;
				title = title.substring(0, 4);
				parentHolder.txtType.setText("年");
			}
		}
		catch (Exception e)
		{
			
		}
		parentHolder.txtTitle.setText(title);
		// The date line always shows the raw monthdetail, whatever type is.
		parentHolder.txtDate.setText(parentData.monthdetail);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildHolder childHolder = null;
		if (convertView == null)
		{
			childHolder = new ChildHolder();
			convertView =
					LayoutInflater.from(activity).inflate(
							R.layout.charm_rank_list_item, null);
			childHolder.imgPhoto = (RadiusImageView) convertView
					.findViewById(R.id.img_user_photo);
			childHolder.imgPhoto.setType(0);
			childHolder.imgRank = (ImageView) convertView
					.findViewById(R.id.img_rank);
			childHolder.imgSex = (ImageView) convertView
					.findViewById(R.id.img_sex);
			childHolder.imgVip = (ImageView) convertView
					.findViewById(R.id.img_vip);
			childHolder.txtInfo = (TextView) convertView
					.findViewById(R.id.txt_user_info);
			childHolder.txtName = (TextView) convertView
					.findViewById(R.id.txt_user_name);
			childHolder.txtRank = (TextView) convertView
					.findViewById(R.id.txt_rank);
			childHolder.txtCount = (TextView) convertView
					.findViewById(R.id.txt_charm_count);
			convertView.setTag(childHolder);
		}
		else
		{
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Positions 0 to 2 show icons[0..2]; from position 3 on, a text rank is shown instead.
		if (childPosition > 2)
		{
			childHolder.imgRank.setVisibility(View.GONE);
			childHolder.txtRank.setVisibility(View.VISIBLE);
			// The addition happens before the string concatenation, so childPosition 3 gives "4",
			// not "31".
			childHolder.txtRank.setText(childPosition + 1 + "");
		}
		else
		{
			childHolder.imgRank.setVisibility(View.VISIBLE);
			childHolder.imgRank.setBackgroundResource(icons[childPosition]);
			childHolder.txtRank.setVisibility(View.GONE);
		}
		ChildList childData = childMap.get(groupPosition).get(childPosition);
		String conste = childData.constellation;
		// A null or empty constellation becomes "" so the info line never shows the word null.
		if (TextUtils.isEmpty(conste))
		{
			conste = "";
		}
		childHolder.txtCount.setText(childData.totalcounts);
		childHolder.txtInfo.setText(childData.age + "  " + conste);
		childHolder.txtName.setText(childData.nick_name);
		if (TextUtils.equals(childData.sex, "女"))
		{
			childHolder.imgSex.setEnabled(false);
		}
		else
		{
			childHolder.imgSex.setEnabled(true);
		}
		// VIP children get the badge and a red name, and the others are reset to black. The reset
		// matters because views are reused between rows.
		if (childData.is_vip)
		{
			childHolder.imgVip.setVisibility(View.VISIBLE);
			childHolder.txtName.setTextColor(activity.getResources().getColor(
					R.color.red));
		}
		else
		{
			childHolder.imgVip.setVisibility(View.GONE);
			childHolder.txtName.setTextColor(activity.getResources().getColor(
					R.color.black));
		}
		ImageTools.LoadCircleImage(activity, "http://img.example"
				+ childData.avatar, childHolder.imgPhoto);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	class ParentHolder
	{
		// 箭头
		ImageView imgArrow;
		// 标题
		TextView txtTitle, txtDate, txtType;
	}

	class ChildHolder
	{
		// 用户头像
		RadiusImageView imgPhoto;
		// 排行/性别/vip
		ImageView imgRank, imgSex, imgVip;
		// 基本信息，用户昵称，排名，魅力值
		TextView txtInfo, txtName, txtRank, txtCount;
	}
}
