/*
 * Shows party notification messages in a RecyclerView, each row with post time, content and a
 * title taken from the message's nested info. Clicks and long presses are caught on the inner
 * message container rather than the whole row and reported with the holder's position at that
 * moment. The list is held by reference; setData swaps it and addDatas appends into it without
 * notifying the RecyclerView, so the caller must refresh.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_GoodsMessage;

import java.util.List;

/**
 * 活动通知
 */
public class PartyMsgListAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Shared with the caller by reference; addDatas mutates it in place.
	 */
	private List<Bean_GoodsMessage.MessageData> mValues;
	private OnItemClickLitener mOnItemClickLitener;

	private Activity activity;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public PartyMsgListAdapter(List<Bean_GoodsMessage.MessageData> items, Activity activity) {
		mValues = items;
		this.activity = activity;
	}

	public void setData(List<Bean_GoodsMessage.MessageData> datas){
		mValues = datas;
	}

	public void addDatas(List<Bean_GoodsMessage.MessageData> datas){
		mValues.addAll(datas);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.party_msg_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 int position) {
		final ViewHolder mHolder = (ViewHolder) holder;


		// Both handlers are attached only when a listener exists at bind time.
		if (mOnItemClickLitener != null) {
			// Taps are caught on the message container, so parts of the row outside it report
			// nothing.
			mHolder.flMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position read at tap time so a moved row reports its current place.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(mHolder.flMsg, pos);
				}
			});

			mHolder.flMsg.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The view passed here is the container itself, the same view the click
					// handler reports.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(v, pos);
					// Returning true consumes the long press, so releasing it does not also fire
					// the normal click.
					return true;
				}
			});

		}

		Bean_GoodsMessage.MessageData messageData = mValues.get(position);
		// post_time is shown as received, without formatting here.
		mHolder.txtTime.setText(messageData.post_time);
		mHolder.txtContent.setText(messageData.content);
		// The title is set from info when present; a message without info clears the title view.
		if(messageData.info != null){
			mHolder.txtTitle.setText(messageData.info.title);
		} else {
			mHolder.txtTitle.setText("");
		}
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	/**
	 * Holds the row views looked up once per inflated layout; flMsg is the container that receives
	 * clicks.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View convertView;
		public TextView txtTime;
		public TextView txtTitle;
		public TextView txtContent;
		public LinearLayout flMsg;

		public ViewHolder(View view) {
			super(view);
			convertView = view;

			txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			txtTitle = (TextView) convertView.findViewById(R.id.txt_msg_title);
			txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			flMsg = (LinearLayout) convertView.findViewById(R.id.fl_system_msg);
		}
	}

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}
}
