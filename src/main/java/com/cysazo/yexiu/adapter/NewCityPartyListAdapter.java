/*
 * Lists same-city parties in a RecyclerView: each row shows title, participant line, address,
 * distance, start time, status text and a banner image from a fixed image host. Each holder sizes
 * its banner to full width and a third of the screen width in height, and makes the info panel's
 * background partly transparent. The list is held by reference; setData and addDatas change it
 * without notifying the RecyclerView, so the caller must refresh. Row taps reach the listener with
 * the holder's position at tap time.
 */
package com.cysazo.yexiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_PartyList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;

import java.util.List;

/**
 * 同城活动列表
 */
public class NewCityPartyListAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Shared with the caller by reference; addDatas mutates it in place.
	 */
	private List<Bean_PartyList.PartyList> mValues;
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * A Fragment, not an Activity; holder creation calls getActivity on it, so the fragment must
	 * be attached when rows are inflated.
	 */
	private Fragment activity;
	private boolean mIsStagger;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public NewCityPartyListAdapter(List<Bean_PartyList.PartyList> items, Fragment activity) {
		mValues = items;
		this.activity = activity;
	}

	public void switchMode(boolean isStagger) {
		this.mIsStagger = isStagger;
	}

	public void setData(List<Bean_PartyList.PartyList> datas){
		mValues = datas;
	}

	public void addDatas(List<Bean_PartyList.PartyList> datas){
		mValues.addAll(datas);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.theme_party_list_item, parent, false);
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

		Bean_PartyList.PartyList partyList = mValues.get(position);
		mHolder.txtParty.setText(partyList.title);
		mHolder.txtPerson.setText(partyList.count);
		mHolder.txtAddress.setText(partyList.address);
		mHolder.txtDistance.setText(partyList.distancestr);
		// This later setText is what the row shows; e.g. count "10" and user_count 3 give "10 |
		// 3人参加".
		mHolder.txtPerson.setText(partyList.count+" | "+partyList.user_count+"人参加");
		// partystart is shown as received after the "时间: " prefix, with no formatting here.
		mHolder.txtTime.setText("时间: "+partyList.partystart);
		mHolder.txtStatue.setText(partyList.status);

		// The relative img_url is appended to the fixed image host.
		ImageTools.LoadImage(activity, "http://img.media-host.example" + partyList.img_url, mHolder.imgParty);
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	/**
	 * Holds the row views; the constructor also fixes the banner size and panel transparency once
	 * per inflated row.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View mView;
		public final TextView txtParty;
		public final TextView txtPerson;
		public final TextView txtAddress;
		public final TextView txtDistance;
		public final TextView txtStatue;
		public final TextView txtTime;
		public final FlushImageView imgParty;
		public final LinearLayout llContent;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			txtParty = (TextView) mView.findViewById(R.id.txt_party_name);
			txtPerson = (TextView) mView.findViewById(R.id.txt_join_person);
			txtAddress = (TextView) mView.findViewById(R.id.txt_address);
			txtStatue = (TextView) mView.findViewById(R.id.txt_party_statue);
			txtTime = (TextView) mView.findViewById(R.id.txt_time);
			imgParty = (FlushImageView) mView.findViewById(R.id.img_theme_party);
			// Height is screen width divided by 3 and truncated; e.g. 1080 px wide gives 360 px.
			// FrameLayout params assume the image's parent is a FrameLayout.
			imgParty.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					(int) (Tools.getScreenWide(activity.getActivity()) / 3F)));
			txtDistance = (TextView) mView.findViewById(R.id.txt_distance);
			llContent = (LinearLayout) mView.findViewById(R.id.ll_info_content);
			// Alpha 150 out of 255 lets the banner show through the info panel's background.
			llContent.getBackground().setAlpha(150);
		}
	}

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
}
