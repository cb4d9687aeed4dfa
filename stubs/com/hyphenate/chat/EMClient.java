// Stand-in for the Hyphenate chat SDK client: login succeeds at once; the conversations and the
// messages kept for each account live in memory (see EMChatManager).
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

	/** Signs the user in at once (the password is not checked), then hands over the messages kept for the user. */
	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
		chatManager.deliver(username);
	}

	/** Signs out; the user's conversations stay with the account. */
	public void logout(boolean unbindToken) {
		currentUser = null;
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
