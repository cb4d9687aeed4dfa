/*
 * Shows each stored contact invitation as one text row: the sender, a yyyy-MM-dd HH:mm time and,
 * when there is one, the reason on a second line. The list is read once in onCreate. All
 * invitations are marked read only after the list is built, so the unread count is zero from then
 * on.
 */
package com.cysazo.yexiu.chat.ui;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.chat.db.InviteMessgeDao;

/**
 * The contact invitations that InviteMessgeDao keeps, newest first; opening the screen marks them
 * seen.
 */
public class NewFriendsMsgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		initTitle("好友邀请", "", -1);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (InviteMessgeDao.InviteMessage message : dao.getMessagesList()) {
			// A null reason adds nothing, so no empty second line appears.
			adapter.add(message.from + "  " + DateFormat.format("yyyy-MM-dd HH:mm", message.time)
					+ (message.reason == null ? "" : "\n" + message.reason));
		}
		((ListView) findViewById(R.id.list_chat)).setAdapter(adapter);
		dao.markAllRead();
	}
}
