/*
 * Shows a list of goods in a RecyclerView, one row per entry with its count, name and an image
 * loaded from a fixed image host plus the entry's relative path. The list is held by reference:
 * setData swaps it and addDatas appends into it, and neither notifies the RecyclerView, so the
 * caller must request a refresh afterwards. When a listener is set, taps on the row and on its
 * send button are reported with the holder's position at tap time. The send flag is only stored
 * here and read back through isSend.
 */
package com.cysazo.yexiu.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_MyGoods;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * 我的礼物列表
 */
public class MyGoodsListAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Shared with the caller by reference; addDatas mutates this very list, so it must support
	 * addAll.
	 */
	private List<Bean_MyGoods.MyGoods> mValues;
	private OnItemClickLitener mOnItemClickLitener;
	private Fragment activity;
	private boolean isSend = false;

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public MyGoodsListAdapter(List<Bean_MyGoods.MyGoods> items, Fragment activity) {
		mValues = items;
		this.activity = activity;
	}

	public void setData(List<Bean_MyGoods.MyGoods> datas){
		mValues = datas;
	}

	/**
	 * Appends into the list object currently held, so the list the caller passed in changes as
	 * well.
	 */
	public void addDatas(List<Bean_MyGoods.MyGoods> datas){
		mValues.addAll(datas);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.my_goods_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 int position) {
		final ViewHolder mHolder = (ViewHolder) holder;


		// Handlers are attached only when a listener was set before this bind; rows bound earlier
		// get theirs on their next bind.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position is read when the tap happens, not captured at bind time, so a row
					// that has moved since binding reports where it now is.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			mHolder.btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onSendClikc(v, pos);
				}
			});
		}

		Bean_MyGoods.MyGoods myGoods = mValues.get(position);
		// Joining with "" turns the number into text; a bare int passed to setText would be taken
		// as a string resource id.
		mHolder.txtCount.setText(myGoods.count + "");
		mHolder.txtName.setText(myGoods.name);

		// img_url is a path relative to the fixed image host and is appended to it unchanged.
		ImageTools.LoadImage(activity, "http://img.media-host.example" + myGoods.img_url, mHolder.imgPic);
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	/**
	 * Finds the four row views once per inflated layout, so binding does not search the view tree
	 * again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View mView;
		public ImageView imgPic;
		public TextView txtName;
		public TextView txtCount;
		public Button btnSend;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			imgPic = (ImageView) mView.findViewById(R.id.img_goods_pic);
			txtCount = (TextView) mView.findViewById(R.id.txt_count);
			txtName = (TextView) mView.findViewById(R.id.txt_name);
			btnSend = (Button) mView.findViewById(R.id.btn_send_to);
		}
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
		void onSendClikc(View view, int position);
	}
}
