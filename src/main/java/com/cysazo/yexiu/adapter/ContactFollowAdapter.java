/*
 * Supplies a ListView of contacts, either the user's follows or their followers, as chosen once by
 * isMyFollow in the constructor. getView reuses rows through a ViewHolder kept in the tag and
 * fills the name, the age with constellation, the sex icon, the VIP mark and the avatar. It sets
 * the same follow label on every row. Taps on the follow area go to an OnFollowListener by
 * position, and the adapter sends no request itself.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class ContactFollowAdapter extends BaseAdapter {

	private Activity activity;
	private List<Bean_ContactPerson.ContactPerson> dataList;
	/**
	 * Fixed for the adapter's life: true labels every row as followed in grey, and false gives
	 * every row the green follow prompt.
	 */
	private boolean isMyFollow = false;//true表示获取我的关注列表 false表示获取关注我的列表

	public ContactFollowAdapter(Activity activity,List<Bean_ContactPerson.ContactPerson> dataList,boolean isMyFollow){
		this.activity=activity;
		this.dataList = dataList;
		this.isMyFollow = isMyFollow;
	}


	/**
	 * Optional; while it is null, getView attaches no follow click handler.
	 */
	private OnFollowListener onFollowListener;

	public OnFollowListener getOnFollowListener() {
		return onFollowListener;
	}

	public void setOnFollowListener(OnFollowListener onFollowListener) {
		this.onFollowListener = onFollowListener;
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
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 加关注事件
		if (onFollowListener!=null){
			holder.llFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onFollowListener.onFollow(position);
				}
			});
		}

		Bean_ContactPerson.ContactPerson contactPerson = dataList.get(position);

		if (isMyFollow){
			holder.txtFollow.setText("已关注");
			holder.txtFollow.setTextColor(activity.getResources().getColor(R.color.textLight));
			holder.imgFollow.setEnabled(true);
		}else {
			holder.imgFollow.setEnabled(false);
			holder.txtFollow.setText("加关注");
			holder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
		}

		// Age and constellation are joined by two spaces, so age 25 shows "25  " followed by the
		// constellation.
		holder.txtInfo.setText(contactPerson.user_info.age+"  "+contactPerson.user_info.constellation);
		holder.txtName.setText(contactPerson.user_info.nick_name);

		// Only the exact value 女 selects the disabled sex icon; any other value, or null, selects
		// the enabled one.
		if (TextUtils.equals(contactPerson.user_info.sex,"女")){
			holder.imgSex.setEnabled(false);
		}else {
			holder.imgSex.setEnabled(true);
		}

		// Both branches set visibility, so a reused row never keeps the VIP icon of an earlier
		// row.
		if (contactPerson.user_info.is_vip){
			holder.imgVip.setVisibility(View.VISIBLE);
		}else {
			holder.imgVip.setVisibility(View.GONE);
		}

		// headUrl is appended to the image host prefix and loaded as a circle.
		ImageTools.LoadCircleImage(activity, "http://img.photohost.example" + contactPerson.user_info.headUrl, holder.imgPhoto);

		return convertView;
	}

	// 关注响应事件
	public interface OnFollowListener {
		void onFollow(int postion);
	}

	 // 关注人的Personal内部类
    public class ViewHolder {
        public View mView;
        public final RadiusImageView imgPhoto;
        public final TextView txtName;
        public final TextView txtInfo;
        public final TextView txtFollow;
        public final LinearLayout llFollow;
        public final ImageView imgFollow;
		public final ImageView imgSex;
		public final ImageView imgVip;

        /**
         * A plain holder rather than a RecyclerView one; it is built once for each inflated row
         * and kept in the view's tag by getView.
         */
        public ViewHolder(View view) {

            mView = view;

            imgPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
			// 设置成圆形
			imgPhoto.setType(0);

            txtName = (TextView) mView.findViewById(R.id.txt_user_name);
            txtInfo = (TextView) mView.findViewById(R.id.txt_user_info);
            txtFollow = (TextView) mView.findViewById(R.id.txt_follow);
            llFollow = (LinearLayout) mView.findViewById(R.id.ll_follow);
            imgFollow = (ImageView) mView.findViewById(R.id.img_follow);
			imgSex = (ImageView) mView.findViewById(R.id.img_sex);
			imgVip=(ImageView)mView.findViewById(R.id.img_vip);
        }

    }

}
