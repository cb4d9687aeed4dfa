// Stand-in for the Hyphenate chat SDK: listener of contact changes (the stand-in has no server, so
// nothing calls it yet).
package com.hyphenate;

public interface EMContactListener {

	void onContactAdded(String username);

	void onContactDeleted(String username);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
