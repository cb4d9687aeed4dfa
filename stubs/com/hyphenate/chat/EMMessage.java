// Stand-in for the Hyphenate chat SDK: a chat message (text only). A message this device sends is
// read; the receiver's copy starts unread.
package com.hyphenate.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final long msgTime;
	private final EMMessageBody body;
	private boolean unread;

	EMMessage(String from, String to, EMMessageBody body, boolean unread) {
		this.from = from;
		this.to = to;
		this.body = body;
		this.unread = unread;
		this.msgTime = System.currentTimeMillis();
	}

	/** A text message from the signed-in user to the given user. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), username,
				new EMTextMessageBody(content), false);
	}

	public EMMessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	synchronized boolean isUnread() {
		return unread;
	}

	synchronized void setUnread(boolean unread) {
		this.unread = unread;
	}
}
