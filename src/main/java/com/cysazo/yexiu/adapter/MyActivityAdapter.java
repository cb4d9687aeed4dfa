/*
 * Feeds a ListView with rows that show an activity's title and type joined by a dot, plus its
 * status text. The status is black when it equals "报名截止" and green otherwise. getView reuses
 * convertView with its tagged ViewHolder, and xUtils ViewUtils.inject fills the holder's annotated
 * fields from the row.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_MyActivity;

import java.util.List;

public class MyActivityAdapter extends BaseAdapter{

	private List<Bean_MyActivity.Bean_Activity> list;
	private Activity act;
	public MyActivityAdapter(List<Bean_MyActivity.Bean_Activity> list, Activity act) {
		this.list = list;
		this.act = act;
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
		View view;
		ViewHolder vh;
		if(convertView==null){
			view = View.inflate(act, R.layout.collection_item, null);
			vh=new ViewHolder();
			view.setTag(vh);
		}else{
			view=convertView;
			vh = (ViewHolder) view.getTag();
		}
		// Injection runs on every call, for new and reused rows alike, so the holder fields are
		// set before they are used below.
		ViewUtils.inject(vh,view);
		Bean_MyActivity.Bean_Activity bean = list.get(position);
		// For example, title "A" and type "B" show as "A.B".
		vh.tv_item.setText(bean.title+"."+bean.type);
		vh.tv_state.setText(bean.status);
		if ("报名截止".equals(bean.status)) {
			vh.tv_state.setTextColor(act.getResources().getColor(R.color.black));
		} else {
			vh.tv_state.setTextColor(act.getResources().getColor(R.color.green));
		}
		return view;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_item)TextView tv_item;//第一行

		@ViewInject(R.id.tv_state)TextView tv_state;//第2行


	}
	
}
