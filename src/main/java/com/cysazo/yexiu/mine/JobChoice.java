/*
 * Offers a fixed list of nine job categories. Tapping one records its position in the static
 * CommonUntilities.JOB_SELECT_POS, refreshes the adapter, and returns the label to the caller
 * before closing.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.JobChoiceAdapter;
import com.cysazo.yexiu.untils.CommonUntilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择职业
 */
public class JobChoice extends BaseActivity {
	@ViewInject(R.id.lv_job)
	private ListView lv_job;
	private JobChoiceAdapter adapter;
	private List<String> jobList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_choice);
		ViewUtils.inject(this);
		initTitle("职业", "", -1);

		jobList = new ArrayList<String>();
		jobList.add("计算机/互联网/通信");
		jobList.add("医疗");
		jobList.add("娱乐");
		jobList.add("金融");
		jobList.add("文化");
		jobList.add("律师");
		jobList.add("教育");
		jobList.add("公务员");
		jobList.add("模特");
		if (adapter == null) {
			adapter = new JobChoiceAdapter(jobList, this, 1, 1);
		}
		lv_job.setAdapter(adapter);

		lv_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Written to a static field so the position outlives this screen.
				CommonUntilities.JOB_SELECT_POS = position;
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("result", jobList.get(position));
				// Returns result code 1 rather than RESULT_OK, with the label under "result".
				setResult(1, intent);
				finish();
			}
		});

	}
}
