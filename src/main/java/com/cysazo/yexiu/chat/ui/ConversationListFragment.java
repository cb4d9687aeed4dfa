/*
 * Lists every chat conversation, newest last message first. Each row has two lines: the contact's
 * nick (or the conversation id if there is none), with the unread count in brackets when it is
 * above zero, and the last message's text. refresh rebuilds the list from the chat client and
 * reloads the contacts from UserDao. It runs on each resume, can be called from outside, and does
 * nothing before onCreateView has created the adapter. A tap opens ChatActivity with the
 * conversation id as "userId".
 */
package com.cysazo.yexiu.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.chat.db.UserDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The message tab's conversations, newest first: the person's nick (or id) with the unread count,
 * and the last text. A row opens ChatActivity with that person.
 */
public class ConversationListFragment extends Fragment {

	private ArrayAdapter<EMConversation> adapter;
	/**
	 * Contacts by username, reloaded in refresh before the adapter is refilled, so rows are drawn
	 * only after this map is set.
	 */
	private Map<String, EaseUser> users;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_list, container, false);
		// The list layout is shared with other chat screens; its own title bar is hidden here.
		view.findViewById(R.id.fl_title).setVisibility(View.GONE);
		// ArrayAdapter fills text1 by default; getView then overwrites both text lines.
		adapter = new ArrayAdapter<EMConversation>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				EMConversation conversation = getItem(position);
				EaseUser user = users.get(conversation.conversationId());
				String name = user != null && user.getNick() != null ? user.getNick() : conversation.conversationId();
				// For a nick of Ann with 3 unread messages, the first line reads "Ann (3)"; with
				// none, it reads just "Ann".
				int unread = conversation.getUnreadMsgCount();
				((TextView) row.findViewById(android.R.id.text1)).setText(unread > 0 ? name + " (" + unread + ")" : name);
				((TextView) row.findViewById(android.R.id.text2)).setText(
						conversation.getLastMessage().getBody() instanceof EMTextMessageBody
						? ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage() : "");
				return row;
			}
		};
		ListView listView = (ListView) view.findViewById(R.id.list_chat);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The position indexes the adapter, which holds the sorted list, so the id passed
				// is the one from the tapped row.
				intent.putExtra("userId", adapter.getItem(position).conversationId());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		if (adapter == null) {
			return;
		}
		List<EMConversation> conversations = new ArrayList<EMConversation>(
				EMClient.getInstance().chatManager().getAllConversations().values());
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// b is compared before a to sort in descending order: a last message at time 200
				// comes before one at time 100.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		// Contacts are re-read on each refresh, so a nick saved through UserDao shows the next
		// time the list refreshes.
		users = new UserDao(adapter.getContext()).getContactList();
		adapter.clear();
		adapter.addAll(conversations);
	}
}
