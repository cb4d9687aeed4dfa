/*
 * Binds a flat ranked list of ChildList users into the same row layout that WorthyExpandAdapter
 * uses for child rows. It keeps each row's holder in the view's tag, so view lookups happen once
 * per inflated view. Rank display, VIP styling, the sex icon and avatar loading follow the same
 * rules as there, with the list position in place of the child position.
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

public class WorthyTotalAdapter extends BaseAdapter {
	private List<Bean_RankChildList.ChildList> dataList;
	private Activity context;
	/**
	 * Badges for positions 0, 1 and 2.
	 */
	private int icons[] = { R.drawable.rich_first, R.drawable.rich_second,
			R.drawable.rich_third };
	public WorthyTotalAdapter(List<Bean_RankChildList.ChildList> dataList, Activity context) {
		super();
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
		// Returns 0 for every position, and hasStableIds stays at BaseAdapter's default of false.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a new row is inflated and searched; a recycled one brings its holder in the tag, so
		// every field below is rewritten on each call.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.worthy_rank_list_item, null);
			holder.imgPhoto = (RadiusImageView) convertView
					.findViewById(R.id.img_user_photo);
			holder.imgPhoto.setType(0);
			holder.imgRank = (ImageView) convertView
					.findViewById(R.id.img_rank);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
			holder.txtInfo = (TextView) convertView
					.findViewById(R.id.txt_user_info);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txt_user_name);
			holder.txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
			holder.txtCount = (TextView) convertView
					.findViewById(R.id.txt_charm_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Positions 0 to 2 show a badge from icons; position 3 and beyond show position plus one,
		// so position 9 shows "10".
		if (position > 2) {
			holder.imgRank.setVisibility(View.GONE);
			holder.txtRank.setVisibility(View.VISIBLE);
			holder.txtRank.setText((position + 1) + "");
		} else {
			holder.imgRank.setVisibility(View.VISIBLE);
			holder.imgRank.setBackgroundResource(icons[position]);
			holder.txtRank.setVisibility(View.GONE);
		}
		Bean_RankChildList.ChildList childData = dataList.get(position);
		holder.txtCount.setText(childData.totalcounts);
		String conste = childData.constellation;
		// A null or empty constellation becomes "", so the info line reads as the age and two
		// spaces.
		if(TextUtils.isEmpty(conste)) conste = "";
		holder.txtInfo.setText(childData.age + "  " + conste);
		holder.txtName.setText(childData.nick_name);
		// Only the exact literal "女" disables the sex icon; null and every other value enable it.
		if (TextUtils.equals(childData.sex, "女")) {
			holder.imgSex.setEnabled(false);
		} else {
			holder.imgSex.setEnabled(true);
		}
		// Each branch sets both the VIP icon and the name color, so a reused row does not carry
		// over the previous user's style.
		if (childData.is_vip) {
			
			// 如果是VIP 就是红色的字体
			holder.txtName
					.setTextColor(context.getResources().getColor(R.color.red));
			holder.imgVip.setVisibility(View.VISIBLE);
		} else {
			
			// 如果不是VIP的话，就是黑色的字体
			holder.imgVip.setVisibility(View.GONE);
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.black));
		}
		
		// The URL is a fixed host prefix with childData.avatar appended, with no separator added.
		ImageTools.LoadCircleImage(context, "http://img.app-images.example" + childData.avatar,
				holder.imgPhoto);
		return convertView;
	}

	/**
	 * Row view references kept in the row's tag.
	 */
	class Holder {
		TextView txtRank, txtName, txtInfo, txtCount;
		RadiusImageView imgPhoto;
		ImageView imgVip, imgRank, imgSex;
	}
}
