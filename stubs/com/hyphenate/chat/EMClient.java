// Stand-in for the Hyphenate chat SDK client: there is no chat server, so login succeeds at once
// and the conversations live in memory (see EMChatManager).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

	private static final EMClient INSTANCE = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();
	private final EMContactManager contactManager = new EMContactManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private volatile String currentUser;

	public static EMClient getInstance() {
		return INSTANCE;
	}

	/** Signs the user in at once; the password is not checked (no chat server). */
	public void login(String username, String password, EMCallBack callback) {
		if (!username.equals(currentUser)) {
			chatManager.clear();
		}
		currentUser = username;
		callback.onSuccess();
	}

	/** Signs out and forgets the conversations of the user. */
	public void logout(boolean unbindToken) {
		currentUser = null;
		chatManager.clear();
	}

	/** The signed-in user name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}
}
