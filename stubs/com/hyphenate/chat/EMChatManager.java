// Stand-in for the Hyphenate chat SDK and its server: keeps each account's conversations in memory for
// the run. A sent message is added to the sender's conversation with its receiver and kept for the
// receiver, who gets it unread, through the message listeners, when signing in (EMClient.login).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private final Map<String, Map<String, EMConversation>> accounts = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, List<EMMessage>> kept = new HashMap<String, List<EMMessage>>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	EMChatManager() {
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Adds the message to the conversation with its receiver and keeps an unread copy for the receiver. */
	public synchronized void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
		kept.computeIfAbsent(message.getTo(), k -> new ArrayList<EMMessage>()).add(new EMMessage(message.getFrom(), message.getTo(), message.getBody(), true));
	}

	/** Files the messages kept for the user, who has just signed in, and hands them to the listeners. */
	synchronized void deliver(String username) {
		List<EMMessage> messages = kept.remove(username);
		if (messages == null) {
			return;
		}
		for (EMMessage message : messages) {
			getConversation(message.getFrom()).addMessage(message);
		}
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(messages);
		}
	}

	/** The signed-in user's conversations by the other's user name. */
	private Map<String, EMConversation> conversations() {
		return accounts.computeIfAbsent(EMClient.getInstance().getCurrentUser(), k -> new LinkedHashMap<String, EMConversation>());
	}

	/** The conversation with the user, made empty when there is none yet (never null). */
	public synchronized EMConversation getConversation(String username) {
		return conversations().computeIfAbsent(username, EMConversation::new);
	}

	/** The conversations that hold at least one message, by user name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
		for (Map.Entry<String, EMConversation> entry : conversations().entrySet()) {
			if (entry.getValue().getLastMessage() != null) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** The conversations are already in memory: nothing to load. */
	public void loadAllConversations() {
	}
}
