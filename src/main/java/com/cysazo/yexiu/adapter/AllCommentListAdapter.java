/*
 * Shows a list of comments in a RecyclerView, one comment_list_item row per CommentList entry,
 * with the commenter's name, text, time, VIP badge and round avatar. The caller owns the list:
 * setData swaps the reference and addDatas appends to it, and neither tells the view, so the
 * caller has to call a notify method afterwards. An optional click listener gets the row view and
 * its current layout position.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CommentList.CommentList;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class AllCommentListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	 private List<CommentList> mValues;

	 private OnItemClickLitener mOnItemClickLitener;
	  /**
	   * Only rows bound after this call get the listener, because onBindViewHolder is where it is
	   * attached.
	   */
	  public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	  {
	    this.mOnItemClickLitener = mOnItemClickLitener;
	  }
	    
	  public AllCommentListAdapter(List<CommentList> items, Activity activity) {
	        mValues = items;
	        this.activity = activity;
	    }

	    public void setData(List<CommentList> datas) {
	    	mValues = datas;
	    }

	    /**
	     * Appends into the very list passed in earlier, so that list must support addAll; a
	     * fixed-size or unmodifiable list throws here.
	     */
	    public void addDatas(List<CommentList> datas) {
	    	mValues.addAll(datas);
	    }

	    public class ViewHolder extends RecyclerView.ViewHolder {
	        public View mView;
	     // 用户相片
	    	RadiusImageView imgPhoto;
	    	ImageView imgVip;
	    	// 评论内容
	    	private TextView txtComment;
	    	// 用户信息
	    	private TextView txtInfo;
	    	// 用户名字
	    	private TextView txtName;
	    	// 回复时间
	    	private TextView txtTime;
	        public ViewHolder(View view) {
	            super(view);
	            mView = view;
	            txtComment = (TextView) mView.findViewById(R.id.txt_comment);
	        	txtInfo = (TextView) mView.findViewById(R.id.txt_user_info);
	        	txtName = (TextView) mView.findViewById(R.id.txt_user_name);
	        	txtTime = (TextView) mView.findViewById(R.id.txt_publish_time);
	        	imgPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
	        	imgVip = (ImageView) mView.findViewById(R.id.img_vip);
	        }
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	            int viewType) {
	        View view = LayoutInflater.from(parent.getContext()).inflate(
	                R.layout.comment_list_item, parent, false);
	        return new ViewHolder(view);
	    }

	    @Override
	    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
	            int position) {
			// The cast holds because onCreateViewHolder only ever creates this adapter's
			// ViewHolder.
			final ViewHolder mHolder = ((ViewHolder) holder);
			if (mOnItemClickLitener != null) {
				holder.itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The position is read when the click happens, not captured at bind time,
						// so the callback gets the row's current place after items are inserted or
						// moved.
						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onItemClick(holder.itemView, pos);
					}
				});
			}
			CommentList commentList = mValues.get(position);
			mHolder.txtComment.setText(commentList.content);
			// Each comment must carry a non-null user, or binding throws here and below.
			mHolder.txtName.setText(commentList.user.user_name);
			mHolder.txtTime.setText(commentList.add_time);
			if(commentList.user.is_vip) {
				mHolder.imgVip.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgVip.setVisibility(View.GONE);
			}
			// The avatar is stored as a path and is joined onto the image host prefix before it is
			// loaded into the round view.
			ImageTools.LoadCircleImage(activity, "http://img.example" + commentList.user.avatar,
			        mHolder.imgPhoto);
	    }

	    @Override
	    public int getItemCount() {
	        return mValues.size();
	    }
	    
		public interface OnItemClickLitener
		{
			void onItemClick(View view, int position);
		}
}
