/*
 * Fills a ListView with circle posts: author avatar, name, age and constellation, sex and VIP
 * marks, location, expandable body text, date, comment, praise and view counts, and a set of
 * photos. On every bind the post's photos are inflated fresh into the row's PredicateLayout, and
 * tapping one opens CheckBigPhoto over the full list at that index; tapping the avatar opens
 * PersonalPage. The delete label shows only on the current user's own posts and forwards taps to
 * the OnDeleteListener. showComent calls initComent first, so each call builds and shows a new
 * reply popup.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.ExpandableTextView;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.List;

public class MyCircleListAdapter extends BaseAdapter {
	private List<Bean_CircleList.CircleList> mValues;
	private int commentCount = 10;
	private Activity activity;
	/**
	 * Per-position flags passed with the position into ExpandableTextView.setText; the array lives
	 * for the adapter's lifetime rather than per row.
	 */
	private final SparseBooleanArray collapsedStatus;
	/**
	 * Popup fields are reassigned on each initComent call and read by showComent right after.
	 */
	private PopupWindow popupWindow;
	private LinearLayout llReplay;
	private EditText replayContent;
	private Button send;
	private LayoutInflater inflater;
	private OnDeleteListener onDeleteListener;

	public OnDeleteListener getOnDeleteListener() {
		return onDeleteListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public MyCircleListAdapter(List<Bean_CircleList.CircleList> items, Activity activity) {
		mValues = items;
		this.activity = activity;
		collapsedStatus = new SparseBooleanArray();
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Replaces the list reference without notifying observers; collapsedStatus is keyed by
	 * position and is not cleared, so old flags stay with the same positions.
	 */
	public void setData(List<Bean_CircleList.CircleList> datas) {
		mValues = datas;

	}

	public void addDatas(List<Bean_CircleList.CircleList> datas) {
		mValues.addAll(datas);

	}

	@Override
	public int getCount() {

		return mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.my_circle_list_item, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();

		}
		final Bean_CircleList.CircleList circleList = mValues.get(position);
		// Delete is offered only when the post author's id equals the stored user id; INVISIBLE
		// keeps the label's space.
		if (TextUtils.equals(AppPrefrence.getUserId(activity), circleList.userdetail.id)) {
			mHolder.txtDel.setVisibility(View.VISIBLE);
		} else {
			mHolder.txtDel.setVisibility(View.INVISIBLE);
		}
		// A new listener is set on every bind, even while the label is hidden; it captures the
		// position bound now, and a listener must be registered through setOnDeleteListener before
		// any tap.
		mHolder.txtDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDeleteListener.onDelete(v, position);
				
			}
		});
		// A null or empty address hides the location label but keeps its space.
		if (TextUtils.isEmpty(circleList.address)) {
			mHolder.txtPoint.setVisibility(View.INVISIBLE);
		} else {
			mHolder.txtPoint.setVisibility(View.VISIBLE);
			mHolder.txtPoint.setText(circleList.address);
		}

		mHolder.txtCircleContent.setText(circleList.detail, collapsedStatus, position);
		mHolder.txtDate.setText(circleList.add_time);
		// Counts are concatenated with an empty string, so setText gets text rather than a
		// resource id.
		mHolder.txtComment.setText(circleList.comment_count + "");
		mHolder.txtPraise.setText(circleList.praise_count + "");
		mHolder.txtPreview.setText(circleList.popularity + "");
		if (circleList.ispraise) {
			// 已赞
			mHolder.imgPraise.setEnabled(true);
		} else {
			// 黑白
			mHolder.imgPraise.setEnabled(false);
		}
		mHolder.txtUserInfo.setText(circleList.userdetail.age + "  " + circleList.userdetail.constellation);
		mHolder.txtUserName.setText(circleList.userdetail.nick_name);
		if (TextUtils.equals(circleList.userdetail.sex, "女")) {
			mHolder.imgSex.setEnabled(false);
		} else {
			mHolder.imgSex.setEnabled(true);
		}
		// VIP authors get the badge and a red name and others a black name; both branches set the
		// colour because the row may be reused.
		if (circleList.userdetail.is_vip) {
			mHolder.imgVip.setVisibility(View.VISIBLE);
			mHolder.txtUserName.setTextColor(activity.getResources().getColor(R.color.red));
		} else {
			mHolder.imgVip.setVisibility(View.GONE);
			mHolder.txtUserName.setTextColor(activity.getResources().getColor(R.color.black));
		}

		ImageTools.LoadCircleImage(activity, "http://img.photos.example" + circleList.userdetail.avatar, mHolder.imgUserPhoto);
		mHolder.imgUserPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile is opened with the post's user_id field under the "user_id" extra.
				activity.startActivity(new Intent(activity, PersonalPage.class).putExtra("user_id", circleList.user_id));

			}
		});
		int screenWide = Tools.getScreenWide(activity);
		// Each photo cell is a square one third of the width left after subtracting
		// Tools.dip2px(activity, 50); for example, with a screen width of 1080 and a result of
		// 150, each cell is (1080 - 150) / 3 = 310 px.
		screenWide = (screenWide - Tools.dip2px(activity, 50)) / 3;

		// A single LayoutParams object is shared by every photo cell in this row.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWide, screenWide);
		// Old photo views are removed first, because a recycled row still holds the previous
		// post's photos.
		mHolder.llPicContent.removeAllViews();
		// URLs are collected in album order, so the index from the click callback picks the tapped
		// photo.
		final List<String> photoList = new ArrayList<String>();
		if (circleList.albumslist != null && circleList.albumslist.size() > 0) {
			mHolder.llPicContent.setVisibility(View.VISIBLE);
			for (int i = 0; i < circleList.albumslist.size(); i++) {
				View view = inflater.inflate(R.layout.circle_image, null);
				FlushImageView imageView = (FlushImageView) view.findViewById(R.id.img_flush);
				imageView.setLayoutParams(params);
				// When isPublish equals "1" the stored path is loaded as is, while the big-photo
				// list still gets the host prefix; otherwise both use the prefixed URL.
				if (TextUtils.equals(circleList.isPublish, "1")) {
					ImageTools.LoadImage(activity, circleList.albumslist.get(i).original_path, imageView);
					photoList.add("http://img.photos.example" + circleList.albumslist.get(i).original_path);
				} else {
					photoList.add("http://img.photos.example" + circleList.albumslist.get(i).original_path);
					ImageTools.LoadImage(activity, "http://img.photos.example" + circleList.albumslist.get(i).original_path, imageView);
				}
				mHolder.llPicContent.addView(view);
			}
		} else {
			mHolder.llPicContent.setVisibility(View.GONE);
		}
		// A final copy of the holder so the anonymous listener can reach llPicContent.
		final ViewHolder holder = mHolder;
		mHolder.llPicContent.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {

			@Override
			public void OnItemClick(View v, int position) {
				// This position is the PredicateLayout item index, which hides the row position,
				// and it selects the photo CheckBigPhoto starts on.
				new CheckBigPhoto(photoList, activity, position, false).showAtLocation(holder.llPicContent,Gravity.CENTER, 0, 0);

			}
		});
		return convertView;
	}

	public class ViewHolder {
		public final TextView txtPoint;
		public final ExpandableTextView txtCircleContent;
		public final TextView txtComment;
		public final TextView txtDate;
		public final TextView txtPraise;
		public final TextView txtPreview;
		public final TextView txtUserInfo;
		public final TextView txtUserName;
		public final TextView txtLoadMore;
		public final LinearLayout llPraise;
		public final ImageView imgPraise;
		public final ImageView imgSex;
		public final ImageView imgVip;
		public final TextView txtDel;
		private RadiusImageView imgUserPhoto;
		public View mView;
		public PredicateLayout llPicContent;

		public ViewHolder(View view) {
			super();
			mView = view;
			imgUserPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
			imgUserPhoto.setType(0);
			imgSex = (ImageView) mView.findViewById(R.id.img_sex);
			imgVip = (ImageView) mView.findViewById(R.id.img_vip);
			txtPoint = (TextView) mView.findViewById(R.id.txt_point);
			txtCircleContent = (ExpandableTextView) mView.findViewById(R.id.expand_text_view);
			txtComment = (TextView) mView.findViewById(R.id.txt_circle_comment);
			txtDate = (TextView) mView.findViewById(R.id.txt_post_date);
			txtPraise = (TextView) mView.findViewById(R.id.txt_circle_praise);
			txtPreview = (TextView) mView.findViewById(R.id.txt_preview_count);
			txtUserInfo = (TextView) mView.findViewById(R.id.txt_user_info);
			txtUserName = (TextView) mView.findViewById(R.id.txt_user_name);
			txtLoadMore = (TextView) mView.findViewById(R.id.txt_load_more_comment);
			llPraise = (LinearLayout) mView.findViewById(R.id.ll_circle_praise);
			imgPraise = (ImageView) mView.findViewById(R.id.img_circle_praise);
			txtDel = (TextView) mView.findViewById(R.id.txt_delete);
			// The delete label starts hidden; getView shows it only for the current user's posts.
			txtDel.setVisibility(View.INVISIBLE);
			llPicContent = (PredicateLayout) mView.findViewById(R.id.ll_pic_content);
		}
	}

	/**
	 * Builds a focusable popup from the reply layout, full width and content height, with a white
	 * background and outside-touch dismissal, and stores its input, send button and container in
	 * the fields.
	 */
	protected void initComent(ViewHolder holder) {
		View replayView = LayoutInflater.from(activity).inflate(R.layout.itcircle_replay_input, null);
		popupWindow = new PopupWindow(replayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));
		popupWindow.setOutsideTouchable(true);
		llReplay = (LinearLayout) replayView.findViewById(R.id.ll_replay);
		replayContent = (EditText) replayView.findViewById(R.id.edt_replay_content);
		send = (Button) replayView.findViewById(R.id.btn_send);

	}

	/**
	 * Creates a fresh popup, focuses the input, sets the hint to the reply target when one is
	 * given, shows the popup at the bottom and toggles the soft keyboard; dismissing it toggles
	 * the keyboard again.
	 */
	protected void showComent(final String replyTo, ViewHolder holder, final List<Bean_CircleList.CommentList> comentArrayList) {
		initComent(holder);
		replayContent.setFocusable(true);
		replayContent.requestFocus();
		if (!(TextUtils.isEmpty(replyTo))) {
			replayContent.setHint("回复 " + replyTo);

		}
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This call replaces the mode set on the line above, so SOFT_INPUT_ADJUST_RESIZE is the
		// one in effect.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(llReplay, Gravity.BOTTOM, 0, 0);

		final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// toggleSoftInput flips the keyboard's visibility, so this call and the one in onDismiss
		// pair up: one shows it on open and one hides it on dismiss.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentStr = replayContent.getText().toString();
				// Empty reply text is rejected with a short toast.
				if (TextUtils.isEmpty(commentStr)) {
					Toast.makeText(activity, "评论内容不能为空~", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Delete callback that receives the clicked label and the row position captured when its
	 * listener was set.
	 */
	public interface OnDeleteListener {
		void onDelete(View view, int position);

	}

}
