/*
 * Shows one conversation with the user whose id arrives in the "userId" extra. The title is that
 * contact's stored nick from UserDao, or the id when no nick is stored. Every resume and every
 * send reloads all messages of the conversation into a plain list adapter and marks them read. A
 * message is aligned left when the other user sent it and right otherwise; non-text bodies show
 * empty. activityInstance points at the most recently created screen and is cleared in onDestroy
 * only if it still points at this one.
 */
package com.cysazo.yexiu.chat.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.chat.db.UserDao;

/**
 * The conversation with one person (extra "userId"): its messages, the other's on the left and
 * the own on the right, and a box to send a text. activityInstance is the one open, for Home.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	public static ChatActivity activityInstance;
	public String toChatUsername;
	private EditText etInput;
	private ArrayAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		EaseUser user = new UserDao(this).getContactList().get(toChatUsername);
		initTitle(user != null && user.getNick() != null ? user.getNick() : toChatUsername, "", -1);
		etInput = (EditText) findViewById(R.id.et_chat_input);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);
		adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				EMMessage message = getItem(position);
				view.setText(message.getBody() instanceof EMTextMessageBody
						? ((EMTextMessageBody) message.getBody()).getMessage() : "");
				view.setGravity(toChatUsername.equals(message.getFrom()) ? Gravity.LEFT : Gravity.RIGHT);
				return view;
			}
		};
		((ListView) findViewById(R.id.list_chat)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
		// Marking the messages read here keeps this person's unread count at zero in the
		// conversation list once the screen has been seen.
		conversation.markAllMessagesAsRead();
		// The adapter is cleared and refilled with the full history rather than appended to, so
		// the list always matches the conversation's order.
		adapter.clear();
		adapter.addAll(conversation.getAllMessages());
	}

	@Override
	public void onClick(View v) {
		String text = etInput.getText().toString().trim();
		// Input that is only whitespace trims to empty and sends nothing.
		if (text.length() == 0) {
			return;
		}
		// The message is addressed to toChatUsername; the refresh below re-reads the conversation
		// so the sent text appears.
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
		etInput.setText("");
		refresh();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer screen may already have replaced the static reference; clearing it only when it
		// is this one leaves that newer reference in place.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}
}
