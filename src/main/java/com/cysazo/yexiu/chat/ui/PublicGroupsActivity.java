/*
 * Lists the names of the public groups from the chat client, read once when the screen is created.
 * Tapping a row joins that group by id, sends a local broadcast so listeners refresh, and shows a
 * toast naming the group. The screen stays open afterwards, so more groups can be joined.
 */
package com.cysazo.yexiu.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;

import java.util.List;

/**
 * The public groups; tapping one joins it and tells Home ("action_group_changed").
 */
public class PublicGroupsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		initTitle("公开群组", "", -1);
		// Final so the click listener can map a tapped position back to its group; the adapter is
		// filled in the same order, so position n is groups.get(n).
		final List<EMGroup> groups = EMClient.getInstance().groupManager().getPublicGroups();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (EMGroup group : groups) {
			adapter.add(group.getGroupName());
		}
		ListView listView = (ListView) findViewById(R.id.list_chat);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// joinGroup is called on every tap, including a tap on a row that was tapped
				// before.
				EMClient.getInstance().groupManager().joinGroup(groups.get(position).getGroupId());
				LocalBroadcastManager.getInstance(PublicGroupsActivity.this).sendBroadcast(new Intent("action_group_changed"));
				Toast.makeText(PublicGroupsActivity.this, "已加入" + groups.get(position).getGroupName(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
