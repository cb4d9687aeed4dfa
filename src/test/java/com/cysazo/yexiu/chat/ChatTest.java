/*
 * Sends a text in a chat screen and reads it back from the message list and from a conversation
 * list hosted in a separate activity. It then checks that clicking a created group's row starts
 * the group member screen.
 */
package com.cysazo.yexiu.chat;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.chat.ui.ChatActivity;
import com.cysazo.yexiu.chat.ui.ConversationListFragment;
import com.cysazo.yexiu.chat.ui.GroupsActivity;
import com.cysazo.yexiu.fragment.message.MyGroup;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Binds row 0 afresh with no recycled view and reads one TextView of it. Every check here
	 * looks only at the first row.
	 */
	private static String text(ListAdapter adapter, ListView parent, int id) {
		return ((TextView) adapter.getView(0, null, parent).findViewById(id)).getText().toString();
	}

	@Test
	public void sentTextShowsInChatAndConversationList() {
		// The userId extra names the peer, and the conversation list later shows it as the row's
		// first text.
		Intent intent = new Intent().putExtra("userId", "42");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.et_chat_input)).setText("hello");
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.list_chat);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("hello", text(messages.getAdapter(), messages, android.R.id.text1));

		// A separate plain activity hosts the fragment. Its first row must carry the peer id and
		// the last text sent from the chat screen above.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ConversationListFragment()).commitNow();
		ListView list = (ListView) host.findViewById(R.id.list_chat);
		assertEquals("42", text(list.getAdapter(), list, android.R.id.text1));
		assertEquals("hello", text(list.getAdapter(), list, android.R.id.text2));
	}

	@Test
	public void aGroupOpensItsMembers() {
		// The group exists before the screen is set up, so its list has a row 0 to click.
		EMClient.getInstance().groupManager().createGroup("夜嗅");
		GroupsActivity groups = Robolectric.setupActivity(GroupsActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.list_chat);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(MyGroup.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
	}
}
