/*
 * Lists the names of the groups the chat client reports for the user. The list is refilled on
 * every onResume, so a group created or joined elsewhere appears when the user returns to this
 * screen. The static instance lets other code re-run onResume while this screen exists; onDestroy
 * clears it only if it still refers to this object. A tap on any row opens MyGroup.
 */
package com.cysazo.yexiu.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.fragment.message.MyGroup;

/**
 * The groups the user is in. instance is the one open; Home calls its onResume when the groups
 * change. The title's right text opens NewGroupActivity; a group opens its members (MyGroup).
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
		ListView list = (ListView) findViewById(R.id.list_chat);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(GroupsActivity.this, MyGroup.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first keeps names from repeating across resumes.
		adapter.clear();
		for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
			adapter.add(group.getGroupName());
		}
	}

	@Override
	public void yeClick(View v) {
		// The base class handles its own clicks first; only the right title text is handled here.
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
