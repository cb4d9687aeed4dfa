/*
 * Supplies a ListView of comments and reuses each row through a Holder kept in the view's tag,
 * filling the avatar, name, time, text, sex icon and a VIP name color from the item at that
 * position.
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
import com.cysazo.yexiu.bean.Bean_CommentList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private List<Bean_CommentList.CommentList> dataList;
	private Activity context;

	public CommentListAdapter(List<Bean_CommentList.CommentList> dataList,
			Activity context) {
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated and its views looked up only when no recycled view is passed in;
		// otherwise the Holder stored in its tag is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item, null);

			holder.txtComment = (TextView) convertView
					.findViewById(R.id.txt_comment);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txt_user_name);
			holder.txtTime = ((TextView) convertView
					.findViewById(R.id.txt_publish_time));
			holder.imgPhoto = (RadiusImageView) convertView
					.findViewById(R.id.img_user_photo);
			holder.imgPhoto.setType(0);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Bean_CommentList.CommentList commentList = dataList.get(position);

		// The avatar path is appended to a fixed image host prefix and loaded as a circle.
		ImageTools.LoadCircleImage(context, "http://img.photohost.example"+commentList.user.avatar,  holder.imgPhoto);

		holder.txtComment.setText(commentList.content);
		holder.txtName.setText(commentList.user.nick_name);
		holder.txtTime.setText(commentList.add_time);

		// Only the exact value 女 selects the disabled sex icon; any other value, or null, selects
		// the enabled one.
		if (TextUtils.equals(commentList.user.sex, "女")) {
			holder.imgSex.setEnabled(false);
		} else {
			holder.imgSex.setEnabled(true);
		}

		// 显示vip
		if (commentList.user.is_vip) {
			// Both branches set a color, so a reused row never keeps the red of an earlier VIP
			// comment.
			holder.txtName.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.txtName.setTextColor(context.getResources().getColor(R.color.black_deep));
		}

		return convertView;
	}

	class Holder {
		// 评论内容
		private TextView txtComment;
		// 用户名
		private TextView txtName;
		// 评论时间
		private TextView txtTime;
		// 用户头像
		RadiusImageView imgPhoto;
		// 用户性别
		ImageView imgSex;
	}

}
