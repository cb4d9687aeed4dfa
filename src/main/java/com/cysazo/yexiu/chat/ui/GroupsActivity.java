package com.cysazo.yexiu.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;

/**
 * The groups the user is in. instance is the one open; Home calls its onResume when the groups
 * change. The title's right text opens NewGroupActivity.
 */
public class GroupsActivity extends BaseActivity {

	public static GroupsActivity instance;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		instance = this;
		initTitle("群组", "创建群组", -1);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list_chat)).setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.clear();
		for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
			adapter.add(group.getGroupName());
		}
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		if (v.getId() == R.id.txt_right) {
			startActivity(new Intent(this, NewGroupActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
