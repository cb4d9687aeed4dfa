/*
 * Lists nearby people in a RecyclerView, one row per person with name, signature, charm count, an
 * info line, a VIP mark, a sex icon and a circular avatar. The list is held by reference: setData
 * swaps it and addDatas appends into it without notifying the RecyclerView, so the caller must
 * refresh. When a listener is set, row taps are reported with the holder's position at tap time.
 * The Activity is used both for resources when colouring the name and for loading the avatar.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Nearby;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

/**
 * 离我最近列表
 */
public class NearbyListAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Shared with the caller by reference; addDatas mutates it in place.
	 */
	private List<Bean_Nearby.NearbyPersons> mValues;
	private OnItemClickLitener mOnItemClickLitener;
	private Activity activity;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public NearbyListAdapter(List<Bean_Nearby.NearbyPersons> items, Activity activity) {
		mValues = items;
		this.activity = activity;
	}

	public void setData(List<Bean_Nearby.NearbyPersons> datas){
		mValues = datas;
	}

	public void addDatas(List<Bean_Nearby.NearbyPersons> datas){
		mValues.addAll(datas);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.nearby_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 int position) {
		final ViewHolder mHolder = (ViewHolder) holder;


		// Handler attached only if a listener exists at bind time.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position read at tap time so moved rows report their current place.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

		}

		Bean_Nearby.NearbyPersons nearbyPersons = mValues.get(position);
		mHolder.txtCount.setText(nearbyPersons.popcount);
		// Three fields joined by two spaces each; e.g. age 25, constellation "Leo" and distance
		// "1.2km" give "25  Leo  1.2km".
		mHolder.txtInfo.setText(nearbyPersons.age + "  " + nearbyPersons.constellation
				+ "  " + nearbyPersons.distance);
		mHolder.txtName.setText(nearbyPersons.nick_name);
		mHolder.txtSign.setText(nearbyPersons.signature);

		// Both branches set visibility and colour because holders are recycled; setting only the
		// VIP case would leave the red name on the next non-VIP row.
		if(nearbyPersons.is_vip){
			mHolder.imgVip.setVisibility(View.VISIBLE);
			mHolder.txtName.setTextColor(activity.getResources().getColor(R.color.red));
		}else{
			mHolder.imgVip.setVisibility(View.GONE);
			mHolder.txtName.setTextColor(activity.getResources().getColor(R.color.black));
		}

		// TextUtils.equals accepts null, so a missing sex counts as not "女" and leaves the icon
		// enabled.
		if (TextUtils.equals(nearbyPersons.sex, "女")){
			mHolder.imgSex.setEnabled(false);
		}else{
			mHolder.imgSex.setEnabled(true);
		}

		// The avatar path is appended to the fixed image host and loaded in circular form.
		ImageTools.LoadCircleImage(activity, "http://img.media-host.example" + nearbyPersons.avatar, mHolder.imgPhoto);
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public View convertView;
		public TextView txtName;
		public TextView txtSign;
		public TextView txtInfo;
		public TextView txtCount;
		public RadiusImageView imgPhoto;
		public ImageView imgVip;
		public ImageView imgSex;

		/**
		 * Looks up the row views once per inflated layout; the avatar's type is set here once
		 * rather than on every bind.
		 */
		public ViewHolder(View view) {
			super(view);
			convertView = view;
			txtName = (TextView) convertView.findViewById(R.id.txt_user_name);
			txtSign = (TextView) convertView.findViewById(R.id.txt_user_sign);
			txtInfo = (TextView) convertView.findViewById(R.id.txt_user_info);
			txtCount = (TextView) convertView.findViewById(R.id.txt_charm_count);
			imgPhoto = (RadiusImageView) convertView.findViewById(R.id.img_user_photo);
			imgPhoto.setType(0);
			imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
			imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
		}
	}

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
}
