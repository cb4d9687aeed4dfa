/*
 * Binds a list of joined-person entries into RecyclerView rows that show avatar, name, age and
 * constellation, a sex icon, a VIP badge and a follow toggle. Taps on a row's follow area go to
 * the OnItemClickLitener registered through setOnItemClickLitener, with the row position and
 * whether the follow image is enabled, which means already followed. Tapping the avatar opens
 * PersonalPage for that user. setData replaces the backing list and addDatas appends to it, and
 * neither notifies observers, so the view updates only on a later refresh.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_JoinPerson;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class JoinPersonWhiteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	/**
	 * Backing list, read by position in onBindViewHolder and by size in getItemCount; addDatas
	 * mutates it in place, so it must be a modifiable list.
	 */
	private List<Bean_JoinPerson.JoinPerson> mValues;
	public JoinPersonWhiteListAdapter(List<Bean_JoinPerson.JoinPerson> items,Activity activity) {
		mValues = items;
		this.activity=activity;
	
	}

	/**
	 * Swaps the reference only; the previous list is left untouched.
	 */
	public void setData(List<Bean_JoinPerson.JoinPerson> datas) {
		mValues = datas;

	}

	public void addDatas(List<Bean_JoinPerson.JoinPerson> datas) {
		mValues.addAll(datas);

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.join_person_white_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final ViewHolder mHolder = (ViewHolder) holder;
	
		// The listener is read at bind time, so rows bound before setOnItemClickLitener is called
		// get no follow click handler until they are rebound.
		if (mOnItemClickLitener != null) {
			mHolder.llFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position is read at click time rather than captured at bind, so it follows
					// the holder's current layout position after items shift.
					int pos = holder.getLayoutPosition();
					// The third argument is the follow image's enabled state, which the block
					// below sets true only for a logged-in user whose entry has is_friend set.
					mOnItemClickLitener.onItemClick(holder.itemView, pos,mHolder.imgFollow.isEnabled());
				}
			});

		}
		final Bean_JoinPerson.JoinPerson joinPerson=mValues.get(position);
		mHolder.txtName.setText(joinPerson.user.nick_name);
		mHolder.txtInfo.setText(joinPerson.user.age + " " + joinPerson.user.constellation);
		// The sex icon is enabled by default and disabled only when sex equals "女"; both branches
		// set it because the holder may be recycled.
		if (TextUtils.equals(joinPerson.user.sex, "女")) {
			mHolder.imgSex.setEnabled(false);
		} else {
			mHolder.imgSex.setEnabled(true);
		}
		// On the current user's own row the follow area is INVISIBLE rather than GONE, so it keeps
		// its space in the layout.
		if (TextUtils.equals(AppPrefrence.getUserId(activity), joinPerson.user.id)) {
			mHolder.llFollow.setVisibility(View.INVISIBLE);
		} else {
			mHolder.llFollow.setVisibility(View.VISIBLE);
		}
		// Logged-out users always get the unfollowed state, whatever is_friend says.
		if (AppPrefrence.getIsLogin(activity)) {
			if (joinPerson.is_friend) {
				mHolder.imgFollow.setEnabled(true);
				mHolder.txtFollow.setText("已关注");
				mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.textLight));
			} else {
				mHolder.imgFollow.setEnabled(false);
				mHolder.txtFollow.setText("加关注");
				mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
			}
		} else {
			mHolder.imgFollow.setEnabled(false);
			mHolder.txtFollow.setText("加关注");
			mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
		}
		if (joinPerson.user.is_vip) {
			mHolder.imgVip.setVisibility(View.VISIBLE);
		} else {
			mHolder.imgVip.setVisibility(View.GONE);
		}
		// The avatar path is appended to a fixed image host prefix.
		ImageTools.LoadCircleImage(activity, "http://img.photos.example" + joinPerson.user.avatar, mHolder.imgPhoto);
		mHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the profile, passing the user id under the "user_id" extra.
				activity.startActivity(new Intent(activity, PersonalPage.class).putExtra("user_id", joinPerson.user.id));

			}
		});

	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final RadiusImageView imgPhoto;
		public final TextView txtName;
		public final TextView txtInfo;
		public final TextView txtFollow;
		public final LinearLayout llFollow;
		public final ImageView imgFollow;
		public final ImageView imgVip;
		public final ImageView imgSex;
		public View mView;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			imgPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
			imgPhoto.setType(0);
			txtName = (TextView) mView.findViewById(R.id.txt_user_name);
			txtInfo = (TextView) mView.findViewById(R.id.txt_user_info);
			txtFollow = (TextView) mView.findViewById(R.id.txt_follow);
			llFollow = (LinearLayout) mView.findViewById(R.id.ll_follow);
			imgFollow = (ImageView) mView.findViewById(R.id.img_follow);
			imgSex = (ImageView) mView.findViewById(R.id.img_sex);
			imgVip = (ImageView) mView.findViewById(R.id.img_vip);
		}

	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Follow-area callback: the view is the whole row, the position is the layout position at
	 * click time, and btnEnable is true only when the person is already followed.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position,boolean btnEnable);
		

	}
}
