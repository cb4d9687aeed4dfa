/*
 * Renders tickets in a ListView row layout. getView reuses recycled rows by caching a holder in
 * the view's tag, and xUtils ViewUtils.inject fills the holder's fields from their annotated ids.
 * The flag picks the colour scheme: 1 colours by the ticket's sex and shows its amount, while any
 * other value uses one sex-neutral scheme with the count hidden. An expired or used status then
 * overrides the background and right-hand picture with grey and a status flag. The time line
 * appears only when start_time is non-zero.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Ticket;

import java.util.List;

public class MyTicketAdapter extends BaseAdapter {
	private List<Bean_Ticket.Ticket> list;
	private Activity act;
	/**
	 * 1 selects per-sex styling with an amount; any other value selects the sex-neutral styling.
	 */
	private int flag;

	public MyTicketAdapter(List<Bean_Ticket.Ticket> list, Activity act, int flag) {
		super();
		this.list = list;
		this.act = act;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder stored in the tag for later calls.
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.ticket_item, null);
			vh = new ViewHolder();
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and recycled rows, so the holder's fields are assigned from this
		// convertView on every call.
		ViewUtils.inject(vh, convertView);
		Bean_Ticket.Ticket bean = list.get(position);
		// Under flag 1, only a sex of exactly "女" gets the red scheme; any other value, null
		// included, gets blue.
		if (flag == 1) {
			if ("女".equals(bean.sex)) {// 女票
				vh.iv_right_pic.setImageResource(R.drawable.ticket_girl_out);// 美女
				vh.ll_bg_type.setBackgroundResource(R.drawable.vip_ticket_red);
			} else {// 男票
				vh.ll_bg_type.setBackgroundResource(R.drawable.vip_ticket_blue);
				vh.iv_right_pic.setImageResource(R.drawable.ticket_boy_out);// 帅哥
			}
			vh.tv_right_count.setText(bean.amount + "");
		} else {// 不分性别票
			vh.ll_bg_type.setBackgroundResource(R.drawable.vip_ticket_green);
			vh.iv_right_pic.setImageResource(R.drawable.no_sex_out);// 标志
			vh.tv_right_count.setVisibility(View.GONE);
		}
		// Checked after the flag branch so status styling overwrites it; for example, an expired
		// female ticket ends up with the grey background and the used-out picture, not red.
		if ("已过期".equals(bean.statusText)) {// 已过期
			vh.img_type.setVisibility(View.VISIBLE);
			vh.img_type.setImageResource(R.drawable.ticket_timeout_flag);// 过期旗
			vh.ll_bg_type.setBackgroundResource(R.drawable.vip_ticket_gray);
			vh.iv_right_pic.setImageResource(R.drawable.ticket_use_out);// 发飙
		} else if ("已使用".equals(bean.statusText)) {// 已经使用了
			vh.ll_bg_type.setBackgroundResource(R.drawable.vip_ticket_gray);
			vh.img_type.setVisibility(View.VISIBLE);
			vh.img_type.setImageResource(R.drawable.ticket_use_flag);// 已使用
			vh.iv_right_pic.setImageResource(R.drawable.ticket_use_out);// 发飙
		} else {
			// Hidden for any other status so a recycled row that showed an expired flag does not
			// keep it.
			vh.img_type.setVisibility(View.GONE);
		}
		vh.tv_right_name.setText(bean.store_name);// 活动地点
		// A start_time of 0 hides the line; otherwise the preformatted startTime and endTime
		// strings are joined with a dash.
		if (bean.start_time == 0) {
			vh.tv_right_time.setVisibility(View.GONE);
		} else {
			vh.tv_right_time.setVisibility(View.VISIBLE);
			vh.tv_right_time.setText("使用时间：" + bean.startTime + "-" + bean.endTime);// 活动时间
		}
		// Reset after every background change above, since setBackgroundResource can apply padding
		// carried by the drawable.
		vh.ll_bg_type.setPadding(0, 0, 0, 0);
		return convertView;
	}

	/**
	 * Fields are filled by ViewUtils.inject from the ids in their annotations, not by
	 * findViewById.
	 */
	private class ViewHolder {
		@ViewInject(R.id.tv_right_count)
		TextView tv_right_count;
		@ViewInject(R.id.ll_bg_type)
		LinearLayout ll_bg_type;
		@ViewInject(R.id.tv_right_name)
		TextView tv_right_name;
		@ViewInject(R.id.iv_right_pic)
		ImageView iv_right_pic;
		@ViewInject(R.id.tv_right_time)
		TextView tv_right_time;
		@ViewInject(R.id.img_type)
		ImageView img_type;

	}

}
