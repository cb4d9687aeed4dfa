/*
 * When the title's right text is tapped, creates a chat group with the typed name, sends a local
 * broadcast so listeners refresh, and closes the screen. A name that is empty or only whitespace
 * shows a prompt and keeps the screen open.
 */
package com.cysazo.yexiu.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;

/**
 * Creates a group with the typed name (the title's right text), tells Home
 * ("action_group_changed") and closes.
 */
public class NewGroupActivity extends BaseActivity {

	private EditText etName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_group);
		initTitle("创建群组", "保存", -1);
		etName = (EditText) findViewById(R.id.et_group_name);
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		if (v.getId() == R.id.txt_right) {
			String name = etName.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(this, "请输入群组名称", Toast.LENGTH_SHORT).show();
				return;
			}
			EMClient.getInstance().groupManager().createGroup(name);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_group_changed"));
			// Closing lets the groups screen underneath resume, which reloads its list in
			// onResume.
			finish();
		}
	}
}
