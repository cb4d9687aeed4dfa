/*
 * Feeds an ExpandableListView with ranking data: each group row shows a period header taken from a
 * ParentList, and each child row shows one ranked user from the ChildList list stored in childMap
 * under that group's position. The type string picks the header style: "1" gives a month title,
 * and any other value, null included, gives a year title. Both row kinds use the view-holder
 * pattern. A holder is built and stored as the view's tag on first inflation, then read back when
 * the list recycles the view, so every field must be rewritten on each bind.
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
import com.cysazo.yexiu.bean.Bean_RankChildList;
import com.cysazo.yexiu.bean.Bean_RankParentList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorthyExpandAdapter extends BaseExpandableListAdapter {
	private Activity activity;
	private List<Bean_RankParentList.ParentList> parentList;
	/**
	 * Badge drawables for the first three ranks, indexed by child position 0 to 2; rows from
	 * position 3 onward show a number instead.
	 */
	private int icons[] = { R.drawable.rich_first, R.drawable.rich_second,
			R.drawable.rich_third };
	private List<Bean_RankChildList.ChildList> childList;
	/**
	 * Keyed by group position, so the list for group n must sit under the Integer n; the
	 * constructor replaces this empty map with the one passed in.
	 */
	private Map<Integer, List<Bean_RankChildList.ChildList>> childMap = new HashMap<Integer, List<Bean_RankChildList.ChildList>>();
	private String type;

	/**
	 * Stores the passed list and map as given; parentList sets the group count, and childMap must
	 * use the same positions as keys.
	 */
	public WorthyExpandAdapter(Activity activity,
			List<Bean_RankParentList.ParentList> parentList, Map<Integer, List<Bean_RankChildList.ChildList>> childList, String str) {
		this.activity = activity;
		this.parentList = parentList;
		this.childMap = childList;
		this.type = str;
	}

	public String getType() {
		return type;
	}

	/**
	 * Only stores the value; group rows already bound keep their old header until the list binds
	 * them again.
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// A group with no map entry reports zero children, so it expands to nothing.
		return childMap.get(groupPosition) == null ? 0 : childMap.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so an item's id changes when its
		// position does.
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
		ParentHolder pHolder;
		// Only a new row is inflated and searched; a recycled row reuses the holder kept in its
		// tag.
		if (convertView == null) {
			pHolder = new ParentHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.charm_expand_item, null);
			pHolder.imgArrow = (ImageView) convertView
					.findViewById(R.id.img_arrow);
			// 原来的时间
			pHolder.txtDate = (TextView) convertView
					.findViewById(R.id.txt_date);
			// 目前显示的时间
			pHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			
			// 标题4月, 3月  月
			pHolder.txtType = (TextView) convertView.findViewById(R.id.txt_date_type);
			convertView.setTag(pHolder);
		} else {
			pHolder = (ParentHolder) convertView.getTag();
		}
		Bean_RankParentList.ParentList pData = parentList.get(groupPosition);
		// With type "1" the title is the month field; otherwise it is the first four characters of
		// monthdetail, so a 7-character value "abcdefg" gives "abcd". If monthdetail is shorter
		// than four characters, substring throws, the catch leaves time holding the full
		// monthdetail, and txtType is not rewritten.
		String time = "";
		try {
			if(TextUtils.equals(type, "1")){
				time = pData.month;
				
				pHolder.txtType.setText("月");
			}else{
				time = pData.monthdetail;
				time = time.substring(0, 4);
				
				pHolder.txtType.setText("年");
			}
			
		} catch (Exception e) {
		}
		pHolder.txtTitle.setText(time);
		// 这个时间时原来展示的数值
		pHolder.txtDate.setText(pData.monthdetail);
		// Set on every bind because a recycled view keeps the previous group's enabled state:
		// disabled while expanded, enabled while collapsed.
		if (isExpanded) {
			pHolder.imgArrow.setEnabled(false);
		} else {
			pHolder.imgArrow.setEnabled(true);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder cHolder;
		if (convertView == null) {
			cHolder = new ChildHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.worthy_rank_list_item, null);
			cHolder.imgPhoto = (RadiusImageView) convertView
					.findViewById(R.id.img_user_photo);
			cHolder.imgPhoto.setType(0);
			cHolder.imgRank = (ImageView) convertView
					.findViewById(R.id.img_rank);
			cHolder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			cHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
			cHolder.txtInfo = (TextView) convertView
					.findViewById(R.id.txt_user_info);
			cHolder.txtName = (TextView) convertView
					.findViewById(R.id.txt_user_name);
			cHolder.txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
			cHolder.txtCount = (TextView) convertView
					.findViewById(R.id.txt_charm_count);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ChildHolder) convertView.getTag();
		}
		// Looks up the list by group position; getChildrenCount has already limited childPosition
		// to that list's size.
		Bean_RankChildList.ChildList cData = childMap.get(groupPosition).get(childPosition);
		cHolder.txtCount.setText(cData.totalcounts);
		String conste = cData.constellation;
		// A null or empty constellation becomes "", so the info line is the age followed by two
		// spaces rather than the text null.
		if(TextUtils.isEmpty(conste)) conste = "";
		cHolder.txtInfo.setText(cData.age + "  " + conste);
		cHolder.txtName.setText(cData.nick_name);
		// TextUtils.equals accepts a null sex; only the exact literal "女" disables the icon, and
		// every other value, null included, enables it.
		if (TextUtils.equals(cData.sex, "女")) {
			cHolder.imgSex.setEnabled(false);
		} else {
			cHolder.imgSex.setEnabled(true);
		}
		// Both branches set the icon visibility and the name color, so a recycled row never keeps
		// the previous user's VIP styling.
		if (cData.is_vip) {
			cHolder.imgVip.setVisibility(View.VISIBLE);

			// 如果是VIP 就是红色的字体
			cHolder.txtName
					.setTextColor(activity.getResources().getColor(R.color.red));
		} else {
			// 如果不是VIP的话，就是黑色的字体
			cHolder.imgVip.setVisibility(View.GONE);
			cHolder.txtName.setTextColor(activity.getResources().getColor(
					R.color.black));
		}
		
		// The URL is a fixed host prefix with cData.avatar appended directly, with no separator
		// added between them.
		ImageTools.LoadCircleImage(activity, "http://img.app-images.example" + cData.avatar,
				cHolder.imgPhoto);
		// Positions 0 to 2 show the badge from icons and hide the number; from 3 on, the number is
		// position plus one, so childPosition 3 shows "4".
		if (childPosition > 2) {
			cHolder.imgRank.setVisibility(View.GONE);
			cHolder.txtRank.setVisibility(View.VISIBLE);
			cHolder.txtRank.setText((childPosition + 1) + "");
		} else {
			cHolder.imgRank.setVisibility(View.VISIBLE);
			cHolder.imgRank.setBackgroundResource(icons[childPosition]);
			cHolder.txtRank.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * View references found once per inflated group row and kept in that row's tag.
	 */
	class ParentHolder {
		ImageView imgArrow;
		TextView txtTitle,txtDate,txtType;
	}

	class ChildHolder {
		TextView txtRank, txtName, txtInfo, txtCount;
		RadiusImageView imgPhoto;
		ImageView imgVip, imgRank, imgSex;
	}
}
