/*
 * Builds large profile cards for a list of users in a BaseAdapter, sizing each card from the
 * screen width. A view is inflated, looked up and measured only when no convertView is passed in,
 * and the lookups are kept in a Holder through setTag. Each getView then refills distance, follow
 * count, age and constellation, signature, sex and VIP state, and loads the avatar and the big
 * photo. Tapping the avatar opens PersonalPage with that user's user_id.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ChanceToMeet.ChanceToMeets;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class ChanceMeetAdapter extends BaseAdapter {
	private List<ChanceToMeets> dataList;
	private Activity context;

	public ChanceMeetAdapter(List<ChanceToMeets> dataList, Activity context) {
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			LayoutParams params= null;
			// The root is inflated without a parent, so its layout params are set here: wrap
			// content, centred in a FrameLayout.
			FrameLayout.LayoutParams linearPara = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linearPara.gravity = Gravity.CENTER;
			convertView = LayoutInflater.from(context).inflate(R.layout.chance_to_meet_item, null);
			convertView.setLayoutParams(linearPara);
			holder.imgBigPhoto =  (FlushImageView) convertView.findViewById(R.id.img_big_photo);
			holder.cardView = (CardView) convertView.findViewById(R.id.card_view);
			// 获得需要显示的照片的LayoutParams
			params = holder.imgBigPhoto.getLayoutParams();
			// Width is the screen width less 30dp on each side. For example, on a 1080px screen
			// where 30dp comes to 90px, wide = 1080 - 180 = 900, and the photo is 900 by 1080
			// (height = width × 1.2).
			int wide = Tools.getScreenWide(context) - 2*Tools.dip2px(context, 30);
			params.width = wide;
			params.height = (int) (wide * 1.2);
			holder.imgBigPhoto.setLayoutParams(params);
			
			// 获得需要显示的卡片的LayoutParams
			LayoutParams cardParams = holder.cardView.getLayoutParams();
			// cardParams is cast to FrameLayout.LayoutParams below for the margins, so card_view must
			// sit directly inside a FrameLayout.
			cardParams.width = wide;
			// The card is the photo height plus room for the text under it: 80dp when getPhoneType
			// returns "CH", 60dp otherwise. With the 900px example and 60dp at 180px, the card is
			// 1080 + 180 = 1260px tall.
			if(TextUtils.equals(AppPrefrence.getPhoneType(context), "CH")){
				cardParams.height = (int) (wide * 1.2 + Tools.dip2px(context, 80));
			}else{
				cardParams.height = (int) (wide * 1.2 + Tools.dip2px(context, 60));
			}
			((FrameLayout.LayoutParams) cardParams).leftMargin = Tools.dip2px(context, 5);
			((FrameLayout.LayoutParams) cardParams).rightMargin = Tools.dip2px(context, 5);
			((FrameLayout.LayoutParams) cardParams).topMargin = Tools.dip2px(context, 5);
			((FrameLayout.LayoutParams) cardParams).bottomMargin = Tools.dip2px(context, 5);
			holder.cardView.setLayoutParams(cardParams);
			
			holder.imgUserPhoto = (RadiusImageView) convertView.findViewById(R.id.img_user_photo);
			holder.imgUserPhoto.setType(0);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
			holder.txtFollowCount = (TextView) convertView.findViewById(R.id.txt_follow_count);
			holder.txtInfo = (TextView) convertView.findViewById(R.id.txt_user_info);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_user_name);
			holder.txtSign = (TextView) convertView.findViewById(R.id.txt_user_sign);
			// An alpha of 180 out of 255 makes the signature background partly see-through.
			holder.txtSign.getBackground().setAlpha(180);
			// Stored on the view so the reuse branch below can skip the lookups and sizing.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ChanceToMeets chanceToMeets = dataList.get(position);
		holder.txtDistance.setText(chanceToMeets.distance);
		holder.txtFollowCount.setText(chanceToMeets.attentioncount + "人已关注");
		holder.txtInfo.setText(chanceToMeets.age + "  " + chanceToMeets.constellation);
		holder.txtSign.setText(chanceToMeets.say);
		holder.txtName.setText(chanceToMeets.nick_name);
		// Sex is shown through the icon's enabled state, not by swapping images. It is disabled
		// when sex is "女" and enabled for any other value, null included.
		if(TextUtils.equals(chanceToMeets.sex, "女")) {
			holder.imgSex.setEnabled(false);
		}else {
			holder.imgSex.setEnabled(true);
		}
		if(chanceToMeets.is_vip) {
			holder.imgVip.setVisibility(View.VISIBLE);
		} else {
			holder.imgVip.setVisibility(View.GONE);
		}
		ImageTools.LoadCircleImage(context,"http://img.example" + chanceToMeets.avatar, holder.imgUserPhoto );
		ImageTools.LoadRoundImage(context, "http://img.example" + chanceToMeets.img_url, holder.imgBigPhoto ,10);
		// A new listener is set on every bind, replacing the one from the row this view showed
		// before, so the captured chanceToMeets is always the current item.
		holder.imgUserPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, PersonalPage.class).putExtra("user_id", chanceToMeets.user_id));
			}
		});
		return convertView;
	}

	class Holder {
		// 大图片
		private FlushImageView imgBigPhoto;
		// 普通卡片
		private CardView cardView;
		// 用户头像
		private RadiusImageView imgUserPhoto;
		// 距离
		private TextView txtDistance;
		// 关注人数，年龄星座信息，用户名字，签名
		private TextView txtFollowCount, txtInfo, txtName, txtSign;
		// 性别,vip信息
		private ImageView imgSex,imgVip;
	}
}
