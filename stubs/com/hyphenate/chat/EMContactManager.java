// Stand-in for the Hyphenate chat SDK: holds the contact listener (no chat server sends contact
// events).
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

public class EMContactManager {

	private EMContactListener contactListener;

	EMContactManager() {
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}
}
