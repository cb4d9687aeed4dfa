// Stand-in for the Hyphenate chat SDK: keeps the conversations in memory. A sent message is added to
// the conversation with its receiver; nothing is delivered anywhere (no chat server).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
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

	/** Adds the message to the conversation with its receiver. */
	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}

	/** The conversation with the user, made empty when there is none yet (never null). */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** The conversations that hold at least one message, by user name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
		for (Map.Entry<String, EMConversation> entry : conversations.entrySet()) {
			if (entry.getValue().getLastMessage() != null) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** The conversations are already in memory: nothing to load. */
	public void loadAllConversations() {
	}

	synchronized void clear() {
		conversations.clear();
	}
}
