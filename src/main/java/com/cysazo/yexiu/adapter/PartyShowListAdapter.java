/*
 * Shows a feed of party articles in a RecyclerView. A row whose date is set shows a date divider
 * in place of the top spacer, and each row shows a title, an optional subtitle and a banner loaded
 * with Glide. The banner and its overlay are sized once per holder to full screen width and width
 * divided by 1.9, and Glide is asked for an image of the same size. The list is held by reference;
 * setData and addDatas change it without notifying the RecyclerView, so the caller must refresh.
 * Row taps reach the listener with the holder's position at tap time.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_PartyShow;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;

import java.util.List;

/**
 * 活动秀场
 */
public class PartyShowListAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Shared with the caller by reference; addDatas mutates it in place.
	 */
	private List<Bean_PartyShow.ArticleList> mValues;
	private OnItemClickLitener mOnItemClickLitener;
	private Activity activity;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public PartyShowListAdapter(List<Bean_PartyShow.ArticleList> items, Activity activity) {
		mValues = items;
		this.activity = activity;
	}

	public void setData(List<Bean_PartyShow.ArticleList> datas){
		mValues = datas;
	}

	public void addDatas(List<Bean_PartyShow.ArticleList> datas){
		mValues.addAll(datas);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.party_show_list_item, parent, false);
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
					// Position read at tap time so a moved row reports its current place.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});
		}

		Bean_PartyShow.ArticleList articleList = mValues.get(position);
		// A non-null date shows the divider and hides the top spacer, otherwise the reverse; both
		// views are set each time because holders are recycled. For example, date "X" displays as
		// "—— X ——".
		if(articleList.date != null){
			mHolder.txtTime.setVisibility(View.VISIBLE);
			mHolder.topView.setVisibility(View.GONE);
			mHolder.txtTime.setText("—— "+ articleList.date +" ——");
		}else{
			mHolder.topView.setVisibility(View.VISIBLE);
			mHolder.txtTime.setVisibility(View.GONE);
		}

		mHolder.txtName.setText(articleList.title);
		// Hidden when the subtitle is null or empty; the text is still set below so the view
		// always holds the current value.
		if(TextUtils.isEmpty(articleList.sub_title)){
			mHolder.txtSub.setVisibility(View.GONE);
		}else{
			mHolder.txtSub.setVisibility(View.VISIBLE);
		}
		mHolder.txtSub.setText(articleList.sub_title);

		// override asks Glide to decode at the slot's size; e.g. a 1080 px screen gives 1080 by
		// 568, since 1080 / 1.9 is about 568.4 and the cast truncates.
		Glide.with(activity).load("http://img.media-host.example" + articleList.img_url)
				.override(Tools.getScreenWide(activity),(int)(Tools.getScreenWide(activity) / 1.9))
				.into(mHolder.imgParty);
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public View convertView;
		public TextView txtName;
		public TextView txtTime;
		public TextView txtSub;
		public TextView txtCount;
		public FlushImageView imgParty;
		public LinearLayout llParent;
		public View topView;

		public ViewHolder(View view) {
			super(view);
			convertView = view;
			txtName = (TextView) convertView.findViewById(R.id.txt_name);
			txtTime = (TextView) convertView.findViewById(R.id.txt_date);
			// Starts hidden; every bind then sets its visibility from the article's date.
			txtTime.setVisibility(View.GONE);
			txtSub = (TextView) convertView.findViewById(R.id.txt_sub_name);
			imgParty = (FlushImageView) convertView.findViewById(R.id.img_theme_party);
			// Edits the image's existing FrameLayout params, which assumes its parent is a
			// FrameLayout.
			FrameLayout.LayoutParams params =
					(FrameLayout.LayoutParams) imgParty.getLayoutParams();
			params.width = Tools.getScreenWide(activity);
			params.height = (int)(Tools.getScreenWide(activity) / 1.9);
			imgParty.setLayoutParams(params);
			llParent = (LinearLayout) view.findViewById(R.id.ll_parent);
			// The same params object is given to the overlay, so image and overlay share one
			// instance and one size.
			llParent.setLayoutParams(params);
			// Alpha 60 out of 255 keeps the overlay's background mostly transparent over the
			// banner.
			llParent.getBackground().setAlpha(60);
			topView = view.findViewById(R.id.view_top);
		}
	}

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
}
