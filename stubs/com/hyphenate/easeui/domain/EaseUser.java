// Stand-in for the Hyphenate EaseUI kit: a chat contact (user name, nick, avatar URL, initial
// letter for the index).
package com.hyphenate.easeui.domain;

public class EaseUser {

	private final String username;
	private String nick;
	private String avatar;
	private String initialLetter;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
}
