/*
 * Lists gift requests in a RecyclerView, each row showing the goods picture, quantity, message,
 * time and the other party's name and avatar. A row whose type is "1" is built around nick_name,
 * which is coloured inside the notify text, and its send button is hidden. Any other type is built
 * around uname and shows the send button. One listener carries both the long-press on a row and
 * the tap on its send button. removeData deletes a row from the shared list and animates its
 * removal.
 */
package com.cysazo.yexiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_AskForGoods.AskForGoods;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class AskForGoodsListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Fragment activity;
	 private List<AskForGoods> mValues;

	  /**
	   * Holds both the long-press and the send callbacks; when it is null, onBindViewHolder
	   * attaches neither.
	   */
	  private OnLongItemClickLitener mOnItemClickLitener;
	  public void setOnLongItemClickLitener(OnLongItemClickLitener mOnItemClickLitener)
	  {
	    this.mOnItemClickLitener = mOnItemClickLitener;
	  }
	    
	  public AskForGoodsListAdapter(List<AskForGoods> items, Fragment activity) {
	        mValues = items;
	        this.activity = activity;
	    }

	    public void setData(List<AskForGoods> datas) {
	    	mValues = datas;
	    }

	    public void addDatas(List<AskForGoods> datas) {
	    	mValues.addAll(datas);
	    }

	    public class ViewHolder extends RecyclerView.ViewHolder {
	        public View mView;
	        // 索要物品的图片、名称等TextView
	        public ImageView imgPic;
	        public TextView txtSendCount, txtUserName, txtSendTime, txtSendMsg;
	        // 发送
	        public TextView txtSend;
	        // 提示说明
	        public TextView txtNotify;
	        // 发布者相片
	        RadiusImageView imgUserPhoto;
	        public ViewHolder(View view) {
	            super(view);
	            mView = view;
	            imgPic = (ImageView) mView
	    				.findViewById(R.id.img_goods_pic);
	    		txtSendCount = (TextView) mView.findViewById(R.id.txt_send_count);
	    		txtUserName = (TextView) mView.findViewById(R.id.txt_user_name);
	    		txtSendTime = (TextView) mView.findViewById(R.id.txt_send_time);
	    		txtSendMsg = (TextView) mView.findViewById(R.id.txt_send_msg);
	    		txtSend = (TextView) mView.findViewById(R.id.txt_send);
	    		txtNotify = (TextView) mView.findViewById(R.id.txt_notify);
	    		imgUserPhoto = (RadiusImageView) mView
	    				.findViewById(R.id.img_user_photo);
	    		// Set once when the holder is created, since the holder is then reused across
	    		// rows.
	    		imgUserPhoto.setType(0);
	        }
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	            int viewType) {
	        View view = LayoutInflater.from(parent.getContext()).inflate(
	                R.layout.askfor_goods_list_item, parent, false);
	        return new ViewHolder(view);
	    }

	    @Override
	    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
	            int position) {
			final ViewHolder mHolder = ((ViewHolder) holder);
			if (mOnItemClickLitener != null) {
				holder.itemView.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						// Read at event time so the position stays right after removeData has
						// shifted later rows.
						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onLongItemClick(v, pos);
						// Returning false leaves the long press unconsumed, so the view's own
						// long-press handling can still run after the callback.
						return false;
					}
				});
				mHolder.txtSend.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onSendClick(v, pos);
					}
				});
			}
			AskForGoods askForGoods = mValues.get(position);
			mHolder.txtSendCount.setText(askForGoods.quantity);
			mHolder.txtSendMsg.setText(askForGoods.remark);
			mHolder.txtSendTime.setText(askForGoods.add_time);
			// Cleared first because the type "1" branch builds the text with append and holders
			// are reused; without this, text from an earlier row would pile up.
			mHolder.txtNotify.setText("");
			if(TextUtils.equals("1", askForGoods.type)) {
				mHolder.txtUserName.setText(askForGoods.nick_name);
				mHolder.txtSend.setVisibility(View.GONE);
				mHolder.txtNotify.append("我向");
				SpannableString spannableString = new SpannableString(askForGoods.nick_name);
				// The span runs from 0 to the name's length, so the whole name is coloured;
				// nick_name must be non-null here. For a name of 5 characters, indices 0 to 4 are
				// coloured.
				spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orangeLight)), 0, askForGoods.nick_name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolder.txtNotify.append(spannableString);
				mHolder.txtNotify.append("索要礼物");
				ImageTools.LoadCircleImage(activity, "http://img.example" + askForGoods.avatar, mHolder.imgUserPhoto);
			} else {
				mHolder.txtUserName.setText(askForGoods.uname);
				mHolder.txtSend.setVisibility(View.VISIBLE);
				mHolder.txtNotify.setText("向我索要礼物");
				ImageTools.LoadCircleImage(activity, "http://img.example" + askForGoods.uimg, mHolder.imgUserPhoto);
			}
			ImageTools.LoadImage(activity, "http://img.example" +askForGoods.img_url, mHolder.imgPic);
	    }

	    @Override
	    public int getItemCount() {
	        return mValues.size();
	    }
	    
	/**
	 * Removes from the shared list and then reports that one position, so RecyclerView can animate
	 * it. position must be in 0..size-1, or List.remove throws.
	 */
	public void removeData(int position)
	{
		mValues.remove(position);
		notifyItemRemoved(position);
	}
    public interface OnLongItemClickLitener
    {
        void onLongItemClick(View view, int position);
        void onSendClick(View view, int position);
    }
}
